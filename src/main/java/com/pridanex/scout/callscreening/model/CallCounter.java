package com.pridanex.scout.callscreening.model;

/**
 * @hide
 */

public class CallCounter {
    /**
     * Both values start at zero until they are set.
     */
    private int count = 0;
    private long timestamp = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
       return timestamp;
    }
}
