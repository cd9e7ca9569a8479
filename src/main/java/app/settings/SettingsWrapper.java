/*
 * Keeps the service and context passed at construction in package-private fields and does nothing
 * else with them.
 */
package app.settings;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * This class represents spccservice and context wrappers
 */
public class SettingsWrapper {
    Context context;
    SpccServiceInterface service;

    public SettingsWrapper(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
