package app.service;

import android.os.RemoteException;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * This helper class is to encapsulate status checking helper functions.
 */
public class ServiceStatusChecker {
    SpccServiceInterface service;

    public ServiceStatusChecker(SpccServiceInterface service) {
        this.service = service;
    }

    /**
     * function to test the spccservice state
     **/
    public boolean checkServiceRunning() {
        try {
            return service.isServiceRunning();
        } catch (RemoteException error) {
        }
        return false;
    }

    /**
     * function to test to check whether spccservice is enabled or not
     */
    public boolean checkServiceEnabled() {
        try {
            return service.isServiceEnabled();
        } catch (RemoteException error) {
        }
        return false;
    }
}
