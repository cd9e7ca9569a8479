/*
 * Holds one whitelist entry: a number, two list labels and four restriction flags copied from a
 * CallDetails, with getters that return them unchanged. The id has no setter and the constructor
 * does not set it, so a record made here has id 0. The insert adapter sends that 0 as NULL, and
 * the delete adapter uses the id to pick the row.
 */
package com.pridanex.scout.callscreening.blacklist;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.io.Serializable;

public class WhiteListRecord implements Serializable {
    /**
     * Read by both whitelist adapters: it is bound as the key on insert and as the WHERE value on
     * delete.
     */
    private int id;
    private String number;
    private String callListed;

    private String messageListed;

    private boolean incomingCallRestricted;
    private boolean incomingMessageRestricted;
    private boolean outgoingCallRestricted;
    private boolean outgoingMessageRestricted;

    /**
     * All four flags are copied one-to-one from the call details. The number, callListed and
     * messageListed may be null.
     */
    public WhiteListRecord(CallDetails callDetails) {
        // Each value is read once from callDetails. A null callDetails throws
        // NullPointerException.
        this.number = callDetails.getNumber();
        this.callListed = callDetails.getCallListed();
        this.messageListed = callDetails.getMessageListed();
        this.incomingCallRestricted = callDetails.isIncomingCallRestricted();
        this.incomingMessageRestricted = callDetails.isIncomingMessageRestricted();
        this.outgoingCallRestricted = callDetails.isOutgoingCallRestricted();
        this.outgoingMessageRestricted = callDetails.isOutgoingMessageRestricted();
    }

    public String getCallListed() {
        return callListed;
    }

    public String getNumber() {
        return number;
    }

    public int getId() {
        return id;
    }

    public String getMessageListed() {
        return messageListed;
    }

    public boolean isIncomingCallRestricted() {
        return incomingCallRestricted;
    }

    public boolean isIncomingMessageRestricted() {
        return incomingMessageRestricted;
    }

    public boolean isOutgoingCallRestricted() {
        return outgoingCallRestricted;
    }

    public boolean isOutgoingMessageRestricted() {
        return outgoingMessageRestricted;
    }
}
