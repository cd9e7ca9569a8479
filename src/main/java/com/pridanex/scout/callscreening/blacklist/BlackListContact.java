/*
 * Holds one blacklist entry: a number, two list labels, four restriction flags and an int id. The
 * id starts at 0 and no constructor sets it, so only setId changes it. One constructor copies
 * every value from a CallDetails, and the other takes the values as arguments. The getters return
 * the values unchanged. Because the class is Serializable, an entry can be passed whole through
 * Java serialization, and BlackListContactDao.insert takes it as its argument.
 */
package com.pridanex.scout.callscreening.blacklist;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.io.Serializable;

/**
 * Blacklist entry; the id can be set after an insert via setId.
 */
public class BlackListContact implements Serializable {
    /**
     * The id stays 0 until setId is called. BlackListContactDao.insert returns a long, so its
     * result must be narrowed to int before it is stored here.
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
     * Each value is read once from callDetails, so later changes to callDetails are not seen here.
     * A null callDetails throws NullPointerException.
     */
    public BlackListContact(CallDetails callDetails) {
        this.number = callDetails.getNumber();
        this.callListed = callDetails.getCallListed();
        this.messageListed = callDetails.getMessageListed();
        this.incomingCallRestricted = callDetails.isIncomingCallRestricted();
        this.outgoingCallRestricted = callDetails.isOutgoingCallRestricted();
        this.incomingMessageRestricted = callDetails.isIncomingMessageRestricted();
        this.outgoingMessageRestricted = callDetails.isOutgoingMessageRestricted();
    }

    /**
     * The flag parameters come in the order incoming call, outgoing call, incoming message,
     * outgoing message. That differs from the field order, so callers passing them by position
     * must follow the parameter list.
     */
    public BlackListContact(String number, String callListed, String messageListed, boolean incomingCallRestricted, boolean outgoingCallRestricted, boolean incomingMessageRestricted, boolean outgoingMessageRestricted) {
        // The number, callListed and messageListed are stored as given, and null is allowed.
        this.number = number;
        this.callListed = callListed;
        this.messageListed = messageListed;
        this.incomingCallRestricted = incomingCallRestricted;
        this.incomingMessageRestricted = incomingMessageRestricted;
        this.outgoingCallRestricted = outgoingCallRestricted;
        this.outgoingMessageRestricted = outgoingMessageRestricted;
    }

    public String getCallListed() {
        return callListed;
    }

    public void setId(int id) {
        this.id = id;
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
