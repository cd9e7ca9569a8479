/*
 * Drives the SMS receive path and SendSMSActivity's message list under Robolectric. Before each
 * test, Host.install sets up the host, a contact Alice at 5550111 is added and this app becomes
 * the default SMS package; Host.newProcess runs after each test. Messages arrive either as
 * SMS_DELIVER broadcasts carrying a hand-built PDU or as direct inserts into the SMS inbox
 * provider. Results are read back from the SMS provider and the notification manager, with
 * Await.until waiting for background work. Screen tests lay out the RecyclerView so view holders
 * exist, then act through menu items, key events, long clicks and dialog buttons, while permission
 * tests toggle grants and rationale flags to walk the request, never-ask-again and app-settings
 * paths.
 */
package com.pridanex.scout.callscreening;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pridanex.scout.callscreening.permission.PermissionManager;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import stubs.ContactsProviderStub;
import stubs.Host;

/**
 * Receiving an SMS, and the messages screen: the permission request, the thread list, deleting a thread,
 * mark all read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesScreenTest {
    private Application app;
    private MessageRepository repository;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        // Alice's number is one of the three thread addresses below, so that thread shows her name
        // instead of the number.
        ContactsProviderStub.current().addContact("Alice", "5550111", null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        repository = ((CallScreeningApp) app).getMessageRepository();
    }

    @After
    public void tearDown() {
        Host.newProcess();
    }

    /**
     * read is 0 for unread and 1 for read; date is in milliseconds and orders the threads.
     */
    private void sms(String address, String body, long date, int read) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("read", read);
        app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, v);
    }

    /**
     * A null where counts every row of the SMS provider, across all boxes.
     */
    private int count(String where) {
        try (Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    /** A 3GPP SMS-DELIVER PDU from a national number with a GSM 7-bit body. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        o.write(0x04);
        // The number of digits, not the number of bytes the digits take.
        o.write(from.length());
        o.write(0x81);
        // Packs two digits per byte with the second digit in the high nibble: "5550199" gives
        // 0x55, 0x05, 0x91, 0xF9.
        for (int i = 0; i < from.length(); i += 2) {
            // For an odd digit count, the last byte's high nibble is filled with 0xF.
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            o.write(high << 4 | (from.charAt(i) - '0'));
        }
        o.write(new byte[]{0, 0, 0x42, 0x10, 0x70, 0x21, 0, 0, 0}, 0, 9);
        // The body length counts characters (7-bit units), not output bytes.
        o.write(text.length());
        // acc holds the bits not yet written and bits counts them.
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            // Each character's 7 bits go above the pending bits. For "Hi", 'H' (0x48) leaves 7
            // bits pending; 'i' makes acc 0x34C8 with 14 bits, so 0xC8 is written and 0x34 is left
            // with 6 bits.
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) o.write(acc & 0xFF);
        }
        // Writes the leftover bits as a final byte padded with zeros, 0x34 in the "Hi" example.
        if (bits > 0) o.write(acc);
        return o.toByteArray();
    }

    private void deliver(String from, String text) {
        // The pdus extra is an array holding one PDU, and the format extra names its encoding.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[]{pdu(from, text)}).putExtra("format", "3gpp"));
    }

    @Test
    public void incomingSmsFromContactIsStoredAndNotifiedWhileStrangerIsDropped() {
        // Incoming screening is turned on with rule 1. Under these settings the stranger's message
        // must not be stored, while the contact's message is.
        repository.setScreeningIncomingMessages(true);
        repository.setMessageScreeningRule(1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver("5550199", "Buy now");
        deliver("5550111", "Hello there");
        // Both messages are delivered before the wait, so the checks below see the outcome of
        // each.
        Await.until(() -> shadowOf(nm).getAllNotifications().size() == 2);

        // type=1 is the inbox type, and read=0 means the stored message is unread.
        assertEquals(1, count("type=1 AND address='5550111' AND body='Hello there' AND read=0"));
        assertEquals(0, count("address='5550199'"));
        // Notification 101 carries the contact's name as its title and a content intent with the
        // sender number in phone_no.
        Notification sender = shadowOf(nm).getNotification(101);
        assertEquals("Alice", sender.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("5550111", shadowOf(sender.contentIntent).getSavedIntent().getStringExtra("phone_no"));
    }

    @Test
    public void withVibrationOnIncomingSmsNotificationsMakeNoSound() {
        // With vibration set, every posted notification's channel must have no sound.
        repository.setVibration(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver("5550111", "Hello there");
        Await.until(() -> shadowOf(nm).getAllNotifications().size() == 2);

        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            assertNull(nm.getNotificationChannel(notification.getChannelId()).getSound());
        }
    }

    private RecyclerView open() {
        // setup runs the activity through create, start and resume.
        SendSMSActivity activity = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_message_list);
        // Waits until the adapter has at least three items, one per thread.
        Await.until(() -> list.getAdapter().getItemCount() >= 3);
        // Measure and layout give the list a size, so that view holders exist for the positions
        // read later.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Dates 1000 < 2000 < 3000 give newest-first order 5550122, 5550133, 5550111, and only the
     * newest is unread.
     */
    private void threeThreads() {
        sms("5550111", "oldest", 1000, 1);
        sms("5550133", "middle", 2000, 1);
        sms("5550122", "newest", 3000, 0);
    }

    @Test
    @Config(qualifiers = "notouch")
    public void keyOnlyListShowsThreadsNewestFirstWithUnreadCountAndDeletesTheFocusedThread() {
        threeThreads();
        RecyclerView list = open();
        shadowOf(Looper.getMainLooper()).idle();

        // Alice is at position 2 because her thread is the oldest and shows the contact name.
        String[] expected = {"5550122", "5550133", "Alice"};
        for (int i = 0; i < expected.length; i++) {
            TextView from = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_sms_from);
            assertEquals(expected[i], from.getText().toString());
            // Only position 0, the thread with the unread message, has a bold sender.
            assertEquals(i == 0, from.getTypeface() != null && from.getTypeface().getStyle() == Typeface.BOLD);
        }
        TextView unread = ((android.app.Activity) list.getContext()).findViewById(R.id.tv_unread_count);
        // One unread message in all gives an unread count of "1".
        assertEquals("1", unread.getText().toString());

        // Focusing position 1 (5550133) makes it the thread that the menu delete acts on.
        list.findViewHolderForAdapterPosition(1).itemView.requestFocus();
        shadowOf((android.app.Activity) list.getContext()).clickMenuItem(R.id.delete_selected_thread);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> count("address='5550133'") == 0);
        // Two of the three messages are left.
        assertEquals(2, count(null));
    }

    /**
     * Sends KEYCODE_CLEAR as an ACTION_UP to the focused row's container.
     */
    private void clearKey(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_listitem_container);
        row.requestFocus();
        row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CLEAR));
    }

    @Test
    @Config(qualifiers = "notouch")
    public void clearKeyDeleteLeftWithBackIsNotDoneByTheNextOne() {
        threeThreads();
        RecyclerView list = open();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog for position 0 is dismissed with back, so that delete must not be carried
        // out.
        clearKey(list, 0);
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming the request for position 1 must delete only 5550133, and 5550122 must still
        // be there.
        clearKey(list, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> count("address='5550133'") == 0);
        assertEquals(1, count("address='5550122'"));
    }

    @Test
    public void withoutDefaultSmsAppTheListOpensAndComposeSaysSo() {
        // With no default SMS package the list still opens, and compose shows the not-default
        // toast instead.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        threeThreads();
        RecyclerView list = open();
        shadowOf((android.app.Activity) list.getContext()).clickMenuItem(R.id.create_message);
        assertEquals(app.getString(R.string.not_default_sms_string), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteSelectedThreadAfterConfirmation() {
        threeThreads();
        RecyclerView list = open();
        // The long click starts action mode on the adapter, whose actionMode field is read by
        // reflection to reach the menu.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ActionMode mode = ReflectionHelpers.getField(list.getAdapter(), "actionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is deleted before the dialog is confirmed.
        assertEquals(3, count(null));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Position 0 is the newest thread, 5550122.
        Await.until(() -> count("address='5550122'") == 0);
        assertEquals(2, count(null));
    }

    @Test
    public void markAllReadClearsUnread() {
        threeThreads();
        // A fourth, unread message in thread 5550133, so marking all read must change two rows and
        // leave all four read.
        sms("5550133", "again", 4000, 0);
        RecyclerView list = open();
        shadowOf((android.app.Activity) list.getContext()).clickMenuItem(R.id.mark_all_read);
        Await.until(() -> count("read=0") == 0);
        assertEquals(4, count("read=1"));
    }

    /**
     * true means the app may still ask; false after a denial is how "never ask again" appears.
     */
    private void rationale(String[] permissions, boolean show) {
        for (String p : permissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
        }
    }

    @Test
    public void withoutPermissionsAsksAndAfterNeverAskAgainOffersAppSettings() {
        String[] all = PermissionManager.getAllPermissions();
        shadowOf(app).denyPermissions(all);
        rationale(all, true);
        SendSMSActivity first = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
        // The first open asks for every permission in one request.
        assertArrayEquals(all, shadowOf(first).getLastRequestedPermission().requestedPermissions);
        rationale(all, false); // denied with "never ask again"
        int[] denied = new int[all.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // All denied while no rationale is shown, so the activity finishes.
        first.onRequestPermissionsResult(4, all, denied);
        assertTrue(first.isFinishing());

        // The next open shows the app-settings dialog instead of requesting again.
        SendSMSActivity again = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts the app-details settings screen for this package, for a
        // result.
        Intent settings = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    private Intent smsto(String number) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
    }

    @Test
    public void grantingPermissionsOpensTheConversationAskedFor() {
        sms("5550111", "Hello there", 1000, 1);
        String[] all = PermissionManager.getAllPermissions();
        shadowOf(app).denyPermissions(all);
        // The smsto intent asks for the conversation with 5550111.
        SendSMSActivity activity = Robolectric.buildActivity(SendSMSActivity.class, smsto("5550111")).setup().get();
        shadowOf(app).grantPermissions(all);
        // A new int array is all zeros, which equals PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(4, all, new int[all.length]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.rv_conversation_list));
    }

    @Test
    public void returningFromAppSettingsWithPermissionsOpensTheConversationAskedFor() {
        sms("5550111", "Hello there", 1000, 1);
        String[] all = PermissionManager.getAllPermissions();
        shadowOf(app).denyPermissions(all);
        rationale(all, true);
        // The first open, with rationale shown, only makes the request; the second, after the
        // flags are cleared, reaches the settings dialog.
        Robolectric.buildActivity(SendSMSActivity.class).setup();
        rationale(all, false); // denied with "never ask again"
        SendSMSActivity activity = Robolectric.buildActivity(SendSMSActivity.class, smsto("5550111")).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(all);
        // Settings is left with RESULT_CANCELED, yet because the permissions are granted by then,
        // the activity opens the conversation asked for.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.rv_conversation_list));
    }
}
