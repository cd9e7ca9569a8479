package com.pridanex.scout.callscreening.blacklist;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.io.Serializable;

/**
 * A whitelist row built from CallDetails. The id stays 0, so an insert through nullif assigns a
 * new one.
 */
public class WhiteListRecord implements Serializable {
    private int id;
    private String number;
    private String name;

    private String label;

    private boolean blocked;
    private boolean silenced;
    private boolean spam;
    private boolean verified;

    /**
     * All four flags are copied one-to-one from the call details. The number, name and label may
     * be null.
     */
    public WhiteListRecord(CallDetails callDetails) {
        this.number = callDetails.getNumber();
        this.name = callDetails.getName();
        this.label = callDetails.getLabel();
        this.blocked = callDetails.isBlocked();
        this.silenced = callDetails.isSilenced();
        this.spam = callDetails.isSpam();
        this.verified = callDetails.isVerified();
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isSilenced() {
        return silenced;
    }

    public boolean isSpam() {
        return spam;
    }

    public boolean isVerified() {
        return verified;
    }
}
