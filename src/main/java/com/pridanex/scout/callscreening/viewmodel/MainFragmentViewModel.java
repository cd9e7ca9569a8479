/*
 * Holds one list of setting items that several getters fill lazily and return, so whichever getter
 * first finds the list empty on an instance decides what it contains. loadSettings builds the four
 * screening toggles (incoming and outgoing calls and messages) with labels, icons and flags from
 * the MessageRepository, and publishes them through live data. On later calls it re-reads the
 * flags in place, and refreshSettings does the same re-read without creating anything. The
 * repository is reached by casting the application context to CallScreeningApp.
 */
package com.pridanex.scout.callscreening.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.SettingItem;
import com.pridanex.scout.callscreening.repository.MessageRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the settings items shown on the main and settings screens, reading
 * the current screening flags from the {@link MessageRepository}.
 */
public class MainFragmentViewModel extends AndroidViewModel {

    /**
     * Shared by every getter below, so only the getter that first finds it empty adds items and
     * later getters return what is already there. loadSettings and refreshSettings read indexes 0
     * to 3, and getMessageSettings reads index 1, by position.
     */
    private final List<SettingItem> settings = new ArrayList<>();
    /**
     * Created only by a loadSettings call that finds the list empty; refreshSettings skips
     * publishing while it is null.
     */
    private MutableLiveData<List<SettingItem>> settingsLiveData;


    /**
     * Kept from the application so it can be cast to CallScreeningApp to reach the
     * MessageRepository.
     */
    private Context appContext;


    public MainFragmentViewModel(Application application) {
        super(application);
        appContext = application.getApplicationContext();
    }

    /**
     * Adds two title-only items, incoming call and voice mail settings, on first use; no
     * repository flags are read.
     */
    public List<SettingItem> getCallSettings() {
        if (settings.isEmpty()) {
            SettingItem incomingCallSettingsItem = new SettingItem(getApplication().
                    getApplicationContext().getString(R.string.incoming_call_settings));
            settings.add(incomingCallSettingsItem);
            SettingItem voiceMailSettingsItem = new SettingItem(getApplication().
                    getApplicationContext().getString(R.string.voice_mail_settings));
            settings.add(voiceMailSettingsItem);

        }
        return settings;
    }

    /**
     * On the first call adds a title item and a carrier message item whose enabled state comes
     * from isCarrierMessageAllowed. On later calls only the item at index 1 is updated from the
     * repository, so the list keeps its objects and only the flag changes.
     */
    public List<SettingItem> getMessageSettings() {
        CallScreeningApp app = (CallScreeningApp)appContext;
        MessageRepository messageRepo = app.getMessageRepository();
        if (settings.isEmpty()) {
            SettingItem incomingMessageSettingsItem = new SettingItem(getApplication().
                    getApplicationContext().getString(R.string.incoming_message_settings));
            settings.add(incomingMessageSettingsItem);

            SettingItem carrierMessageSettingsItem = new SettingItem(getApplication().
                    getApplicationContext().getString(R.string.allow_carries_message),
                    messageRepo.isCarrierMessageAllowed());
            settings.add(carrierMessageSettingsItem);
        } else {
           SettingItem carrierMessageSettingsItem = settings.get(1);
           carrierMessageSettingsItem.setEnabled(messageRepo.isCarrierMessageAllowed());
        }
        return settings;
    }

    /**
     * Adds a single outgoing call settings title item when the list is empty.
     */
    public List<SettingItem> getOutgoingCallSettings() {
        if (settings.isEmpty()) {
            SettingItem outgoingCallSettingsItem = new SettingItem(getApplication().
                    getApplicationContext().getString(R.string.outgoing_call_settings));
            settings.add(outgoingCallSettingsItem);

        }
        return settings;
    }

    public List<SettingItem> getOutgoingMessageSettings() {
        if (settings.isEmpty()) {
            SettingItem outgoingMessageSettingsItem = new SettingItem(getApplication().
                    getApplicationContext().getString(R.string.outgoing_message_settings));
            settings.add(outgoingMessageSettingsItem);

        }
        return settings;
    }

