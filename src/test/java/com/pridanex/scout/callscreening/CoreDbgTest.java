package com.pridanex.scout.callscreening;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import com.pridanex.scout.callscreening.repository.ScoutServiceClient;
import stubs.Host;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CoreDbgTest {
    @Test
    public void a() {
        CallScreeningApp app = Host.start();
        ScoutServiceClient c = ScoutServiceClient.getInstance(app);
        c.bindService();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        c.sendMessage("hello");
        System.out.println("DBG " + Host.scout().received);
    }
}
