package com.pridanex.scout.callscreening.blacklist;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.io.Serializable;

/**
 * Blacklist entry; the id can be set after an insert via setId.
 */
public class BlackListContact implements Serializable {
    private int id;
    private String number;

    private String name;

    private String label;

    private boolean blocked;
    private boolean silenced;
    private boolean spam;
    private boolean verified;

    /**
     * Copies all four flags from the call details one-to-one. The id stays 0.
     */
    public BlackListContact(CallDetails callDetails) {
        this.number = callDetails.getNumber();
        this.name = callDetails.getName();
        this.label = callDetails.getLabel();
        this.blocked = callDetails.isBlocked();
        this.spam = callDetails.isSpam();
        this.silenced = callDetails.isSilenced();
        this.verified = callDetails.isVerified();
    }

    public BlackListContact(String number, String name, String label, boolean blocked, boolean spam, boolean silenced, boolean verified) {
        // The number, name and label are stored as given, and null is allowed.
        this.number = number;
        this.name = name;
        this.label = label;
        this.blocked = blocked;
        this.silenced = silenced;
        this.spam = spam;
        this.verified = verified;
    }

    public String getName() {
        return name;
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
