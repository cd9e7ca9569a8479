/*
 * Drives the app's start-up and first screen under Robolectric, then prints what the start-up left
 * behind so a run can be checked by eye. Host.start() has to come first: it brings up the device
 * services and only then asks for the application, which with lazy loading is when the manifest's
 * Application is built. The printed observer count and SPCC fields are read after the main looper
 * is idled, so work that onCreate posted has already run. The launcher activity is then built, and
 * its decor view is drawn into a bitmap that is written out as a PNG.
 */
package com.pridanex.scout.callscreening;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.view.View;

import com.pridanex.scout.callscreening.view.CallScreeningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;

import stubs.Host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the host's part only. Registers the stand-ins, lets Robolectric create the
 * application from the manifest (its onCreate runs as on a device), grants the permissions a user
 * would grant, opens the launcher activity and saves its screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        CallScreeningApp app = Host.start();
        // Runs whatever onCreate posted to the main looper, so observers or registrations made
        // there are counted below.
        shadowOf(getMainLooper()).idle();
        System.out.println("started " + app.getClass().getName());
        // Counts the observers registered on BlockedNumbers.CONTENT_URI through the shadow
        // resolver; zero means nothing is watching the blocked list.
        System.out.println("blocked-numbers observers: "
                + shadowOf(app.getContentResolver()).getContentObservers(BlockedNumbers.CONTENT_URI).size());
        System.out.println("SPCC restart registration: enabled=" + Host.spcc().bridalioEnabled
                + " apps=" + Host.spcc().bridalioApps);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, CallScreeningActivity.class);
        // setup() takes the activity through create, start, resume and visible, so its window has
        // a measured decor view to draw.
        CallScreeningActivity activity = Robolectric.buildActivity(CallScreeningActivity.class, launch)
                .setup().get();
        shadowOf(getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this line depends on setup() having laid
        // out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The path is relative to the working directory, and mkdirs creates the target folder when
        // it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("opened " + activity.getClass().getName() + " \"" + activity.getTitle()
                + "\", screen saved to " + png.getPath());
    }
}
