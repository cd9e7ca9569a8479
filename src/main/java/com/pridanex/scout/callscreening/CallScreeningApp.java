/*
 * Starts the call screening application. On creation it registers a content observer on the
 * blocked numbers provider, starts a blocked-provider update, and then asks the device service to
 * restart the app after a crash. The observer's callbacks run on a Handler made on the thread that
 * creates the application, and every provider change triggers the same update. Repositories and
 * clients come from getInstance calls, made again on each request, with this application as the
 * context. A SecurityException or NullPointerException during restart setup is logged and startup
 * goes on.
 */
package com.pridanex.scout.callscreening;

import android.app.Application;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.BlockedNumberContract;
import android.util.Log;

import app.alrivex.state.SpccClient;
import app.bridalio.BridalioClient;

import com.pridanex.scout.callscreening.repository.LocalRepository;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.repository.PreferenceStore;
import com.pridanex.scout.callscreening.repository.ScoutServiceClient;

public class CallScreeningApp extends Application {

    /**
     * const
     ************************************************************/
    private static final String LOG_TAG = CallScreeningApp.class.getSimpleName();


    /**
     * data
     ************************************************************/
    private Handler handler = new Handler();
    /**
     * This initializer uses the handler field, so the handler must be declared above it; if the
     * two were swapped, the observer would receive null.
     */
    private ContentObserver observer = new BlockedNumberObserver(this, handler);

    /**
     * method
     ************************************************************/

    private void restartAppOnCrash( Application application) {
        try {
            // A null client skips all restart setup.
            SpccClient spccClient = SpccClient.getInstance(application);
            if( spccClient != null) {
                // Module id 8 is cast to BridalioClient; another module type would throw
                // ClassCastException, which is not caught here.
                BridalioClient bridalio = (BridalioClient) spccClient.createModule(8);
                if (bridalio != null) {

                    // The service is switched on only when it reads as disabled. Because a failed
                    // read returns false, enabling is tried again in that case.
                    if( !bridalio.isBridalioEnabled()) {
                        bridalio.setBridalioEnabled(true);
                        Log.d( LOG_TAG, "restartAppOnCrash: spccBridalio is enabled now for app restart.");
                    }
                    else {
                        Log.d( LOG_TAG, "restartAppOnCrash: spccBridalio already enabled");
                    }
                    // This runs whether or not enabling was needed: false, false and true go to
                    // stopApp, debugOn and appRestart, with this package as the app to restart.
                    bridalio.enableBridalio(getPackageName(), false, false, true);
                }
            }
        } catch (SecurityException ee) {
            ee.printStackTrace();
        }
    }

    private LocalRepository getLocalRepository(){
        return LocalRepository.getInstance(this);
    }

    private ScoutServiceClient getScoutServiceClient(){
        return ScoutServiceClient.getInstance(this);
    }

    private PreferenceStore getPreferenceStore(){
        return PreferenceStore.getInstance(this);
    }

    public MessageRepository getMessageRepository() {
        // Each call looks up the three dependencies again and passes them to getInstance together
        // with this context.
        return MessageRepository.getInstance(this,
                getLocalRepository(), getScoutServiceClient(), getPreferenceStore());
    }

    public void registerBlockObserver(){
        // Change notifications go to BlockedNumberObserver.onChange and are delivered on the
        // handler's thread.
        getContentResolver().registerContentObserver(
                BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                //if true, notify clients on changes in descendants
                true,
                observer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The observer is registered before the initial update, so any provider change from this
        // point on starts another update.
        registerBlockObserver();
        getMessageRepository().startBlockedProviderUpdate();

        // Auto Restart support
        // SecurityException or a NullPointerException from an unavailable service is logged and
        // startup continues.
        try {
            // This runs last, so a failure here leaves the observer and the update already in
            // place.
            restartAppOnCrash(this);
        } catch (SecurityException ee) {
            ee.printStackTrace();

            Log.e(LOG_TAG, "SPCC Library security failure");
        } catch (NullPointerException ee) {
            ee.printStackTrace();

            Log.e(LOG_TAG, "SPCC service is not available...!");
        }
    }
}
