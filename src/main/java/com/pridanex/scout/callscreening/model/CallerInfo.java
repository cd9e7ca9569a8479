package com.pridanex.scout.callscreening.model;

import android.graphics.drawable.Drawable;

/**
 * @hide
 */

public class CallerInfo {

    private Drawable icon;
    private final String number;
    /**
     * A Boolean rather than a boolean, so it stays null ("unknown") when the one-argument
     * constructor is used.
     */
    private Boolean favorite;


    /**
     * Leaves the icon and favorite null.
     */
    public CallerInfo(String number) {
        this.number = number;
    }

    public CallerInfo(String number, Drawable icon, Boolean favorite) {
        this.number = number;
        this.icon = icon;
        this.favorite = favorite;
    }

    public CallerInfo(String number, Boolean favorite) {
        this.number = number;
        this.favorite = favorite;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The photo for the contact,
     * if available.
     */

    public Drawable getIcon() {return icon; }


    public String getNumber() {
        return number;
    }

}
