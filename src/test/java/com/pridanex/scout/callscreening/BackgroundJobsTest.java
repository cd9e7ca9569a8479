/*
 * Drives the app the way the system would: a config broadcast, content provider calls under a
 * faked calling package, boot and package-replaced broadcasts, phone-state broadcasts and ordered
 * outgoing-call broadcasts. It then checks the results in the settings repository, the Room tables
 * and the system providers. Each test gets a fresh app from Host.start(), with another package set
 * as the default SMS app, and tearDown discards it with Host.newProcess(). Work done off the main
 * thread is awaited with Await.until, while work on the main thread is flushed by idling the
 * looper. The status reports that the config path sends are read back from Host.scout().received.
 */
package com.pridanex.scout.callscreening;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.provider.CallLog;
import android.provider.Telephony;

import com.pridanex.scout.callscreening.blacklist.BlackListContact;
import com.pridanex.scout.callscreening.blacklist.WhiteListRecord;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.repository.LocalRepository;
import com.pridanex.scout.callscreening.repository.MessageRepository;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;
import org.robolectric.shadows.ShadowToast;


import stubs.ContactsProviderStub;
import stubs.Host;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud configuration, the provider for trusted apps, boot, and call screening, each from where Android starts it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BackgroundJobsTest {
    private static final String PKG = "com.pridanex.scout.callscreening";
    /**
     * The default SMS package before a test, so taking over the SMS role shows up as a change and
     * the remembered previous default can be compared against it.
     */
    private static final String OTHER_SMS = "com.android.messaging";
    private static final String PROVIDER = "content://com.pridanex.scout.callscreening.provider/";
    /**
     * Android's org.json accepts single-quoted strings, so the fixture needs no escaping. Incoming
     * and outgoing calls and incoming messages are switched on with their lists, outgoing messages
     * are off, and 'multimediaMessage' is deliberately above the value the app keeps.
     */
    private static final String CONFIG = "{'incomingCalls':{'status':1,'restriction':'Block call black list',"
            + "'blacklist':'5551001,5551002','whitelist':''},"
            + "'outgoingCalls':{'status':1,'restriction':'Allow call white list','blacklist':'','whitelist':'5552001'},"
            + "'incomingMessages':{'status':1,'restriction':'Block message black list','blacklist':'5553001','whitelist':''},"
            + "'outgoingMessages':{'status':0,'restriction':'Allow message only to contacts','blacklist':'','whitelist':''},"
            + "'allowCarrierMessages':1,'vibrate':1,'groupNotificationMessages':0,'deleteOldMessages':1,"
            + "'textMessage':200,'multimediaMessage':9999}";

    private CallScreeningApp app;
    private MessageRepository settings;
    private LocalRepository db;

    @Before
    public void setUp() {
        // Set before the app starts, so the app sees another package as the current default when
        // it takes the role.
        ShadowSms.setDefaultSmsPackage(OTHER_SMS);
        app = Host.start();
        // The app's broadcasts in these tests are sent from inside the test process, which needs
        // this permission for the receivers that require it.
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        settings = app.getMessageRepository();
        db = LocalRepository.getInstance(app);
    }

    @After
    public void tearDown() {
        // The app keeps singletons; without a new process the next test would see this test's
        // repositories and database.
        Host.newProcess();
    }

    /**
     * Returns only after one status message has reached the stub, so every assertion after it sees
     * the config fully applied.
     */
    private void pushConfig(String json) {
        app.sendBroadcast(new Intent("com.pridanex.scout.callscreening.APP_CONFIG").putExtra("json", json));
        Await.until(() -> Host.scout().received.size() == 1);
    }

    /**
     * The report is a JSON object whose "data" array holds an entry for this package, and that
     * entry's own "data" is a JSON string holding the status.
     */
    private String lastStatus() throws Exception {
        String message = Host.scout().received.get(Host.scout().received.size() - 1);
        JSONObject entry = new JSONObject(message).getJSONArray("data").getJSONObject(0);
        assertEquals(PKG, entry.getString("pkg"));
        return new JSONObject(entry.getString("data")).getString("status");
    }

    private static BlackListContact black(String number) {
        // A call-blacklisted row; the four booleans are passed exactly as CallDetails takes them.
        return new BlackListContact(new CallDetails(number, "B", "NA", true, true, false, false));
    }

    /**
     * The contact inserted beforehand must vanish, so a pushed config replaces the stored lists
     * rather than merging with them.
     */
    @Test
    public void appConfigBroadcast_appliesSettings_takesSmsRole_reportsStatus() throws Exception {
        db.blackListContactDao().insert(black("5550000"));

        pushConfig(CONFIG);

        assertTrue(settings.isScreeningIncomingCalls());
        // The restriction texts map to rule numbers: 'Block call black list' becomes 2, 'Allow
        // call white list' becomes 3 for outgoing calls, and 'Block message black list' becomes 2.
        assertEquals(2, settings.getCallScreeningRule());
        assertEquals(3, settings.getOutgoingCallScreeningRule());
        assertEquals(2, settings.getMessageScreeningRule());
        assertNull(db.blackListContactDao().findByNumber("5550000"));
        assertEquals("B", db.blackListContactDao().findByNumber("5551002").getCallListed());
        assertEquals("B", db.blackListContactDao().findByNumber("5553001").getMessageListed());
        assertEquals("W", db.whiteListContactDao().findByNumber("5552001").getCallListed());
        assertFalse(settings.isGroupNotificationEnabled());
        assertEquals(200, settings.getMaxSmsMessagesPerThread());
        // The config asks for 9999 MMS per thread, but 1000 is stored, so the value is limited on
        // the way in.
        assertEquals(1000, settings.getServerMaxMmsMessagesPerThread());
        assertEquals(PKG, Telephony.Sms.getDefaultSmsPackage(app));
        // Taking the SMS role records the package that held it before.
        assertEquals(OTHER_SMS, settings.getDefaultMessagingApp());
        assertEquals("0", lastStatus());
    }

    /**
     * Truncated JSON still produces a report, with the same "0" status as a good config, and no
     * setting is switched on.
     */
    @Test
    public void appConfigBroadcast_badJson_reportsStatus0_changesNothing() throws Exception {
        pushConfig("{'incomingCalls':");

        assertEquals("0", lastStatus());
        assertFalse(settings.isScreeningIncomingCalls());
    }

    @Test
    public void appConfigBroadcast_numberOnCallAndMessageBlacklist_keepsBoth() throws Exception {
        // The replace hits only the incoming-message blacklist, since that is the one place CONFIG
        // has 'blacklist':'5553001', so 5551001 now appears on both the call and the message
        // blacklists.
        pushConfig(CONFIG.replace("'blacklist':'5553001'", "'blacklist':'5551001'"));

        // One row carries both flags, so merging the message list must not overwrite the call flag
        // already set for the same number.
        assertEquals("B", db.blackListContactDao().findByNumber("5551001").getCallListed());
        assertEquals("B", db.blackListContactDao().findByNumber("5551001").getMessageListed());
    }

    @Test
    public void appConfigBroadcast_listsInBothDirections_keepCallAndMessageNumbers() throws Exception {
        // Both directions share the same numbers here, so the test checks that the outgoing lists
        // neither duplicate nor erase the entries from the incoming lists.
        pushConfig("{'incomingCalls':{'status':1,'restriction':'Block call black list','blacklist':'5551001','whitelist':'5552001'},"
                + "'outgoingCalls':{'status':1,'restriction':'Block call black list','blacklist':'5551001','whitelist':'5552001'},"
                + "'incomingMessages':{'status':0,'restriction':'Block message black list','blacklist':'5553001','whitelist':'5554001'},"
                + "'outgoingMessages':{'status':0,'restriction':'Block message black list','blacklist':'5553001','whitelist':'5554001'},"
                + "'allowCarrierMessages':1,'vibrate':1,'groupNotificationMessages':0,'deleteOldMessages':1,"
                + "'textMessage':200,'multimediaMessage':9999}");

        assertEquals("B", db.blackListContactDao().findByNumber("5551001").getCallListed());
        assertEquals("B", db.blackListContactDao().findByNumber("5553001").getMessageListed());
        assertEquals("W", db.whiteListContactDao().findByNumber("5552001").getCallListed());
        assertEquals("W", db.whiteListContactDao().findByNumber("5554001").getMessageListed());
    }

    @Test
    public void appConfigBroadcast_noDefaultSmsApp_takesSmsRole_reportsStatus() throws Exception {
        // With no default at all, the app still takes the SMS role.
        ShadowSms.setDefaultSmsPackage(null);

        pushConfig(CONFIG);

        assertEquals(PKG, Telephony.Sms.getDefaultSmsPackage(app));
        assertEquals("0", lastStatus());
    }

    /** The calling uid holds pkg, signed with signer; this app is signed with "0a0b". */
    private void caller(String pkg, String signer) {
        // The app's own package info gets this signature so the provider can compare it with the
        // caller's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{new Signature(signer)};
        // Installing the caller's package lets the package manager answer signature lookups for
        // it.
        shadowOf(app.getPackageManager()).installPackage(info);
        // The provider resolves its caller through the calling uid, so mapping that uid to pkg
        // makes every following resolver call look as if it came from pkg.
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), pkg);
    }

    /**
     * Uses the trusted package name with the app's own signature, then runs through insert, query,
     * update and delete and finally the JSON settings channel.
     */
    @Test
    public void provider_trustedCaller_listsEditsAndSettings() throws Exception {
        caller("com.pridanex.scout", "0a0b");
        ContentValues row = new ContentValues();
        row.put("contact_number", "5554001");
        row.put("call_listed", "B");
        row.put("message_listed", "NA");
        // All four restriction-type columns must be present in the inserted row.
        for (String c : new String[]{"incoming_call", "outgoing_call", "incoming_message", "outgoing_message"}) {
            row.put(c + "_restriction_type", 1);
        }
        app.getContentResolver().insert(Uri.parse(PROVIDER + "insert_blacklist_contact"), row);
        // The list to read is chosen by the selection argument "B", not by a selection string.
        try (Cursor c = app.getContentResolver().query(Uri.parse(PROVIDER + "all_blacklist_call_contacts"), null, null, new String[]{"B"}, null)) {
            assertEquals(1, c.getCount());
        }
        row.put("call_listed", "W");
        app.getContentResolver().insert(Uri.parse(PROVIDER + "insert_whitelist_contact"), row);
        ContentValues update = new ContentValues();
        update.put("message_listed", "W");
        // The update returns the number of rows changed, so 1 means exactly the one whitelist row
        // matched.
        assertEquals(1, app.getContentResolver().update(Uri.parse(PROVIDER + "update_whitelist_contact"), update, "contact_number = ?", new String[]{"5554001"}));
        assertEquals("W", db.whiteListContactDao().findByNumber("5554001").getMessageListed());
        assertEquals(1, app.getContentResolver().delete(Uri.parse(PROVIDER + "delete_blacklist_contact"), "contact_number = ?", new String[]{"5554001"}));
        assertNull(db.blackListContactDao().findByNumber("5554001"));

        settings.setScreeningIncomingCalls(true);
        ContentValues json = new ContentValues();
        // An empty JSON string is sent through the settings channel; the test expects it to reset
        // the settings, so screening turns off and the lists are emptied.
        json.put("json_string", "");
        app.getContentResolver().insert(Uri.parse(PROVIDER + "insert_call_screening_json"), json);
        // The reset runs off the main thread; the whitelist row disappearing marks its end.
        Await.until(() -> db.whiteListContactDao().findByNumber("5554001") == null);
        assertFalse(settings.isScreeningIncomingCalls());
        // Querying the same URI returns the current settings as JSON in a json_string column, here
        // the defaults after the reset.
        try (Cursor c = app.getContentResolver().query(Uri.parse(PROVIDER + "insert_call_screening_json"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            JSONObject current = new JSONObject(c.getString(c.getColumnIndexOrThrow("json_string")));
            assertEquals(0, current.getJSONObject("incomingCalls").getInt("status"));
            assertEquals("Allow calls only to contacts", current.getJSONObject("incomingCalls").getString("restriction"));
        }
    }

    @Test
    public void provider_untrustedCaller_isRefused() {
        // The calling uid is mapped to an unrelated package.
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.example.other");
        db.blackListContactDao().insert(black("5554002"));

        // A refused caller gets null from query and insert and -1 from delete, and the stored row
        // stays as it was.
        assertNull(app.getContentResolver().query(Uri.parse(PROVIDER + "all_blacklist_contacts"), null, null, null, null));
        assertNull(app.getContentResolver().insert(Uri.parse(PROVIDER + "insert_blacklist_contact"), new ContentValues()));
        assertEquals(-1, app.getContentResolver().delete(Uri.parse(PROVIDER + "delete_blacklist_contact"), null, null));
        assertEquals("B", db.blackListContactDao().findByNumber("5554002").getCallListed());
    }

    @Test
    public void provider_trustedNameOtherSigner_isRefused() {
        // The right package name but a different signature must be refused just like an unknown
        // package.
        caller("com.pridanex.scout", "0c0d");
        db.blackListContactDao().insert(black("5554002"));

        assertNull(app.getContentResolver().query(Uri.parse(PROVIDER + "all_blacklist_contacts"), null, null, null, null));
        assertEquals(-1, app.getContentResolver().delete(Uri.parse(PROVIDER + "delete_blacklist_contact"), null, null));
        assertEquals("B", db.blackListContactDao().findByNumber("5554002").getCallListed());
    }

    @Test
    public void boot_takesDefaultSmsRole_keepsPreviousDefault() {
        // Incoming message screening is switched on before boot, so the boot receiver acts on it.
        settings.setScreeningIncomingMessages(true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver's work runs on the main thread, so idling the looper is enough here.
        shadowOf(getMainLooper()).idle();
        assertEquals(PKG, Telephony.Sms.getDefaultSmsPackage(app));
        assertEquals(OTHER_SMS, settings.getDefaultMessagingApp());

        // After an update the app is already the default: the previous default must stay.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(getMainLooper()).idle();
        assertEquals(PKG, Telephony.Sms.getDefaultSmsPackage(app));
        assertEquals(OTHER_SMS, settings.getDefaultMessagingApp());
    }

    private void phoneState(String state, String number) {
        // "state" and "incoming_number" are the extra keys of the platform phone-state broadcast.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("state", state).putExtra("incoming_number", number));
    }

    /**
     * Writes one call-log row for the number, as the phone would after a call, then counts the
     * rows for it: 0 means the app removed the entry, 1 means only the row just written is left.
     */
    private int callLogRows(String number) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number = ?", new String[]{number}, null)) {
            return c.getCount();
        }
    }

    /**
     * Rule 2 checks the blacklist: 5559999 rings without effect and keeps its log row, while
     * 5551001 is ended and leaves none.
     */
    @Test
    public void incomingCall_blockedPerRule_isEndedOrAnswered_andLeavesNoCallLog() {
        settings.setScreeningIncomingCalls(true);
        settings.setCallScreeningRule(2);
        db.blackListContactDao().insert(black("5551001"));

        phoneState("RINGING", "5559999");
        phoneState("RINGING", "5551001");
        // The end-call request comes from a background thread, so the count is polled rather than
        // checked right away.
        Await.until(() -> Host.spcc().endedCalls == 1);
        assertEquals(0, callLogRows("5551001"));
        assertEquals(1, callLogRows("5559999"));

        // Rule 1 (contacts only) with voicemail rule 2: answered, then ended when off hook.
        settings.setCallScreeningRule(1);
        settings.setVoiceMailScreeningRule(2);
        ContactsProviderStub.current().addContact("Ann", "5556001", null);
        phoneState("RINGING", "5556001");
        phoneState("RINGING", "5557001");
        Await.until(() -> Host.spcc().answeredCalls == 1);
        phoneState("OFFHOOK", "5557001");
        shadowOf(getMainLooper()).idle();
        // The count reaches 2 here: the earlier blacklisted call plus the answered call ended once
        // it went off hook.
        assertEquals(2, Host.spcc().endedCalls);
        assertEquals(0, callLogRows("5557001"));
    }

    /**
     * Sends the outgoing-call broadcast ordered with the number as its initial result data and
     * reads the data the final receiver sees. Null means a receiver cancelled the call; "unset"
     * would mean the final receiver never ran.
     */
    private String dial(String number) {
        String[] result = {"unset"};
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        shadowOf(getMainLooper()).idle();
        return result[0];
    }

    /**
     * Rule 3 lets only whitelisted numbers through and rule 2 stops blacklisted ones; each refusal
     * clears the result data and shows its own toast.
     */
    @Test
    public void outgoingCall_blockedPerRule_isCancelledWithToast() {
        settings.setScreeningOutgoingCalls(true);
        settings.setOutgoingCallRule(3);
        // A call-whitelisted row for 5552001; the booleans are passed exactly as CallDetails takes
        // them.
        db.whiteListContactDao().insert(new WhiteListRecord(new CallDetails("5552001", "W", "NA", false, true, false, false)));

        assertEquals("5552001", dial("5552001"));
        assertNull(dial("5550002"));
        assertEquals(app.getString(R.string.outgoing_call_screening_whitelist_toast), ShadowToast.getTextOfLatestToast());

        settings.setOutgoingCallRule(2);
        db.blackListContactDao().insert(black("5551001"));
        assertEquals("5550002", dial("5550002"));
        assertNull(dial("5551001"));
        assertEquals(app.getString(R.string.outgoing_call_screening_blacklist_toast), ShadowToast.getTextOfLatestToast());
    }
}
