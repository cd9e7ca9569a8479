package app.service;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * This class includes only service instance and context
 */
public class ServiceContextHolder {
    Context context;
    SpccServiceInterface service;

    /**
     * Keeps the caller's references; nothing here validates them or copies them.
     */
    public ServiceContextHolder(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
