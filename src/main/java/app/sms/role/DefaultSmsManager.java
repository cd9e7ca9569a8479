package app.sms.role;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * This class encapsulates the functionality to manage default sms application
 */
public class DefaultSmsManager {
    Context context;
    SpccServiceInterface service;

    public DefaultSmsManager(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }

    /**
     * Function to set the given package as default SMS Application
     */
    public void setDefaultSmsApplication(String packageName) {
        try {
            service.setDefaultSmsApplication(packageName);
        } catch (RemoteException error) {
            Log.e("SPCCScoutAppManager", " : setDefaultSMSApplication : " + error.getMessage());
        }
    }
}
