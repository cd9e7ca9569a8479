/*
 * Stores the service and context given to its constructor in package-private fields, without null
 * checks.
 */
package app.sms.calllog;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

public class CallLogHelper {
    Context context;
    SpccServiceInterface service;

    public CallLogHelper(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
