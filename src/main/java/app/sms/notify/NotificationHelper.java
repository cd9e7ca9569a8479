/*
 * Keeps the service and context passed to its constructor in package-private fields, accepting
 * null for either one.
 */
package app.sms.notify;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

public class NotificationHelper {
    Context context;
    SpccServiceInterface service;


    public NotificationHelper(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
