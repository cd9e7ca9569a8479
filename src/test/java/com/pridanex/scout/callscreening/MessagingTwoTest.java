/*
 * Exercises SendSMSActivity and ComposeMessageActivity beyond the message list: compose and share,
 * group participants, message details, templates, contact info, search, emergency alerts and
 * about. Each test starts from Host.newProcess and Host.install with contact Ann at 5550001, a
 * ready SIM, this app as default SMS package and outgoing screening off. Incoming messages are
 * inserted straight into the SMS inbox, and sent ones are read back from the outbox. Screens are
 * reached through menu clicks and through intents captured by the activity shadow. Rows are
 * reached by laying the list out first, and background results are awaited with Await.until.
 */
package com.pridanex.scout.callscreening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridanex.scout.callscreening.model.MessageTemplate;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.view.ComposeMessageActivity;
import com.pridanex.scout.callscreening.view.SendSMSActivity;
import com.pridanex.scout.callscreening.view.TemplatePickerDialog;
import com.pridanex.scout.callscreening.view.adapter.TemplateListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.ContactsProviderStub;
import stubs.Host;

/** Compose, share, group participants, message details, templates, search and about. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTwoTest {
    private Application app;
    private MessageRepository repo;
    /**
     * Ann's contact id is used as the key of the picker result bundle and in the contact URI that
     * search opens.
     */
    private long annId;

    @Before
    public void setUp() {
        Host.newProcess();
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        annId = ContactsProviderStub.current().addContact("Ann", "5550001", null);
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        repo = ((CallScreeningApp) app).getMessageRepository();
        repo.setScreeningOutgoingMessages(false);
    }

    /**
     * Measures and lays out the list on each call, so the holder for position exists; otherwise
     * findViewHolderForAdapterPosition returns null.
     */
    private static View row(View root, int listId, int position) {
        RecyclerView rv = root.findViewById(listId);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Outbox rows with exactly this body, ordered by _id so the list follows the order they were
     * written.
     */
    private List<String> smsAddresses(String body) {
        List<String> addresses = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/outbox"), null,
                "body=?", new String[]{body}, "_id")) {
            while (c.moveToNext()) addresses.add(c.getString(c.getColumnIndexOrThrow("address")));
        }
        return addresses;
    }

    /**
     * Inserted with only address and body.
     */
    private void receiveSms(String address, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    private SendSMSActivity openMessages(Intent intent) throws InterruptedException {
        SendSMSActivity activity = Robolectric.buildActivity(SendSMSActivity.class, intent).setup().get();
        Await.until(() -> true);
        return activity;
    }

    /** Opens the thread of address as the notification tap does. */
    private SendSMSActivity openConversation(String address) throws InterruptedException {
        // One message makes the conversation list hold exactly one item, which is what the wait
        // below checks.
        receiveSms(address, "Meeting at five");
        SendSMSActivity activity = openMessages(new Intent(app, SendSMSActivity.class).putExtra("phone_no", address));
        // The conversation list may not exist yet, so it is checked for null before its adapter is
        // read.
        Await.until(() -> activity.findViewById(R.id.rv_conversation_list) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_conversation_list)).getAdapter().getItemCount() == 1);
        return activity;
    }

    @Test
    public void composeSendsToTypedAndPickedRecipients() throws InterruptedException {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class).setup().get();
        EditText to = activity.findViewById(R.id.et_recipients);
        // The trailing comma marks the typed number as a finished recipient; the field keeps a
        // comma after every recipient.
        to.setText("5550002,");
        // A touch ending at the field's right edge starts the contact picker, as the next line
        // checks.
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to.getRight(), 1, 0));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.contacts.action.MULTI_PICK", pick.getAction());
        Bundle picked = new Bundle();
        // The key is the contact id as a string and the value is name then number; the number is
        // appended as "5550001,".
        picked.putStringArray(String.valueOf(annId), new String[]{"Ann", "5550001"});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", picked));
        Await.until(() -> to.getText().toString().equals("5550002,5550001,"));

        ((EditText) activity.findViewById(R.id.et_compose_text)).setText("Lunch?");
        shadowOf(activity).clickMenuItem(R.id.send);
        Await.until(() -> smsAddresses("Lunch?").size() == 2);
        // One outbox row per recipient, in recipient order.
        assertEquals(List.of("5550002", "5550001"), smsAddresses("Lunch?"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedTextOpensComposeWithBodyAndLeavingAsksToDiscard() throws InterruptedException {
        // An ACTION_SEND of plain text is forwarded to ComposeMessageActivity, and the text goes
        // along as the body.
        SendSMSActivity share = openMessages(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this"));
        Intent compose = shadowOf(share).getNextStartedActivity();
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class, compose).setup().get();
        assertEquals("Look at this", text(activity.getWindow().getDecorView(), R.id.et_compose_text));

        // Leaving with text unsent asks to discard it, and confirming finishes the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.discard_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedTextFileWithoutTextOpensCompose() throws InterruptedException {
        // A shared text file with only EXTRA_STREAM and no EXTRA_TEXT still opens compose.
        SendSMSActivity share = openMessages(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://files/notes.txt")));
        assertEquals(ComposeMessageActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupParticipantsListsEachSender() throws InterruptedException {
        // A comma-joined address opens a group thread: Ann is listed by name and 5550002 by
        // number, in address order.
        SendSMSActivity activity = openConversation("5550001,5550002");
        shadowOf(activity).clickMenuItem(R.id.action_group_participants);
        Await.until(() -> activity.findViewById(R.id.group_participants_list) != null);
        View root = activity.getWindow().getDecorView();
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.group_participants_list)).getAdapter().getItemCount());
        assertEquals("Ann", text(row(root, R.id.group_participants_list, 0), R.id.tv_contact_name));
        assertEquals("5550002", text(row(root, R.id.group_participants_list, 1), R.id.tv_contact_name));
    }

    @Test
    public void messageDetailsShowSenderAndType() throws InterruptedException {
        SendSMSActivity activity = openConversation("5550002");
        // Tapping the message description opens the details dialog fragment under tag "dialog".
        row(activity.getWindow().getDecorView(), R.id.rv_conversation_list, 0)
                .findViewById(R.id.ll_inbox_desc_container).performClick();
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View details = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        assertEquals("5550002", text(details, R.id.smsfromto));
        assertEquals(activity.getString(R.string.message_type), text(details, R.id.sms_type));
        // For a received message the label is the from string followed by " : ".
        assertEquals(activity.getString(R.string.from) + " : ", text(details, R.id.lblsmsfromto));
    }

    @Test
    public void templatePickedIsAppendedAndNoTemplatesToasts() throws InterruptedException {
        SendSMSActivity activity = openConversation("5550002");
        List<MessageTemplate> templates = new ArrayList<>();
        // Keeps templates equal to the latest list, and waits for all nine seeded templates.
        repo.getTemplateLiveData().observeForever(list -> { templates.clear(); templates.addAll(list); });
        Await.until(() -> templates.size() == 9);
        shadowOf(activity).clickMenuItem(R.id.pre_message_template);
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(picker instanceof TemplatePickerDialog);
        View pickerView = picker.getDialog().getWindow().getDecorView();
        Await.until(() -> ((RecyclerView) pickerView.findViewById(R.id.rv_templates)).getAdapter().getItemCount() > 0);
        String first = text(row(pickerView, R.id.rv_templates, 0), R.id.text_view_template);
        row(pickerView, R.id.rv_templates, 0).findViewById(R.id.text_view_template).performClick();
        // The chosen template is appended to the reply box, so only the end of the text is
        // compared.
        Await.until(() -> text(activity.getWindow().getDecorView(), R.id.et_reply_text).endsWith(first));

        // Iterates over a copy because the observer above clears and refills templates.
        for (MessageTemplate t : new ArrayList<>(templates)) repo.scheduleTemplateDeletion(t);
        Fragment conversation = activity.getSupportFragmentManager().findFragmentById(R.id.fl_message_view_container);
        // The conversation fragment's own adapter, read by reflection, must be empty before the
        // menu is used again.
        TemplateListAdapter own = ReflectionHelpers.getField(conversation, "preMessageAdapter");
        Await.until(() -> own.getTemplates().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.pre_message_template);
        // With no templates the menu shows a toast instead of the picker.
        assertEquals(activity.getString(R.string.no_template_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactInfoPickedIsAppendedToReply() throws InterruptedException {
        SendSMSActivity activity = openConversation("5550002");
        EditText reply = activity.findViewById(R.id.et_reply_text);
        reply.setText("Call");
        shadowOf(activity).clickMenuItem(R.id.insert_contact_info);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.contacts.action.MULTI_PICK", pick.getAction());
        // The info extra is appended to the existing text after a space: "Call" becomes "Call Ann
        // 5550001".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("info", "Ann 5550001"));
        assertEquals("Call Ann 5550001", reply.getText().toString());
    }

    /** Types the query into the search screen opened from the menu; returns the window's views. */
    private static View search(SendSMSActivity activity, String query) {
        // Opens search from the menu, waits for its field, then types the query.
        shadowOf(activity).clickMenuItem(R.id.search);
        Await.until(() -> activity.findViewById(R.id.et_search) != null);
        ((EditText) activity.findViewById(R.id.et_search)).setText(query);
        return activity.getWindow().getDecorView();
    }

    @Test
    public void searchFindsMessageAndContact() throws InterruptedException {
        receiveSms("5550002", "Hi Ann, lunch?");
        SendSMSActivity activity = openMessages(new Intent(app, SendSMSActivity.class));
        // "Ann" matches the body "Hi Ann, lunch?" and the contact Ann.
        View root = search(activity, "Ann");
        Await.until(() -> ((RecyclerView) root.findViewById(R.id.rv_search_messages)).getAdapter().getItemCount() == 1
                && ((RecyclerView) root.findViewById(R.id.rv_search_contacts)).getAdapter().getItemCount() == 1);
        assertEquals("Hi Ann, lunch?", text(row(root, R.id.rv_search_messages, 0), R.id.tv_sms_body));
        View contact = row(root, R.id.rv_search_contacts, 0);
        assertEquals("Ann", text(contact, R.id.tv_sms_from));

        // Tapping the contact opens the contacts URI with Ann's id.
        contact.findViewById(R.id.ll_listitem_container).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(annId)), open.getData());
    }

    @Test
    public void tappingTwoFoundThreadsAtOnceOpensTheFirst() throws InterruptedException {
        receiveSms("5550002", "Hi Ann, lunch?");
        receiveSms("5550003", "Ann, call me");
        SendSMSActivity activity = openMessages(new Intent(app, SendSMSActivity.class));
        View root = search(activity, "Ann");
        Await.until(() -> ((RecyclerView) root.findViewById(R.id.rv_search_messages)).getAdapter().getItemCount() == 2);
        View first = row(root, R.id.rv_search_messages, 0).findViewById(R.id.ll_listitem_container);
        View second = row(root, R.id.rv_search_messages, 1).findViewById(R.id.ll_listitem_container);
        String body = text(first, R.id.tv_sms_body);

        // Both clicks happen before the looper idles, so only one conversation may open, and it
        // must be the one for the first row.
        first.performClick();
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment opened = activity.getSupportFragmentManager().findFragmentByTag("ConversationFragment");
        // Which thread is in row 0 is not fixed here, so the expected number follows that row's
        // body.
        assertEquals(body.startsWith("Hi") ? "5550002" : "5550003", opened.getArguments().getString("sender_number"));
    }

    @Test
    public void emergencyAlertsOpensCellBroadcastList() throws InterruptedException {
        SendSMSActivity activity = openMessages(new Intent(app, SendSMSActivity.class));
        // The emergency alert item starts the cell broadcast list activity by class name.
        shadowOf(activity).clickMenuItem(R.id.emergency_alert);
        assertEquals("com.android.cellbroadcastreceiver.CellBroadcastListActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameAndVersion() throws InterruptedException {
        SendSMSActivity activity = openMessages(new Intent(app, SendSMSActivity.class));
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // The about fragment is tagged "Z" and shows the app name and "Version 1.0".
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("Z") != null);
        View about = activity.getSupportFragmentManager().findFragmentByTag("Z").getView();
        assertEquals(activity.getString(R.string.app_name), text(about, R.id.tv_app_name));
        assertEquals("Version 1.0", text(about, R.id.tv_app_version));
    }
}
