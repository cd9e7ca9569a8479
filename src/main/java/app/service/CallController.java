package app.service;

import android.os.RemoteException;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * This helper class answers and ends calls through the SPCC service.
 */
public class CallController {
    SpccServiceInterface service;

    public CallController(SpccServiceInterface service) {
        this.service = service;
    }

    /**
     * function to answer the ringing call
     **/
    public boolean answerRingingCall() {
        try {
            return service.answerRingingCall();
        } catch (RemoteException error) {
        }
        return false;
    }

    /**
     * function to end the ringing or active call
     */
    public boolean endCall() {
        try {
            return service.endCall();
        } catch (RemoteException error) {
        }
        return false;
    }
}
