/*
 * Opens SendSMSActivity for one number through an smsto: link under Robolectric, with this app as
 * the default SMS app and a ready SIM, and checks what happens in the SMS provider, the SmsManager
 * shadow and the UI. Each test starts with two inbox messages from that number. Work that the
 * activity starts off the main thread is awaited with Await.until, which idles the main looper
 * between polls. The tests cover listing and marking read, detail dialogs across rotation, sending
 * with sent and delivery reports, outgoing screening, spam report, key-only delete, drafts,
 * lifecycle interleaving with another conversation and paste.
 */
package com.pridanex.scout.callscreening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanex.scout.callscreening.receiver.SmsDeliverReceiver;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;


import stubs.Host;

/** One conversation, opened from an smsto: link: its messages, a reply, spam report and draft. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private static final String NUMBER = "5550123";
    private Application app;
    private MessageRepository repository;
    private ActivityController<SendSMSActivity> controller;
    private SendSMSActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        // Making this app the default SMS package lets it write to the SMS provider; one test
        // clears it again.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // A ready SIM keeps the send path from stopping before it reaches SmsManager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        repository = ((CallScreeningApp) app).getMessageRepository();
        // Dates 1000 and 2000 fix the order, so "first" is the older message.
        inbox(NUMBER, "first", 1000);
        inbox(NUMBER, "second", 2000);
    }

    /** The app keeps its repositories in statics; each test starts from a fresh app. */
    @After
    public void dropSingletons() {
        Host.newProcess();
    }

    private void inbox(String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, v);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes the where clause with no arguments, so callers inline their values.
     */
    private int count(Uri uri, String where) {
        try (Cursor c = app.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    /**
     * The list is filled off the main thread, so the wait for two items must come before layout.
     * Measuring and laying out by hand creates the child views, which getChildAt and
     * findViewHolderForAdapterPosition need in this test environment.
     */
    private RecyclerView open() {
        controller = Robolectric.buildActivity(SendSMSActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + NUMBER))).setup();
        activity = controller.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_conversation_list);
        Await.until(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private void reply(String text) {
        ((EditText) activity.findViewById(R.id.et_reply_text)).setText(text);
        activity.findViewById(R.id.iv_send).performClick();
    }

    /**
     * The app sends through the SmsManager of the default SMS subscription, so that instance's
     * shadow records the message.
     */
    private ShadowSmsManager smsManager() {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId()));
    }

    /**
     * Row 0 shows "first" (date 1000) above "second" (date 2000), and opening the thread marks
     * every unread inbox row read.
     */
    @Test
    public void showsMessagesOldestFirstAndMarksThreadRead() {
        RecyclerView list = open();
        assertEquals("first", ((TextView) list.getChildAt(0).findViewById(R.id.tv_inbox_item)).getText().toString());
        assertEquals("second", ((TextView) list.getChildAt(1).findViewById(R.id.tv_inbox_item)).getText().toString());
        Await.until(() -> count(Telephony.Sms.Inbox.CONTENT_URI, "read=0") == 0);
    }

    /**
     * Clicking a message opens a details dialog under the tag "dialog". After recreate it must be
     * restored and still show the sender.
     */
    @Test
    public void messageDetailsOutliveRotation() {
        RecyclerView list = open();
        list.getChildAt(0).findViewById(R.id.ll_inbox_desc_container).performClick();
        idle();
        controller.recreate();
        activity = controller.get();
        idle();
        DialogFragment details = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(NUMBER, ((TextView) details.getDialog().findViewById(R.id.smsfromto)).getText().toString());
    }

    /**
     * Typing 200 'a' characters must show "106/1" even though no app holds the SMS role; the pause
     * and stop at the end must not fail in that state.
     */
    @Test
    public void conversationOpensCountsSegmentsAndStopsWithoutADefaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        open();
        ((EditText) activity.findViewById(R.id.et_reply_text)).setText(new String(new char[200]).replace('\0', 'a'));
        assertEquals("106/1", ((TextView) activity.findViewById(R.id.tv_message_length_count)).getText().toString());
        controller.pause().stop();
    }

    @Test
    public void replyGoesToOutboxAndSmsManagerAndSentReportMarksRowSent() {
        open();
        reply("Hello there");
        // Sending happens off the main thread, so the parameters are polled until they appear.
        Await.until(() -> smsManager().getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sent = smsManager().getLastSentMultipartTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals("Hello there", String.join("", sent.getParts()));
        assertEquals(1, count(Telephony.Sms.Outbox.CONTENT_URI, "body='Hello there'"));

        // The sent PendingIntent's saved intent is broadcast again with RESULT_OK, as the radio
        // would after sending, which moves the outbox row to Sent with error code 0.
        Intent report = shadowOf(sent.getSentIntents().get(0)).getSavedIntent();
        app.sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
        Await.until(() -> count(Telephony.Sms.Sent.CONTENT_URI, "body='Hello there' AND error_code=0") == 1);
    }

    @Test
    public void deliveryReportSetsRowStatus() {
        ContentValues v = new ContentValues();
        v.put("address", NUMBER);
        v.put("body", "Hello there");
        // The new row's id is used as the report's data URI; the receiver uses it to find the row
        // to update.
        String id = app.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, v).getLastPathSegment();
        // SMS-STATUS-REPORT: no SMSC, ref 1, recipient 5550123, two time stamps, status 0 (received).
        byte[] pdu = {0, 2, 1, 7, (byte) 0x81, 0x55, 0x05, 0x21, (byte) 0xF3,
                0x42, 0x10, 0x70, 0x21, 0, 0, 0, 0x42, 0x10, 0x70, 0x21, 0, 0, 0, 0};
        // Addressed straight to SmsDeliverReceiver, as a delivery PendingIntent would be, with the
        // raw PDU in 3GPP format.
        Intent report = new Intent("SMS_DELIVERED", Uri.parse(id)).setClassName(app, SmsDeliverReceiver.class.getName())
                .putExtra("pdu", pdu).putExtra("format", "3gpp");
        app.sendOrderedBroadcast(report, null, null, null, Activity.RESULT_OK, null, null);
        Await.until(() -> count(Telephony.Sms.CONTENT_URI, "_id=" + id + " AND status=" + Telephony.Sms.STATUS_COMPLETE) == 1);
    }

    /**
     * Turning outgoing message screening on is enough to block this number; no message reaches
     * SmsManager and nothing lands in the outbox.
     */
    @Test
    public void replyToBlockedRecipientShowsToastAndSendsNothing() {
        repository.setScreeningOutgoingMessages(true);
        open();
        reply("Hello there");
        idle();
        assertEquals(app.getString(R.string.outgoing_message_screening_toast), ShadowToast.getTextOfLatestToast());
        assertNull(smsManager().getLastSentMultipartTextMessageParams());
        assertEquals(0, count(Telephony.Sms.Outbox.CONTENT_URI, null));
    }

    /**
     * The report blacklists the sender and deletes the whole thread, which here is every SMS row.
     */
    @Test
    public void reportAsSpamBlackListsSenderAndDeletesThread() {
        open();
        shadowOf(activity).clickMenuItem(R.id.report_as_spam);
        Await.until(() -> repository.getBlacklistRepository().findByNumber(NUMBER) != null);
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, null));
    }

    /**
     * On a device without touch, menu actions apply to the focused row, so focus stands in for a
     * selection.
     */
    private View focus(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_conversation_container);
        row.requestFocus();
        return row;
    }

    /**
     * Backing out of the first delete dialog must drop that pending delete; confirming the second
     * one may then remove only the row focused at that time.
     */
    @Test
    @Config(qualifiers = "notouch")
    public void keyOnlyDeleteLeftWithBackIsNotDoneByTheNextDelete() {
        RecyclerView list = open();
        focus(list, 0);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();

        focus(list, 1);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> count(Telephony.Sms.CONTENT_URI, "body='second'") == 0);
        assertEquals(1, count(Telephony.Sms.CONTENT_URI, "body='first'"));
    }

    @Test
    @Config(qualifiers = "notouch")
    public void keyOnlyClearKeyDeletesCancelledLeaveNoSelectionBehind() {
        RecyclerView list = open();
        for (int i = 0; i < 2; i++) {
            // KEYCODE_CLEAR on a focused row asks to delete it. Each dialog is cancelled in turn.
            focus(list, i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CLEAR));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        focus(list, 0);
        idle();
        // Builds and prepares the options menu by hand, as a key-only device does on the menu key.
        // A visible Forward item with both messages still stored shows that no selection or
        // pending delete was left behind.
        Menu menu = new RoboMenu(activity); // the menu a key-only phone builds on the menu key
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.action_forward).isVisible());
        assertEquals(2, count(Telephony.Sms.CONTENT_URI, null));
    }

    @Test
    public void draftIsSavedOnLeavingAndRestoredOnOpening() {
        open();
        ((EditText) activity.findViewById(R.id.et_reply_text)).setText("unsent words");
        // Leaving the screen saves the unsent text as a draft, which is written off the main
        // thread.
        controller.pause().stop();
        Await.until(() -> count(Telephony.Sms.Draft.CONTENT_URI, "body='unsent words'") == 1);
        controller.destroy();
        // Reopening the same number restores the draft into the reply box.
        open();
        assertEquals("unsent words", ((EditText) activity.findViewById(R.id.et_reply_text)).getText().toString());
    }

    /**
     * After recreate the activity must hold only one conversation fragment, so a single back press
     * removes it.
     */
    @Test
    public void afterRotationOneBackLeavesTheConversation() {
        open();
        controller.recreate();
        activity = controller.get();
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ConversationFragment"));
    }

    @Test
    public void replyAfterReturningFromAnotherConversationGoesToThisSender() {
        inbox("5550999", "other", 3000);
        open();
        // The lifecycle calls are interleaved as when switching between two conversations: the
        // second is set up while the first is paused, and the first resumes before the second
        // stops. The reply must still go to NUMBER.
        controller.pause();
        ActivityController<SendSMSActivity> other = Robolectric.buildActivity(SendSMSActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550999"))).setup();
        controller.stop();
        other.pause();
        controller.restart().resume();
        other.stop();
        reply("Hello there");
        Await.until(() -> smsManager().getLastSentMultipartTextMessageParams() != null);
        assertEquals(NUMBER, smsManager().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    /**
     * Opened by an explicit intent with a "phone_no" extra and no stored messages, so there is no
     * list to wait for; the reply still goes to that number.
     */
    @Test
    public void senderWithoutMessagesOpensAConversationThatSends() {
        controller = Robolectric.buildActivity(SendSMSActivity.class,
                new Intent(app, SendSMSActivity.class).putExtra("phone_no", "5550999")).setup();
        activity = controller.get();
        reply("Hello there");
        Await.until(() -> smsManager().getLastSentMultipartTextMessageParams() != null);
        assertEquals("5550999", smsManager().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    @Config(qualifiers = "notouch")
    public void pasteOfALinkInsertsItsAddress() {
        // Paste is reached through the menu, as on a key-only device. A raw URI on the clipboard
        // must be inserted as its address text.
        open();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/menu")));
        shadowOf(activity).clickMenuItem(R.id.action_paste);
        assertEquals("https://example.com/menu", ((EditText) activity.findViewById(R.id.et_reply_text)).getText().toString());
    }
}
