/*
 * Opens SettingsFragment from the settings menu item of SendSMSActivity and checks that
 * preferences reach MessageRepository and MessageCleaner, that auto-delete trimming spares locked
 * SMS and MMS, and that reply templates can be added, edited and deleted. openSettings makes this
 * app the default SMS app, lets every ringtone URI open, and sets settings to the fragment in
 * fl_message_view_container. Tests that recreate the activity or reopen settings must fetch
 * activity and settings again. Messages go in through the content resolver, and dropSingletons
 * gives each test a fresh app.
 */
package com.pridanex.scout.callscreening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.MessageCleaner;
import com.pridanex.scout.callscreening.view.DeleteLimitDialog;
import com.pridanex.scout.callscreening.view.SendSMSActivity;
import com.pridanex.scout.callscreening.view.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;


import stubs.Host;

/** From the conversation list's menu: the messaging settings and the reply templates. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private ActivityController<SendSMSActivity> controller;
    private SendSMSActivity activity;
    private SettingsFragment settings;
    private MessageRepository repository;
    /**
     * Starts at 0 and is pre-incremented by sms(), so messages get dates 1, 2, 3 and so on in
     * insertion order, and the first inserted counts as the oldest.
     */
    private long date;

    @Before
    public void openSettings() {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // The device's sound files: every ringtone URI opens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        repository = ((CallScreeningApp) app).getMessageRepository();
        controller = Robolectric.buildActivity(SendSMSActivity.class).setup();
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.settings);
        idle();
        // top() returns whatever fragment fills the container, so the cast holds only while
        // settings is showing.
        settings = (SettingsFragment) top();
    }

    /** The app keeps its repositories in statics; each test starts from a fresh app. */
    @After
    public void dropSingletons() {
        Host.newProcess();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.support.v4.app.Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_message_view_container);
    }

    private void click(String key) {
        settings.findPreference(key).performClick();
        idle();
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    private Uri sms(String address, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", ++date);
        return app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, v);
    }

    private int smsCount() {
        // Counts every SMS in every thread, and try-with-resources closes the cursor.
        try (android.database.Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void switchesAndSmsLimitReachRepositoryAndCleaner() {
        // The default limit is 1000, and the three clicks flip vibration on, group notifications
        // off and auto-delete on.
        assertEquals("1000 messages per conversation", summary("sms_limit"));
        click("vibration");
        click("group_notification_messages");
        click("pref_key_auto_delete");
        assertTrue(repository.isVibrationOn());
        assertFalse(repository.isGroupNotificationEnabled());
        assertTrue(MessageCleaner.isAutoDeleteEnabled(app));

        click("sms_limit");
        DeleteLimitDialog dialog = (DeleteLimitDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(2);
        dialog.getButton(DeleteLimitDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2 messages per conversation", summary("sms_limit"));
        assertEquals(2, MessageCleaner.getSmsCleaner().getMaxMessages(app));

        // Opening the conversation list again trims the thread to the new limit.
        for (int i = 0; i < 4; i++) {
            sms("5550100", "message " + i);
        }
        // A fresh SendSMSActivity launch trims the thread: four messages over a limit of 2 leave
        // 2.
        Robolectric.buildActivity(SendSMSActivity.class).setup();
        Await.until(() -> smsCount() == 2);
        // No message body reaches the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // (?s) lets . cross line breaks, so a body anywhere in a multi-line log entry fails
            // the check.
            assertFalse(item.msg, item.msg.matches("(?s).*message \\d.*"));
        }
    }

    @Test
    public void autoDeleteKeepsLockedSms() {
        click("pref_key_auto_delete");
        MessageCleaner.getSmsCleaner().setMaxMessages(app, 2);
        ContentValues locked = new ContentValues();
        locked.put("locked", 1);
        // Locks the first message by updating the URI that the insert returned.
        app.getContentResolver().update(sms("5550100", "locked"), locked, null, null);
        for (int i = 0; i < 3; i++) {
            sms("5550100", "message " + i);
        }
        // Three unlocked over a limit of 2: only the oldest unlocked one goes.
        Robolectric.buildActivity(SendSMSActivity.class).setup();
        Await.until(() -> smsCount() == 3);
        // The single locked message is among the three survivors.
        try (android.database.Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "locked=1", null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void autoDeleteKeepsLockedMms() {
        click("pref_key_auto_delete");
        MessageCleaner.getMmsCleaner().setMaxMessages(app, 2);
        for (int i = 0; i < 4; i++) {
            ContentValues mms = new ContentValues();
            // Four MMS in thread 1 have dates 0 to 3, and only date 0 is locked. With a limit of 2
            // the three unlocked ones lose the oldest, date 1, so three remain and the earliest is
            // still date 0.
            mms.put("thread_id", 1);
            mms.put("date", i);
            mms.put("locked", i == 0 ? 1 : 0);
            app.getContentResolver().insert(Telephony.Mms.Inbox.CONTENT_URI, mms);
        }
        MessageCleaner.getMmsCleaner().deleteOldMessages(app);
        try (android.database.Cursor c = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[]{"date"}, null, null, "date")) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getLong(0));
        }
    }

    @Test
    public void notificationSoundPickAndSilentAreSavedAndShown() {
        click("pref_notification_sound");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.getAction());
        // The low 16 bits are masked because the support library packs the fragment's index above
        // a fragment's own request code.
        assertEquals(100, request.requestCode & 0xffff);
        Uri chime = Uri.parse("file:///system/media/audio/notifications/Chime.ogg");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        assertEquals(chime.toString(), repository.getNotificationSound());
        // The summary shows the last path segment of the picked URI.
        assertEquals("Chime.ogg", summary("pref_notification_sound"));

        click("pref_notification_sound");
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(chime, request.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // A result with no picked URI means silent: an empty sound string and the name "Silent".
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals("", repository.getNotificationSound());
        assertEquals("Silent", repository.getNotificationSoundName());
        assertEquals("Silent", summary("pref_notification_sound"));
    }

    @Test
    public void defaultSmsAppEntryAsksSystemAndShowsResult() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.sms";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Other SMS";
        shadowOf(app.getPackageManager()).installPackage(other);

        click("default_sms_app");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
        // This request names no package, unlike the role requests that the screening switches
        // send.
        assertNull(request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertEquals(4, request.requestCode & 0xffff);

        // The activity is stopped while the role request is out, and resuming it refreshes the
        // summary from the new default app's label, "Other SMS".
        controller.pause().stop();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        idle();
        assertEquals("Other SMS", summary("default_sms_app"));
    }

    @Test
    public void memoryStatusShowsCountsAndSize() {
        sms("5550100", "hello");
        sms("5550101", "hi");
        ContentValues mms = new ContentValues();
        mms.put("m_type", 132);
        mms.put("thread_id", 1);
        app.getContentResolver().insert(Telephony.Mms.Inbox.CONTENT_URI, mms);

        click("mem_status");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView total = dialog.findViewById(R.id.total_mem_used);
        Await.until(() -> total.getText().length() > 0);
        assertEquals("2", ((TextView) dialog.findViewById(R.id.sms_used)).getText().toString());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.mms_used)).getText().toString());
        assertEquals("50 KB", total.getText().toString());
    }

    @Test
    public void restoreDefaultsCopiesServerValues() {
        // These server values differ from the defaults, so each assertion shows that restoring
        // copied them into the switches and summaries.
        repository.setServerVibration(true);
        repository.setServerGroupNotification(false);
        repository.setServerAutoDelete(true);
        repository.setServerMaxSmsMessagesPerThread(300);
        repository.setServerMaxMmsMessagesPerThread(40);

        shadowOf(activity).clickMenuItem(R.id.restore_default_settings);
        idle();
        assertTrue(((SwitchPreferenceCompat) settings.findPreference("vibration")).isChecked());
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("group_notification_messages")).isChecked());
        assertTrue(MessageCleaner.isAutoDeleteEnabled(app));
        assertEquals("300 messages per conversation", summary("sms_limit"));
        assertEquals("40 messages per conversation", summary("mms_limit"));
    }

    private RecyclerView templates() {
        RecyclerView list = activity.findViewById(R.id.rv_template_list);
        // A fixed 480x2000 layout gives every template row a holder, so row(9) can be read.
        list.measure(480, 2000);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private String row(int position) {
        RecyclerView.ViewHolder holder = templates().findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.text_view_template)).getText().toString();
    }

    private void saveTemplate(String text) {
        // The template editor is a DialogFragment tagged "dialog", and button_add saves both new
        // and edited templates.
        DialogFragment edit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) edit.getView().findViewById(R.id.edit_message)).setText(text);
        edit.getView().findViewById(R.id.button_add).performClick();
        idle();
    }

    @Test
    public void templateEditedAcrossRotationIsUpdatedNotAdded() {
        click("pre_set");
        // The nine preset templates load asynchronously.
        Await.until(() -> templates().getAdapter().getItemCount() == 9);
        templates().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The edit started before recreate() must replace row 0 after it, so the count stays at 9
        // instead of growing.
        controller.recreate();
        activity = controller.get();
        idle();
        saveTemplate("Call you back soon");
        shadowOf(activity).clickMenuItem(R.id.settings);
        idle();
        settings = (SettingsFragment) top();
        click("pre_set");
        Await.until(() -> templates().getAdapter().getItemCount() > 0 && row(0).equals("Call you back soon"));
        assertEquals(9, templates().getAdapter().getItemCount());
    }

    @Test
    public void templatesListAddEditDelete() {
        click("pre_set");
        Await.until(() -> templates().getAdapter().getItemCount() == 9);
        assertEquals(app.getString(R.string.call_back), row(0));

        shadowOf(activity).clickMenuItem(R.id.add_new_msg_template);
        idle();
        // Text of only spaces is refused with a toast, and "Running late" is appended at position
        // 9.
        saveTemplate("   ");
        assertEquals(app.getString(R.string.template_empty), ShadowToast.getTextOfLatestToast());
        saveTemplate("Running late");
        Await.until(() -> templates().getAdapter().getItemCount() == 10);
        assertEquals("Running late", row(9));

        templates().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        saveTemplate("Call you back soon");
        Await.until(() -> templates().getAdapter().getItemCount() > 0 && row(0).equals("Call you back soon"));
        assertEquals(10, templates().getAdapter().getItemCount());

        // A long press selects row 1 and action_delete removes it, after which row 1 shows
        // call_later.
        templates().findViewHolderForAdapterPosition(1).itemView.performLongClick();
        idle();
        activity.findViewById(R.id.action_delete).performClick();
        Await.until(() -> templates().getAdapter().getItemCount() == 9);
        assertEquals(app.getString(R.string.call_later), row(1));
    }

    @Test
    public void templateTappedBeforeListRedrawsIsIgnored() {
        click("pre_set");
        Await.until(() -> templates().getAdapter().getItemCount() == 9);
        // The third row's view is captured before the long press, and a click on it before the
        // list redraws must not be selected too, so only one template goes (9 to 8).
        View third = templates().findViewHolderForAdapterPosition(2).itemView;
        templates().findViewHolderForAdapterPosition(1).itemView.performLongClick();
        third.performClick();
        idle();
        activity.findViewById(R.id.action_delete).performClick();
        Await.until(() -> templates().getAdapter().getItemCount() == 8);
        assertEquals(app.getString(R.string.call_later), row(1));
    }
}
