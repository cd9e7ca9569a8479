/*
 * Ties one notification id to the list of message texts shown under it.
 */
package com.pridanex.scout.callscreening.model;

import java.util.ArrayList;

/**
 * @hide
 */

public class MessageGroup {
    private ArrayList<String> messages;
    private int id;

    public MessageGroup(int id, String message) {
        messages = new ArrayList<String>();
        this.id = id;
        messages.add(message);
    }

    public MessageGroup(int id, ArrayList<String> message) {
        messages = new ArrayList<String>();
        this.id = id;
        // The passed list replaces the empty one just created, so the group shares the caller's
        // list, and later additions through either reference appear in both.
        messages = message;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public int getId() {
        return id;
    }
}
