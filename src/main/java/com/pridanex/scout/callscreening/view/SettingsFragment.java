/*
 * Settings screen built from a preference XML resource. onCreate calls super first, which builds
 * the screen and wires the click handlers in onCreatePreferences. It then gets the
 * MessageRepository from the application object, which the sound and restore handlers read and
 * write. Clicks open the preset screen, a memory status dialog, per-thread SMS and MMS limit
 * dialogs, the system default-SMS-app chooser and the ringtone picker; the last two report back to
 * onActivityResult under their own request codes. onResume rereads the default SMS package,
 * refreshes its label and redraws the options menu, whose restore item copies server-side values
 * into the user settings and refreshes the switches and summaries.
 */
package com.pridanex.scout.callscreening.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.MessageCleaner;
import com.pridanex.scout.callscreening.util.ProgressDialogHelper;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Request codes that onActivityResult uses to tell the default-SMS chooser's result apart from
     * the ringtone picker's.
     */
    private static final int SR_DEFAULT_SMS_APP = 4;
    private static final int SR_NOTIFICATION_SOUND = 100;
    private SwitchPreferenceCompat vibrationPref;
    private SwitchPreferenceCompat groupNotificationPref;
    private Preference smsLimitPref;
    private Preference mmsLimitPref;
    private SwitchPreferenceCompat autoDeletePref;
    private Preference notificationSoundPref;
    MessageCleaner smsCleaner;
    MessageCleaner mmsCleaner;
    private Preference defaultSmsPref;
    private String defaultSmsPackage;
    private MessageRepository settingsRepository;
    /**
     * Starts empty; loadAppLabel sets it to this app's name, then to the default SMS app's label
     * when that lookup succeeds.
     */
    private String appLabel = "";
    private ProgressDialogHelper progressDialogHelper;
    /**
     * Each limit dialog is given one of these listeners, built once per fragment with a reference
     * to it.
     */
    private DeleteLimitDialog.Listener smsDeleteListener = new SmsDeleteListener(this);
    private DeleteLimitDialog.Listener mmsDeleteListener = new MmsDeleteListener(this);

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Starts from this app's own name and overwrites it with the label of the package in
     * defaultSmsPackage. If that package is not installed, the exception is logged and the
     * preference summary keeps its previous text.
     */
    private void loadAppLabel() {
        appLabel = getString(R.string.app_name);
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            appLabel = packageManager.getApplicationInfo(defaultSmsPackage,
                    0).loadLabel(packageManager).toString();
            defaultSmsPref.setSummary(appLabel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the current MMS per-thread limit, for example a limit of 500 gives the summary string
     * formatted with "500". mmsLimitPref must still be set, so this must not run after onDestroy has
     * cleared it.
     */
    final void updateMmsLimitSummary() {
        mmsLimitPref.setSummary(getString(R.string.pref_summary_delete_limit,
                new Object[]{Integer.toString(mmsCleaner.getMaxMessages(getActivity()))}));
    }

    /**
     * Same as the MMS summary, but for the SMS cleaner's per-thread limit; smsLimitPref must still
     * be set.
     */
    final void updateSmsLimitSummary() {
        smsLimitPref.setSummary(getString(R.string.pref_summary_delete_limit,
                new Object[]{Integer.toString(smsCleaner.getMaxMessages(getActivity()))}));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smsLimitPref = null;
        mmsLimitPref = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The helper exists only once getProgressDialogHelper has been called, so it may still be
        // null here.
        if (progressDialogHelper != null) {
            progressDialogHelper.dismissDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.settings);
        // The default SMS package is read again on every onResume because the user may change it
        // outside this screen. loadAppLabel and the default SMS click handler both depend on it.
        defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
        loadAppLabel();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sound result is handled whenever data is present, without checking resultCode. It
        // returns early so the default-SMS check below does not run for it.
        if (requestCode == SR_NOTIFICATION_SOUND && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker returns a null URI when the silent entry was chosen; that case is saved
            // as an empty sound string with the "silent" name.
            if (uri != null) {
                settingsRepository.setNotificationSound(uri.toString());
                // The title is saved next to the URI so updateNotificationSoundSummary can show it
                // later without looking the sound up again.
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                String title = ringtone.getTitle(getActivity());
                settingsRepository.setNotificationSoundName(title);
                notificationSoundPref.setSummary(title);
            } else {
                settingsRepository.setNotificationSound("");
                settingsRepository.setNotificationSoundName(getString(R.string.silent));
                notificationSoundPref.setSummary(getString(R.string.silent));
            }
            return;
        }

        // Only a confirmed result from the default-SMS chooser reloads the label; a cancelled
        // chooser leaves it as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == SR_DEFAULT_SMS_APP) {
            loadAppLabel();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(R.xml.settings_screen, rootKey);

        vibrationPref = (SwitchPreferenceCompat) findPreference("vibration");
        groupNotificationPref = (SwitchPreferenceCompat) findPreference(
                "group_notification_messages");
        autoDeletePref = (SwitchPreferenceCompat) findPreference("pref_key_auto_delete");
        smsLimitPref = findPreference("sms_limit");
        mmsLimitPref = findPreference("mms_limit");

        // The cleaners must be set before the two summary updates, which read their current
        // limits.
        smsCleaner = MessageCleaner.getSmsCleaner();
        mmsCleaner = MessageCleaner.getMmsCleaner();
        updateSmsLimitSummary();
        updateMmsLimitSummary();
        // preset setting
        (findPreference("pre_set")).setOnPreferenceClickListener(preference -> {
            PresetFragment presetFragment = new PresetFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // add, not replace, puts the preset screen over this one, and the back stack entry
            // lets Back pop it and return here.
            transaction.add(R.id.fl_message_view_container, presetFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        });

        (findPreference("mem_status")).setOnPreferenceClickListener(preference -> {
            MemoryStatusDialog memoryStatusDialog = new MemoryStatusDialog();
            memoryStatusDialog.show(getFragmentManager(), "Memory StatusDialog");
            return true;
        });

        (findPreference("sms_limit")).setOnPreferenceClickListener(preference -> {
            // The dialog receives the cleaner's current limit and its allowed minimum and maximum;
            // its result goes to smsDeleteListener.
            new DeleteLimitDialog(getContext(), smsDeleteListener,
                    smsCleaner.getMaxMessages(getActivity()),
                    smsCleaner.getMinLimit(),
                    smsCleaner.getMaxLimit(),
                    getString(R.string.pref_title_sms_delete)).show();
            return true;
        });


        (findPreference("mms_limit")).setOnPreferenceClickListener(preference -> {
            // Same as the SMS dialog, but with the MMS cleaner's values and listener.
            new DeleteLimitDialog(getContext(), mmsDeleteListener,
                    mmsCleaner.getMaxMessages(getActivity()),
                    mmsCleaner.getMinLimit(),
                    mmsCleaner.getMaxLimit(),
                    getString(R.string.pref_title_mms_delete)).show();
            return true;
        });

        // Default SMS app Preference
        defaultSmsPref = findPreference("default_sms_app");

        defaultSmsPref.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);

            // When this app is not the current default, the intent names its own package so the
            // system asks to make it the default. When it already is, the chooser opens without a
            // package.
            if (!getActivity().getPackageName().equals(defaultSmsPackage)) {
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                        getActivity().getPackageName());
            }
            startActivityForResult(intent, SR_DEFAULT_SMS_APP);
            return true;
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.settings_menu, menu);

    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        // The notification sound preference has no click listener. Its click is caught here and
        // opens the system ringtone picker for notification sounds, with default and silent
        // entries offered.
        if (preference.getKey().equals("pref_notification_sound")) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                    Settings.System.DEFAULT_NOTIFICATION_URI);
            // The saved value decides what the picker marks as current. Null, meaning nothing has
            // been saved yet, marks the system default sound. An empty string gives a null URI,
            // which marks silent. Any other string is parsed as the ringtone URI that is shown as
            // selected.
            String uriStr = settingsRepository.getNotificationSound();
            Uri existingRingtoneUri = null;
            if (uriStr != null) {
                if (uriStr.length() == 0) {
                    existingRingtoneUri = null;
                } else {
                    existingRingtoneUri = Uri.parse(uriStr);
                }
            } else {
                existingRingtoneUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            }
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingRingtoneUri);
            startActivityForResult(intent, SR_NOTIFICATION_SOUND);
            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item;
        boolean visible;
        // The restore item is shown only while this app is the system's default SMS app. The check
        // runs each time the menu is prepared, and onResume invalidates the menu so the check is
        // redone after returning.
        if (getActivity().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getActivity()))) {
            item = menu.findItem(R.id.restore_default_settings);
            visible = true;
        } else {
            item = menu.findItem(R.id.restore_default_settings);
            visible = false;
        }
        item.setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.restore_default_settings) {
            // Restoring copies each server-side value into the matching user setting, then sets
            // the three switches from the same server values so the screen matches what was saved.
            settingsRepository.setVibration(settingsRepository.isServerVibration());
            settingsRepository.setGroupNotification(settingsRepository.isServerGroupNotificationEnabled());
            settingsRepository.setPrefAutoDelete(settingsRepository.isServerAutoDelete());
            settingsRepository.setMaxSmsMessagesPerThread(settingsRepository.getServerMaxSmsMessagesPerThread());
            settingsRepository.setMaxMmsMessagesPerThread(settingsRepository.getServerMaxMmsMessagesPerThread());

            vibrationPref.setChecked(settingsRepository.isServerVibration());
            groupNotificationPref.setChecked(settingsRepository.isServerGroupNotificationEnabled());
            autoDeletePref.setChecked(settingsRepository.isServerAutoDelete());
            // Clearing the saved sound and name goes back to the system default sound, whose
            // title the summary then shows.
            settingsRepository.setNotificationSound("");
            settingsRepository.setNotificationSoundName("");
            updateNotificationSoundSummary(notificationSoundPref);
            updateSmsLimitSummary();
            updateMmsLimitSummary();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This runs after super.onCreate has built the screen. settingsRepository must be set
        // before the summary update below, which reads the saved sound name.
        notificationSoundPref = findPreference("pref_notification_sound");
        settingsRepository = ((CallScreeningApp) getActivity().getApplicationContext()).getMessageRepository();
        updateNotificationSoundSummary(notificationSoundPref);
        setHasOptionsMenu(true);
    }

    /**
     * Shows the saved sound name. When that name is empty, as after restoring defaults, it falls
     * back to the title of the system's default notification ringtone.
     */
    protected void updateNotificationSoundSummary(Preference pref) {
        Context context = getActivity().getApplicationContext();
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone defaultRingtone = RingtoneManager.getRingtone(context, defaultUri);

        String name = (!settingsRepository.getNotificationSoundName().equals("")) ?
                settingsRepository.getNotificationSoundName() :
                defaultRingtone.getTitle(context);
        pref.setSummary(name);

    }

    /**
     * The dialog helper is created on first use and reused after that. onPause dismisses it.
     */
    ProgressDialogHelper getProgressDialogHelper() {
        if (progressDialogHelper == null) {
            progressDialogHelper = new ProgressDialogHelper(getActivity());
        }
        return progressDialogHelper;
    }

}
