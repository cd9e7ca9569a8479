/*
 * Holds one preset message text together with its row id, for storage through the template DAO.
 */
package com.pridanex.scout.callscreening.blacklist;

import com.pridanex.scout.callscreening.model.MessageTemplate;

import java.io.Serializable;

public class PreSetMessageTemplate implements Serializable {
    private int id;
    private String messageTemplate;


    /**
     * MessageTemplate carries the template text and the row id.
     */
    public PreSetMessageTemplate(MessageTemplate template) {
        this.messageTemplate=template.getText();
        this.id=template.getId();
    }

    /**
     * Leaves the id at 0, which the insert adapter sends as NULL. This form therefore suits
     * templates that are not yet stored.
     */
    public PreSetMessageTemplate(String messageTemplate) {
        this.messageTemplate = messageTemplate;
    }

    public int getId() {
        return id;
    }

    public String getMessageTemplate() {
        return messageTemplate;
    }
}
