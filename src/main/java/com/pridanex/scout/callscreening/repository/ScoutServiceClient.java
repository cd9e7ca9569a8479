/*
 * Singleton that binds to the Scout package's service by action name and forwards strings to it.
 * bindService must run first, and binding completes asynchronously. Until ServiceConnectionHandler
 * sets the service, sendMessage only logs and drops the message. Each sent message gets its own
 * ServiceResponseCallback for the reply.
 */
package com.pridanex.scout.callscreening.repository;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import app.alrivex.service.ServiceConnector;

/**
 * Client of the Scout app's service: binds its ServiceConnector and hands it status messages.
 */
public class ScoutServiceClient {

    public static final String TAG = ScoutServiceClient.class.getSimpleName();

    private static final String SCOUT_PACKAGE = "com.pridanex.scout";

    private static final String SCOUT_SERVICE_ACTION = "com.pridanex.scout.service.ServiceConnector";

    private static ScoutServiceClient instance;

    private final Context context;

    /**
     * Set and cleared by ServiceConnectionHandler; null while not bound.
     */
    ServiceConnector service;

    /**
     * Created once with this client and reused for every bindService call.
     */
    private final ServiceConnectionHandler connection = new ServiceConnectionHandler(this);

    private ScoutServiceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScoutServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new ScoutServiceClient(context);
        }
        return instance;
    }

    public void bindService() {
        Intent intent = new Intent(SCOUT_SERVICE_ACTION);
        // Naming the package makes the intent explicit; bindService rejects implicit service
        // intents on current Android.
        intent.setPackage(SCOUT_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Not able to bind with the scout service");
        }
    }

    /**
     * Registers the message with the service; the reply comes back through ServiceResponseCallback.
     */
    public void sendMessage(String message) {
        if (service == null) {
            Log.e(TAG, "scout service not bound, message not sent: " + message);
            return;
        }
        try {
            service.register(message, new ServiceResponseCallback(this));
        } catch (RemoteException e) {
            // A RemoteException, such as the service process dying, is only logged, so the message
            // is lost with no retry.
            Log.e(TAG, "scout service call failed", e);
        }
    }
}
