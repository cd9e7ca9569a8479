/*
 * Declares how preset templates are observed as a LiveData list of MessageTemplate and how single
 * PreSetMessageTemplate rows are inserted, deleted and updated.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.lifecycle.LiveData;

import com.pridanex.scout.callscreening.model.MessageTemplate;

import java.util.List;

public interface PreSetMessageTemplateDao {

    LiveData<List<MessageTemplate>> observeAll();

    void insert(PreSetMessageTemplate messageTemplate);

    void delete(PreSetMessageTemplate messageTemplate);

    void update(PreSetMessageTemplate messageTemplate);
}
