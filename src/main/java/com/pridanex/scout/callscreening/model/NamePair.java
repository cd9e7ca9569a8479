/*
 * Pairs a name with a number; the constructor takes name first, although number is declared first.
 */
package com.pridanex.scout.callscreening.model;

/**
 * @hide
 */

public class NamePair {
    private String number;
    private String name;

    public NamePair(String name, String number) {
        this.number = number;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
