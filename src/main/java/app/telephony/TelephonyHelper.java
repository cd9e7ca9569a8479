/*
 * Keeps the service and context passed at construction in package-private fields, with no checks.
 */
package app.telephony;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

public class TelephonyHelper {

    Context context;
    SpccServiceInterface service;

    public TelephonyHelper(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
