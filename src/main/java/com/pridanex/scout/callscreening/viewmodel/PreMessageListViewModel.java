/*
 * Passes message template changes to the MessageRepository as scheduled inserts, updates and
 * deletions, and exposes the repository's template live data to the screen. Beyond the last live
 * data returned, it keeps no state of its own.
 */
package com.pridanex.scout.callscreening.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.model.MessageTemplate;
import com.pridanex.scout.callscreening.repository.MessageRepository;

import java.util.List;

public class PreMessageListViewModel extends AndroidViewModel {

    private final MessageRepository repository;
    private LiveData<List<MessageTemplate>> preMessages;

    public PreMessageListViewModel(Application application) {
        super(application);

        repository = ((CallScreeningApp) application).getMessageRepository();
    }

    /**
     * Adding a message schedules a template insert.
     */
    public void addPreMessage(MessageTemplate preMessage) {
        repository.scheduleTemplateInsert(preMessage);
    }

    /**
     * Removing a message schedules a template deletion.
     */
    public void removePreMessage(MessageTemplate preMessage) {
        repository.scheduleTemplateDeletion(preMessage);
    }

    /**
     * Each call fetches the live data again from the repository and stores it in the field;
     * nothing else in this class reads that field.
     */
    public LiveData<List<MessageTemplate>> getPreMessages() {
        preMessages = repository.getTemplateLiveData();
        return preMessages;
    }

    public void updatePreMessage(MessageTemplate entry) {
        // Updating a message schedules a template update.
        repository.scheduleTemplateUpdate(entry);
    }

}
