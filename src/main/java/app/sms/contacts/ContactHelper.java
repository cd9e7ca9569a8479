/*
 * Keeps the service and context passed at construction in package-private fields, with no checks.
 */
package app.sms.contacts;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

public class ContactHelper {
    Context context;
    SpccServiceInterface service;

    public ContactHelper(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