    /**
     * Example: on the first call, with the repository reporting incoming calls on and the rest
     * off, four items are built in the order incoming calls, outgoing calls, incoming messages,
     * outgoing messages, with flags true, false, false, false, and published. A later call after
     * outgoing calls is switched on sets index 1 to true and publishes the same list object again
     * so observers are notified.
     */
    public MutableLiveData<List<SettingItem>> loadSettings() {
        CallScreeningApp app = (CallScreeningApp)appContext;
        MessageRepository messageRepo = app.getMessageRepository();
        if (settingsLiveData == null) {
            if (settings.isEmpty()) {
                settingsLiveData = new MutableLiveData<>();
                boolean incomingCalls = messageRepo.isScreeningIncomingCalls();
                SettingItem incomingCallsItem = new SettingItem(getApplication().
                        getApplicationContext().getString(R.string.incoming_calls),
                        getApplication().
                                getApplicationContext().getDrawable(R.drawable.incoming_calls),
                        incomingCalls);
                settings.add(incomingCallsItem);

                boolean outgoingCalls = messageRepo.isScreeningOutgoingCalls();
                SettingItem outgoingCallsItem = new SettingItem(getApplication().
                        getApplicationContext().getString(R.string.outgoing_calls),
                        getApplication().
                                getApplicationContext().getDrawable(R.drawable.outgoing_calls),
                        outgoingCalls);
                settings.add(outgoingCallsItem);

                boolean incomingMessages = messageRepo.isScreeningIncomingMessages();
                SettingItem incomingMessagesItem = new SettingItem(getApplication().
                        getApplicationContext().getString(R.string.incoming_messages),
                        getApplication().
                                getApplicationContext().getDrawable(R.drawable.incoming_messages),
                        incomingMessages);
                settings.add(incomingMessagesItem);

                boolean outgoingMessages = messageRepo.isScreeningOutgoingMessages();
                SettingItem outgoingMessagesItem = new SettingItem(getApplication().
                        getApplicationContext().getString(R.string.outgoing_messages),
                        getApplication().
                                getApplicationContext().getDrawable(R.drawable.outgoing_messages),
                        outgoingMessages);
                settings.add(outgoingMessagesItem);


                settingsLiveData.setValue(settings);
           }
        }
        else {
            // The indexes match the build order above; each item is changed in place rather than
            // rebuilt.
            SettingItem incomingCallsItem = settings.get(0);
            incomingCallsItem.setEnabled(messageRepo.isScreeningIncomingCalls());
            SettingItem outgoingCallsItem = settings.get(1);
            outgoingCallsItem.setEnabled(messageRepo.isScreeningOutgoingCalls());
            SettingItem incomingMessagesItem = settings.get(2);
            incomingMessagesItem.setEnabled(messageRepo.isScreeningIncomingMessages());
            SettingItem outgoingMessagesItem = settings.get(3);
            outgoingMessagesItem.setEnabled(messageRepo.isScreeningOutgoingMessages());
            settingsLiveData.setValue(settings);
        }
        return settingsLiveData;
    }

    /**
     * Re-reads the four screening flags without building anything. It acts only when the list
     * holds exactly four items, the shape loadSettings builds, and it publishes only once the live
     * data exists, so calling it before loadSettings has no effect.
     */
    public void refreshSettings() {
        CallScreeningApp app = (CallScreeningApp)appContext;
        MessageRepository messageRepo = app.getMessageRepository();
        if (messageRepo != null) {
            if (settings.size() == 4) {
                SettingItem incomingCallsItem = settings.get(0);
                incomingCallsItem.setEnabled(messageRepo.isScreeningIncomingCalls());
                SettingItem outgoingCallsItem = settings.get(1);
                outgoingCallsItem.setEnabled(messageRepo.isScreeningOutgoingCalls());
                SettingItem incomingMessagesItem = settings.get(2);
                incomingMessagesItem.setEnabled(messageRepo.isScreeningIncomingMessages());
                SettingItem outgoingMessagesItem = settings.get(3);
                outgoingMessagesItem.setEnabled(messageRepo.isScreeningOutgoingMessages());
                if (settingsLiveData != null) {
                    settingsLiveData.setValue(settings);
                }
            }
        }
    }
}
