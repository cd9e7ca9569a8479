package com.pridanex.scout.callscreening.model;

/**
 * @hide
 */

public class CallDetails {

    private String name;
    private String number;
    private String label;
    private boolean blocked;
    private boolean silenced;
    private boolean spam;
    private boolean verified;

    /**
     * Parameter order is blocked, spam, silenced, verified, unlike the field order; callers must
     * follow the parameter positions, because the booleans are easy to swap by mistake.
     */
    public CallDetails(String name, String number, String label, boolean blocked, boolean spam, boolean silenced, boolean verified) {
        this.name = name;
        this.number = number;
        this.label = label;
        this.blocked = blocked;
        this.silenced = silenced;
        this.spam = spam;
        this.verified = verified;
    }

    public String getName() {
        return number;
    }

    public String getNumber() {
        return name;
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
