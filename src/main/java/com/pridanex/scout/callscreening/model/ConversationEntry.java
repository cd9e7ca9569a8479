/*
 * Holds one SMS row: the constructor takes ten column values, and the getters return them
 * unchanged, with no parsing or conversion and no setters.
 */
package com.pridanex.scout.callscreening.model;

/**
 * One SMS of a thread, as read from the SMS provider. Every value is the provider's column text.
 */
public class ConversationEntry {
    private String id;
    private String body;
    private String threadId;
    private String type;
    private String date;
    private String subscriptionId;
    private String errorCode;
    private String deliveryStatus;
    private String address;
    private String sentDate;

    /**
     * All ten parameters are Strings, so the compiler cannot catch two arguments swapped; callers
     * must keep this exact order, with date before subscriptionId and sentDate last.
     */
    public ConversationEntry(String id, String body, String threadId, String type, String date,
            String subscriptionId, String errorCode, String deliveryStatus, String address,
            String sentDate) {
        this.id = id;
        this.body = body;
        this.threadId = threadId;
        this.type = type;
        this.date = date;
        this.subscriptionId = subscriptionId;
        this.errorCode = errorCode;
        this.deliveryStatus = deliveryStatus;
        this.address = address;
        this.sentDate = sentDate;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    /**
     * The provider's date column: when an incoming message was received.
     */
    public String getReceivedDate() {
        // Returns the same field as getDate, so the two getters always agree; there is no separate
        // received-date value.
        return date;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getAddress() {
        return address;
    }

    public String getSentDate() {
        return sentDate;
    }
}
