/*
 * Runs the app's start-up jobs under Robolectric with lazy application loading, so each test can
 * set up host state first: the device, the default SMS package, blocked numbers and whether the
 * SPCC service is available. Only then is the app object created, either through Host or through
 * RuntimeEnvironment. The tests check four things: one content observer on the blocked-numbers
 * URI, blocked numbers copied into the local blacklist table, and the SPCC registration and client
 * hand-off after a connection-state broadcast. Background writes are awaited by polling the
 * blacklist DAO while idling the main looper.
 */
package com.pridanex.scout.callscreening;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.BlockedNumberContract.BlockedNumbers;

import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.repository.LocalRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.util.Arrays;

import stubs.Host;
import stubs.SpccService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The core jobs, each from the app's start on a host whose services are up before it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CoreJobsTest {
    /**
     * Set as the default SMS package and expected back as the client package and the first field
     * of the SPCC app entry.
     */
    private static final String PKG = "com.pridanex.scout.callscreening";

    /**
     * Row values for a BlockedNumbers insert, carrying only the original-number column.
     */
    private static ContentValues number(String n) {
        ContentValues values = new ContentValues();
        values.put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, n);
        return values;
    }

    /** Polls the blacklist row of a number that a background import writes. */
    private static CallDetails blacklisted(CallScreeningApp app, String n) throws InterruptedException {
        CallDetails row = null;
        // Up to 600 tries with a 50 ms sleep, about 30 s in all; if the row never appears, null
        // comes back and the caller's getter call fails the test.
        for (int i = 0; i < 600 && row == null; i++) {
            // Idles the main looper before each read so that work posted to the main thread has
            // run before the DAO is queried.
            shadowOf(getMainLooper()).idle();
            row = LocalRepository.getInstance(app).blackListContactDao().findByNumber(n);
            if (row == null) Thread.sleep(50);
        }
        return row;
    }

    @Test
    public void appStart_registersObserver_importsBlockedList_registersWithSpcc() throws Exception {
        // The host is prepared, the default SMS package set and a number blocked before
        // Host.start, so the app finds them already in place when it starts.
        Host.device();
        ShadowSms.setDefaultSmsPackage(PKG);
        Host.blockedNumbers().insert(BlockedNumbers.CONTENT_URI, number("5550101"));

        CallScreeningApp app = Host.start();

        // Exactly one observer is expected, so a second registration for the same URI would fail
        // this check.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(BlockedNumbers.CONTENT_URI).size());
        assertEquals("B", blacklisted(app, "5550101").getCallListed());
        assertEquals(true, Host.spcc().bridalioEnabled);
        // One entry, joining the package name and three flags with commas.
        assertEquals(Arrays.asList(PKG + ",false,false,true"), Host.spcc().bridalioApps);
    }

    @Test
    public void spccReconnect_handsClientBinderToRestartedService() {
        CallScreeningApp app = Host.start();
        // Registered after the app has started, so it stands for a service that came back later;
        // only the broadcast below can tell the app about it.
        SpccService restarted = SpccService.register();

        app.sendBroadcast(new Intent("spcc_system_service_connection_state").putExtra("state", true));
        shadowOf(getMainLooper()).idle();

        assertEquals(PKG, restarted.clientPackage);
    }

    @Test
    public void spccUpAfterAppStart_getsClientBinderOnConnectedBroadcast() {
        Host.device();
        // The service is unavailable while getApplication creates the app (lazy loading defers
        // creation until this call), and is made available and registered only afterwards.
        ShadowServiceManager.setServiceAvailability("spccsystemservice", false);
        CallScreeningApp app = (CallScreeningApp) RuntimeEnvironment.getApplication();
        ShadowServiceManager.setServiceAvailability("spccsystemservice", true);
        SpccService started = SpccService.register();
        Host.install(app);

        app.sendBroadcast(new Intent("spcc_system_service_connection_state").putExtra("state", true));
        shadowOf(getMainLooper()).idle();

        assertEquals(PKG, started.clientPackage);
    }

    @Test
    public void blockedNumberAddedLater_reachesBlacklist() throws Exception {
        ShadowSms.setDefaultSmsPackage(PKG);
        CallScreeningApp app = Host.start();

        // Inserted after start through the app's own resolver, so only the observer registered at
        // start can carry this number into the blacklist.
        app.getContentResolver().insert(BlockedNumbers.CONTENT_URI, number("5550202"));

        CallDetails row = blacklisted(app, "5550202");
        assertEquals("B", row.getCallListed());
        // A number added later is listed for both calls and messages.
        assertEquals("B", row.getMessageListed());
    }
}
