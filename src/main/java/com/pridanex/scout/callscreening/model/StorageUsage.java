/*
 * Mutable pair of an item count and a total size, both zero until set.
 */
package com.pridanex.scout.callscreening.model;

/**
 * @hide
 */

public class StorageUsage {
    private int count = 0;
    private long size = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
       return size;
    }
}
