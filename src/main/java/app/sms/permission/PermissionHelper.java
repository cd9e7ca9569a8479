/*
 * Stores the service and context given at construction in package-private fields, without
 * validating either value.
 */
package app.sms.permission;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

public class PermissionHelper {
    Context context;
    SpccServiceInterface service;


    public PermissionHelper(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
