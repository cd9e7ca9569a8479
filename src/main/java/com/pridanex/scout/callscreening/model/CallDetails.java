/*
 * Holds one number's two listing strings and four independent restriction flags, covering incoming
 * and outgoing calls and messages. The constructor sets every value once, and there are no
 * setters, so instances are only read afterwards through the getters.
 */
package com.pridanex.scout.callscreening.model;

/**
 * @hide
 */

public class CallDetails {

    private String number;
    /**
     * Kept as the strings given; nothing here parses or checks them.
     */
    private String callListed;
    private String messageListed;
    /**
     * Each flag covers one direction and one kind, so a number can be restricted for incoming
     * calls while outgoing messages stay free.
     */
    private boolean incomingCallRestricted;
    private boolean incomingMessageRestricted;
    private boolean outgoingCallRestricted;
    private boolean outgoingMessageRestricted;

    /**
     * The flags come as incoming call, outgoing call, incoming message, outgoing message, unlike
     * the field order; callers must follow the parameter positions, because the booleans are easy
     * to swap by mistake.
     */
    public CallDetails(String number, String callListed, String messageListed, boolean incomingCallRestricted, boolean outgoingCallRestricted, boolean incomingMessageRestricted, boolean outgoingMessageRestricted) {
        this.number = number;
        this.callListed = callListed;
        this.messageListed = messageListed;
        // Fields are assigned by parameter name, so the swapped parameter order does not leak into
        // which getter returns which flag.
        this.incomingCallRestricted = incomingCallRestricted;
        this.incomingMessageRestricted = incomingMessageRestricted;
        this.outgoingCallRestricted = outgoingCallRestricted;
        this.outgoingMessageRestricted = outgoingMessageRestricted;
    }

    public String getCallListed() {
        return callListed;
    }

    public String getNumber() {
        return number;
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
