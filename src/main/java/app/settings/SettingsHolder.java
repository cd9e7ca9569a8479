/*
 * Stores the given service and context unchanged in package-private fields, so classes in this
 * package can reach both.
 */
package app.settings;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * This class represents spccservice and context placeholders
 */
public class SettingsHolder {
    Context context;
    SpccServiceInterface service;

    public SettingsHolder(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
