// Stands in for the Scout app's service (package com.pridanex.scout, AIDL
// com.pridanex.scout.service.ServiceConnector with callback ServiceResponse).
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.alrivex.service.ServiceConnector;
import app.alrivex.service.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class ScoutService extends ServiceConnector.ServiceConnectorStub {
    static final String DESCRIPTOR = "com.pridanex.scout.service.ServiceConnector";

    /** What register() received, in order. */
    public final List<String> received = new ArrayList<>();

    ScoutService() {
        attachInterface(this, DESCRIPTOR);
    }

    /** Hands this service out for the Scout bind intent (action = descriptor, Scout package). */
    static ScoutService register(Application app) {
        ScoutService service = new ScoutService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(DESCRIPTOR).setPackage("com.pridanex.scout"),
                new ComponentName("com.pridanex.scout", "com.pridanex.scout.service.ScoutService"),
                service);
        return service;
    }

    /** Takes the client's message and acknowledges it through the client's callback. */
    @Override
    public void register(String message, ServiceResponse callback) throws RemoteException {
        received.add(message);
        if (callback != null) {
            callback.onMessage(message);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
