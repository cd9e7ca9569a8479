package com.pridanex.scout.callscreening.model;

import android.graphics.drawable.Drawable;

/**
 * @hide
 */

public class SettingItem {

    private Drawable icon;
    private final String title;
    /**
     * A Boolean rather than a boolean, so it stays null ("unknown") when the one-argument
     * constructor is used.
     */
    private Boolean enabled;


    /**
     * Leaves the icon and enabled null.
     */
    public SettingItem(String title) {
        this.title = title;
    }

    public SettingItem(String title, Drawable icon, Boolean enabled) {
        this.title = title;
        this.icon = icon;
        this.enabled = enabled;
    }

    public SettingItem(String title, Boolean enabled) {
        this.title = title;
        this.enabled = enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The icon for the setting,
     * if available.
     */

    public Drawable getIcon() {return icon; }


    public String getTitle() {
        return title;
    }

}
