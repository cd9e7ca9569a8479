/*
 * Singleton wrapper over the app's default SharedPreferences. getInstance creates it on the first
 * call. Reads return the caller's default when a key is missing, and each put writes one key
 * asynchronously through apply.
 */
package com.pridanex.scout.callscreening.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * Key/value settings over the default SharedPreferences, which the settings screen and
 * MessageCleaner read and write under the same keys.
 */
public class PreferenceStore {

    private static PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // Uses the application context so the singleton does not keep whichever activity or
        // service first asked for it.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads making the first call at once cannot build two instances; later
     * calls ignore the context they pass.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply returns before the value reaches disk, but a getBoolean right after it on this
        // same instance already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
