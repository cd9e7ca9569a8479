/*
 * Stores the service and context passed to its constructor in package-private fields, without
 * checking either.
 */
package app.holder;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * Generic placeholder for service and context
 */
public class ServiceHolder {
    Context context;
    SpccServiceInterface service;

    public ServiceHolder(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
