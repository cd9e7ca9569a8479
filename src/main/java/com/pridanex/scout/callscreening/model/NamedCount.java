package com.pridanex.scout.callscreening.model;

/**
 * @hide
 */

public class NamedCount {

    private String name;
    private int count;

    /**
     * The count defaults to 0.
     */
    public NamedCount(String name) {
        this.name = name;
    }

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }


    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

}
