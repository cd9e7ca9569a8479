package com.pridanex.scout.callscreening.blacklist;

import com.pridanex.scout.callscreening.model.NamedCount;

import java.io.Serializable;

/**
 * A stored message template. The id is 0 until it is read back from the table.
 */
public class PreSetMessageTemplate implements Serializable {
    private int id;
    private String messageTemplate;


    /**
     * NamedCount carries the template text as its name and the row id as its count.
     */
    public PreSetMessageTemplate(NamedCount namedCount) {
        this.messageTemplate=namedCount.getName();
        this.id=namedCount.getCount();
    }

    /**
     * The id stays 0, so an insert assigns a new id.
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
