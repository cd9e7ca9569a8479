/*
 * Pairs a template's text with an integer id; both are fixed at construction and only read
 * afterwards.
 */
package com.pridanex.scout.callscreening.model;

/**
 * @hide
 */

public class MessageTemplate {

    private String text;
    private int id;

    /**
     * The id defaults to 0.
     */
    public MessageTemplate(String text) {
        this.text = text;
    }

    public MessageTemplate(String text, int id) {
        this.text = text;
        this.id = id;
    }


    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

}
