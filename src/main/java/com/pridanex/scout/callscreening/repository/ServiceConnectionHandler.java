/*
 * Tracks the bound service for ScoutServiceClient. On connect it wraps the binder in the
 * ServiceConnector interface and stores it on the client. On disconnect it sets that field back to
 * null, so callers can test for null before using the service.
 */
package com.pridanex.scout.callscreening.repository;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.alrivex.service.ServiceConnector;

class ServiceConnectionHandler implements ServiceConnection {
    final ScoutServiceClient owner;
    ServiceConnectionHandler(ScoutServiceClient serviceClient) {
        owner = serviceClient;
    }


    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        owner.service = ServiceConnector.ServiceConnectorStub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        owner.service = null;
    }
}
