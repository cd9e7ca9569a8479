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
import android.support.v14.preference.SwitchPreference;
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

/**
 * Settings screen for the messaging app: notification sound, vibration, grouping, per-thread
 * SMS/MMS limits, auto delete and the default SMS app. Request codes 4 and 100 keep the two
 * activity results apart in onActivityResult.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    private static final int SR_DEFAULT_SMS_APP = 4;
    private static final int SR_NOTIFICATION_SOUND = 100;
    private SwitchPreference vibrationPref;
    private SwitchPreference groupNotificationPref;
    private Preference smsLimitPref;
    private Preference mmsLimitPref;
    private SwitchPreference autoDeletePref;
    private Preference notificationSoundPref;
    MessageCleaner smsCleaner;
    MessageCleaner mmsCleaner;
    private Preference defaultSmsPref;
    private String defaultSmsPackage;
    private MessageRepository settingsRepository;
    private String appLabel = "";
    private ProgressDialogHelper memoryMonitor;
    private DeleteLimitDialog.Listener smsDeleteListener = new SmsDeleteListener(this);
    private DeleteLimitDialog.Listener mmsDeleteListener = new MmsDeleteListener(this);

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * Falls back to the app_name string first, so the summary keeps a label even when the default
     * package cannot be resolved. On NameNotFoundException the preference summary is left
     * unchanged.
     */
    private void loadAppLabel() {
        appLabel = a(R.string.app_name);
        PackageManager packageManager = g().getPackageManager();
        try {
            appLabel = packageManager.getApplicationInfo(defaultSmsPackage,
                    0).loadLabel(packageManager).toString();
            defaultSmsPref.a(appLabel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the current MMS per-thread limit, for example a limit of 500 gives the summary string
     * formatted with "500". mmsLimitPref must still be set, so this must not run after O() has
     * cleared it.
     */
    final void updateMmsLimitSummary() {
        mmsLimitPref.a(getString(R.string.pref_summary_delete_limit,
                new Object[]{Integer.toString(mmsCleaner.getMaxMessages(g()))}));
    }

    final void updateSmsLimitSummary() {
        smsLimitPref.a(getString(R.string.pref_summary_delete_limit,
                new Object[]{Integer.toString(smsCleaner.getMaxMessages(g()))}));
    }

    @Override
    public void O() {
        super.O();
        // The limit preferences are dropped here, so the summary updaters must not be called after
        // this point.
        smsLimitPref = null;
        mmsLimitPref = null;
    }

    @Override
    public void Q() {
        super.Q();
    }

    @Override
    public void S() {
        super.S();
        // The helper is created lazily, so it may never exist. Dismissing it here keeps a dialog
        // from outliving the fragment.
        if (memoryMonitor != null) {
            memoryMonitor.dismissDialog();
        }
    }

    @Override
    public void T() {
        super.T();
        g().setTitle(R.string.settings);
        // The default SMS package is read again on every T() because the user may change it
        // outside this screen. loadAppLabel and the default SMS click handler both depend on it.
        defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(g());
        loadAppLabel();
        // The menu is rebuilt because the visibility of restore_default_settings depends on
        // whether this app is the default SMS app.
        g().invalidateOptionsMenu();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data, which is what a cancelled picker returns, leaves the stored sound
        // untouched.
        if (requestCode == SR_NOTIFICATION_SOUND && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                settingsRepository.setNotificationSound(uri.toString());
                Ringtone ringtone = RingtoneManager.getRingtone(g(), uri);
                String title = ringtone.getTitle(g());
                settingsRepository.setNotificationSoundName(title);
                notificationSoundPref.a(title);
            } else {
                settingsRepository.setNotificationSound("");
                settingsRepository.setNotificationSoundName(a(R.string.silent));
                notificationSoundPref.a(a(R.string.silent));
            }
            return;
        }

        g();
        // The app label is refreshed only after the change-default dialog reports RESULT_OK. If
        // the user cancels, the label keeps its old value.
        if (resultCode == Activity.RESULT_OK && requestCode == SR_DEFAULT_SMS_APP) {
            loadAppLabel();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.settings_screen, s);

        vibrationPref = (SwitchPreference) findPreference("vibration");
        groupNotificationPref = (SwitchPreference) findPreference(
                "group_notification_messages");
        autoDeletePref = (SwitchPreference) findPreference("pref_key_auto_delete");
        smsLimitPref = findPreference("sms_limit");
        mmsLimitPref = findPreference("mms_limit");

        smsCleaner = MessageCleaner.getSmsCleaner();
        mmsCleaner = MessageCleaner.getMmsCleaner();
        updateSmsLimitSummary();
        updateMmsLimitSummary();
        // preset setting
        (findPreference("pre_set")).a(preference -> {
            PresetFragment presetFragment = new PresetFragment();
            android.support.v4.app.FragmentTransaction transaction = s().a();
            transaction.a(R.id.fl_message_view_container, presetFragment);
            transaction.addToBackStack(null);
            transaction.a();
            return true;
        });

        (findPreference("mem_status")).a(preference -> {
            MemoryStatusDialog settingsDialog = new MemoryStatusDialog();
            settingsDialog.a(s(), "Memory StatusDialog");
            return true;
        });

        (findPreference("sms_limit")).a(preference -> {
            new DeleteLimitDialog(n(), smsDeleteListener,
                    smsCleaner.getMaxMessages(g()),
                    smsCleaner.getDefaultLimit(),
                    smsCleaner.getDefaultKeepCount(),
                    a(R.string.pref_title_sms_delete)).show();
            return true;
        });


        (findPreference("mms_limit")).a(preference -> {
            new DeleteLimitDialog(n(), mmsDeleteListener,
                    mmsCleaner.getMaxMessages(g()),
                    mmsCleaner.getDefaultLimit(),
                    mmsCleaner.getDefaultKeepCount(),
                    a(R.string.pref_title_mms_delete)).show();
            return true;
        });

        // Default SMS app Preference
        defaultSmsPref = findPreference("default_sms_app");

        defaultSmsPref.a(preference -> {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);

            // The target package is passed only when this app is not already the default. When it
            // is the default, the plain system chooser opens instead.
            if (!defaultSmsPackage.equals(g().getPackageName())) {
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                        g().getPackageName());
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

        // The sound preference is handled here, not through a click listener, so it can launch the
        // system ringtone picker for a result.
        if (preference.g().equals("pref_notification_sound")) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                    android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
            String uriStr = settingsRepository.getNotificationSound();
            Uri existingRingtoneUri = null;
            // The stored value has three states. null means never set, so the system default is
            // preselected. An empty string means silent, so nothing is preselected. Any other
            // value is a saved URI.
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
    public void b(Menu menu) {
        super.b(menu);
        MenuItem item;
        boolean visible;
        // Restoring defaults is offered only while this app is the default SMS package.
        if (Telephony.Sms.getDefaultSmsPackage(g()).equals(g().getPackageName())) {
            item = menu.findItem(R.id.restore_default_settings);
            visible = true;
        } else {
            item = menu.findItem(R.id.restore_default_settings);
            visible = false;
        }
        item.setVisible(visible);
    }

    @Override
    public boolean b(MenuItem item) {
        if (item.getItemId() == R.id.restore_default_settings) {
            // Each local setting is copied from its server-provided value, and the switches are
            // then re-synced from those same values so the UI matches storage.
            settingsRepository.setVibration(settingsRepository.isServerVibration());
            settingsRepository.setGroupNotification(settingsRepository.isServerGroupNotification());
            settingsRepository.setPrefAutoDelete(settingsRepository.isServerAutoDelete());
            settingsRepository.setMaxSmsMessagesPerThread(settingsRepository.getServerMaxSmsMessagesPerThread());
            settingsRepository.setMaxMmsMessagesPerThread(settingsRepository.getServerMaxMmsMessagesPerThread());

            vibrationPref.d(settingsRepository.isServerVibration());
            groupNotificationPref.d(settingsRepository.isServerGroupNotification());
            autoDeletePref.d(settingsRepository.isServerAutoDelete());
            // Clearing the saved name makes the summary fall back to the system default ringtone
            // title. Note that the sound URI itself is not reset.
            settingsRepository.setNotificationSoundName("");
            updateNotificationSoundSummary(notificationSoundPref);
            updateSmsLimitSummary();
            updateMmsLimitSummary();
            return true;
        }
        return super.b(item);
    }

    @Override
    public void c(Bundle bundle) {
        super.c(bundle);
        notificationSoundPref = findPreference("pref_notification_sound");
        // The repository must be assigned before updateNotificationSoundSummary, which reads from
        // it.
        settingsRepository = ((CallScreeningApp) g().getApplicationContext()).getCallScreeningManager();
        updateNotificationSoundSummary(notificationSoundPref);
        // Turns on the options menu so the restore item is created.
        f(true);
    }

    protected void updateNotificationSoundSummary(Preference pref) {
        Context context = g().getApplicationContext();
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone defaultRingtone = RingtoneManager.getRingtone(context, defaultUri);

        // An empty stored name means no custom choice. In that case the title of the system
        // default notification sound is shown.
        String name = (!settingsRepository.getNotificationSoundName().equals("")) ?
                settingsRepository.getNotificationSoundName() :
                defaultRingtone.getTitle(context);
        pref.a(name);

    }

    /**
     * The dialog helper is created on first use and reused after that. S() dismisses it.
     */
    ProgressDialogHelper getMemoryMonitor() {
        if (memoryMonitor == null) {
            memoryMonitor = new ProgressDialogHelper(g());
        }
        return memoryMonitor;
    }

}
