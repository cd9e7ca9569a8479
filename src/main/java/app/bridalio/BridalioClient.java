/*
 * Gives callers the Bridalio calls without checked exceptions. Each method forwards to the service
 * and prints a RemoteException as a stack trace instead of throwing it.
 */
package app.bridalio;

import android.os.RemoteException;
import android.util.Log;

import app.alrivex.aidl.SpccServiceInterface;

public class BridalioClient {
    /**
     * There is no null check, so a null service makes every method throw NullPointerException.
     */
    private SpccServiceInterface service;

    public BridalioClient(SpccServiceInterface service) {
        this.service = service;
    }

    public void enableBridalio(String appName, boolean stopApp, boolean debugOn, boolean appRestart) {
        try {
            Log.d("SPCCBridalio", "spcclib enable: " + appName + " " + stopApp + " " + debugOn + " " + appRestart);
            service.enableBridalio(appName, stopApp, debugOn, appRestart);
        } catch (RemoteException error) {
            error.printStackTrace();
        }
    }

    /**
     * Calls setServiceEnabled on the service (transaction 27), the switch that isBridalioEnabled reads.
     */
    public void setBridalioEnabled(boolean enable) {
        Log.d("SPCCBridalio", "spcclib enableService = " + enable);
        try {
            service.setServiceEnabled(enable);
        } catch (RemoteException error) {
            error.printStackTrace();
        }
    }

    public boolean isBridalioEnabled() {
        try {
            return service.isBridalioEnabled();
        } catch (RemoteException error) {
            error.printStackTrace();
        }
        // This is reached only after a RemoteException, so a failed call reads the same as
        // disabled.
        return false;
    }
}
