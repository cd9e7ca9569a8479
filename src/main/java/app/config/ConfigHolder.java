package app.config;

import android.content.Context;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * This class includes the service instance, the context and three timeout values
 */
public class ConfigHolder {
    Context context;
    /**
     * The three timeouts are fixed per instance and no unit is stated; they rise in order 10, 14,
     * 20.
     */
    int shortTimeout = 10;
    int mediumTimeout = 14;
    int longTimeout = 20;
    SpccServiceInterface service;

    public ConfigHolder(SpccServiceInterface service, Context context) {
        this.service = service;
        this.context = context;
    }
}
