/*
 * Reads and writes the device SMS store, contacts and call log, keeps screening settings in a
 * PreferenceStore, and passes list and template edits to the DAOs that LocalRepository exposes.
 * One shared instance comes from getInstance, which also fills the static TelephonyManager and
 * SubscriptionManager that the SIM methods need, so getInstance must run before those methods.
 * Conversation lists come from the provider's latest-message-per-thread query, and addresses are
 * turned into names and photo URIs through the static contactCache. Outgoing messages are written
 * to the outbox, split into parts and sent with sent and delivered broadcasts. Database and
 * provider writes are handed to AsyncTask subclasses, some of which get their payload inside a
 * bare MessageRepository wrapper.
 */
package com.pridanex.scout.callscreening.repository;

import android.app.PendingIntent;
import android.arch.lifecycle.LiveData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDao;
import com.pridanex.scout.callscreening.blacklist.PreSetMessageTemplate;
import com.pridanex.scout.callscreening.blacklist.BlackListContact;
import com.pridanex.scout.callscreening.blacklist.BlackListContactDao;
import com.pridanex.scout.callscreening.blacklist.WhiteListRecord;
import com.pridanex.scout.callscreening.blacklist.CallScreeningJsonDao;
import com.pridanex.scout.callscreening.blacklist.ContactMatcher;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.model.StorageUsage;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.model.CallerId;
import com.pridanex.scout.callscreening.model.ContactDetails;
import com.pridanex.scout.callscreening.model.ConversationEntry;
import com.pridanex.scout.callscreening.model.MessageTemplate;
import com.pridanex.scout.callscreening.receiver.SmsDeliverReceiver;
import com.pridanex.scout.callscreening.receiver.SmsSentReceiver;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Full instances hold the context, service client, DAOs and preferences. Wrapper instances built
 * by the single-argument constructors carry only pendingEntry or pendingTemplate into the
 * background tasks.
 */
public class MessageRepository {
    /**
     * Tag for the debug and error logs written by sendSms and storeIncomingMessage.
     */
    private static final String LOG_TAG = "b";
    /**
     * Shared instance created on the first getInstance call and returned by every later one.
     */
    private static MessageRepository instance;
    /**
     * Filled by getInstance on first use and read by getSimState, so it is null until getInstance
     * has run.
     */
    private static TelephonyManager telephonyManager;
    Context context;
    private LocalRepository localRepository;
    private ScoutServiceClient scoutServiceClient;
    private PreferenceStore preferences;
    /**
     * Set only on wrappers made by the template scheduling methods, and read by the template
     * tasks.
     */
    private MessageTemplate pendingTemplate;
    /**
     * Filled by getInstance and used by hasMultipleSims and getSimSlotForSubscription to list the
     * active subscriptions.
     */
    private static SubscriptionManager subscriptionManager;
    /**
     * Keyed by the raw address string as it appears in a comma-separated list, and shared by every
     * instance. getContactDisplayNames and getContactPhotoUris add entries on a miss, and only
     * refreshCanonicalAddresses empties it, so a contact edited later keeps its old name until
     * that refresh.
     */
    private static HashMap<String, CallerId> contactCache = new HashMap<>();
    /**
     * Thread ids already turned into a conversation. loadThreads clears it, while loadThreadsPaged
     * only adds to it, so each page skips threads that earlier calls have already returned.
     */
    private ArrayList<String> seenThreads = new ArrayList<>();
    /**
     * Thread ids whose newest date matched a single row. Later passes skip the extra
     * duplicate-date query for them. Nothing in this class removes entries, so a thread stays here
     * even after it later gets tied rows.
     */
    private ArrayList<String> skippedThreads = new ArrayList<>();
    /**
     * Set only on wrappers made by the entry scheduling methods, and read by the list tasks as the
     * number to act on.
     */
    private CallDetails pendingEntry;

    /**
     * Only getInstance builds a full instance. Its parameter order differs from getInstance, which
     * passes localRepository before scoutServiceClient.
     */
    private MessageRepository(Context context, ScoutServiceClient scoutServiceClient,
                              LocalRepository localRepository, PreferenceStore preferences) {
        this.context = context;
        this.scoutServiceClient = scoutServiceClient;
        this.localRepository = localRepository;
        this.preferences = preferences;
    }

    /**
     * These constructors only wrap one entry or template so it can be passed as an AsyncTask
     * parameter. Context, preferences and repositories stay null in such objects.
     */
    private MessageRepository(CallDetails entry) {
        this.pendingEntry = entry;
    }

    private MessageRepository(MessageTemplate template) {
        this.pendingTemplate = template;
    }

    /**
     * Looks the number up through the PhoneLookup filter URI and returns the first matching
     * contact's _ID. It returns -1 when the query gives no row or a null cursor. The
     * try-with-resources block closes the cursor and skips the close on null.
     */
    public static int findContactId(Context context, String number) {
        int contactId = -1;
        String[] projection = {ContactsContract.PhoneLookup._ID};
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getInt(0);
            }
        }
        return contactId;
    }

    /**
     * The arguments of the first call build the instance, and later calls ignore them. Each call
     * still fills the static managers if they are null, so the instance's SIM methods work after
     * any getInstance call.
     */
    public static MessageRepository getInstance(Context context, LocalRepository localRepository, ScoutServiceClient scoutServiceClient, PreferenceStore preferences) {
        if (instance == null) {
            instance = new MessageRepository(context, scoutServiceClient, localRepository, preferences);
        }

        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (subscriptionManager == null) {
            subscriptionManager = SubscriptionManager.from(context);
        }

        return instance;
    }

    /**
     * Returns true when PhoneLookup finds no contact row for the number, and false when at least
     * one row exists. The projected columns are never read, since only whether a first row exists
     * matters. The default outgoing-message rule of shouldBlockOutgoingMessage uses this to block
     * numbers that are not in contacts.
     */
    public static boolean isUnknownContact(Context context, String number) {
        boolean exists = false;
        String[] projection = {
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        }
        return !exists;
    }

    /**
     * Keeps at most one draft per thread. An empty body deletes any drafts. With a body, exactly
     * one existing draft is updated in place. Two or more are all deleted and replaced by one new
     * row, and none means a new insert. For example, three drafts and body "hi" leave a single
     * draft with "hi".
     */
    private void saveDraft(String threadId, String recipients, String body) {
        int draftCount = countDrafts(threadId);
        if (body.equalsIgnoreCase("")) {
            if (draftCount > 0) {
                deleteDrafts(threadId);
            }
        } else {
            if (draftCount == 1) {
                updateDraft(threadId, recipients, body);
            } else if (draftCount > 1) {
                deleteDrafts(threadId);
                insertDraft(threadId, recipients, body);
            } else {
                insertDraft(threadId, recipients, body);
            }
        }
    }

    /**
     * The uri string is the message row's _id. It is set as the data of both intents so the
     * receivers can tell which row a broadcast belongs to. The data also keeps PendingIntents for
     * different rows apart even though they share request code 0, while FLAG_UPDATE_CURRENT
     * refreshes one that already exists for the same row.
     */
    private void sendSms(String uri, String address, String body) {
        Intent sentIntent = new Intent("SMS_SENT");
        sentIntent.setData(Uri.parse(uri));
        sentIntent.setClassName(context.getPackageName(), SmsSentReceiver.class.getName());

        Intent deliveredIntent = new Intent("SMS_DELIVERED");
        deliveredIntent.setData(Uri.parse(uri));
        deliveredIntent.setClassName(context.getPackageName(), SmsDeliverReceiver.class.getName());

        // Sends through the default SMS subscription, whatever SUBSCRIPTION_ID the outbox row
        // stores.
        SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());

        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<>();

        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // divideMessage splits a long body into carrier-sized parts. The sent and delivered lists
        // below must hold one intent per part for sendMultipartTextMessage.
        ArrayList<String> messageParts = smsManager.divideMessage(body);

        try {

            // The same two PendingIntents fill every slot, so a three-part message gives up to
            // three sent and three delivered broadcasts, all with the same row data.
            for (int j = 0; j < messageParts.size(); j++) {
                sentPendingIntents.add(j, sentPI);
                deliveredPendingIntents.add(j, deliveredPI);
            }

            smsManager.sendMultipartTextMessage(address, null, messageParts, sentPendingIntents, deliveredPendingIntents);
            // The return skips the failure log and mark. Both exception paths fall through to
            // them, and only the general one prints a stack trace.
            return;
        } catch (IllegalArgumentException e) {
            // Falls through to the failure log below
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. The row named by uri is then marked sent with error
        // code -1 so the conversation view can show the failure.
        Log.d(LOG_TAG, "SMS sending failed...");
        updateSmsErrorCode(uri, -1);
    }

    /**
     * Reads the key that setServerVibration writes, defaulting to false.
     */
    public boolean isServerVibration() {
        return preferences.getBoolean("server_vibration", false);
    }

    /**
     * Defaults to rule 1 until setVoiceMailScreeningRule stores another value.
     */
    public int getVoiceMailScreeningRule() {
        return preferences.getInt("voice_mail_screening_rule", 1);
    }

    public ScoutServiceClient getScoutServiceClient() {
        return scoutServiceClient;
    }

    /**
     * Needs the static telephonyManager, which getInstance fills.
     */
    public int getSimState() {
        return telephonyManager.getSimState();
    }

    /**
     * Called by saveDraft only when countDrafts found exactly one draft, so the first row of the
     * Draft query is that draft. Refreshing DATE makes the saved draft the newest one, which
     * getDraftBody reads by date order.
     */
    private void updateDraft(String threadId, String recipients, String body) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String query = "thread_id=?";
        String[] constraints = {threadId};

        Cursor cursor = contentResolver.query(Telephony.Sms.Draft.CONTENT_URI, null, query, constraints, null);
        cursor.moveToFirst();
        // Telephony.BaseMmsColumns._ID is the column name "_id", the same key used by the update
        // below.
        String primaryKey = cursor.getString(cursor.getColumnIndex(Telephony.BaseMmsColumns._ID));

        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, Long.valueOf(System.currentTimeMillis()));

        contentResolver.update(Telephony.Sms.Draft.CONTENT_URI, values, "_id=?", new String[]{primaryKey});
        cursor.close();
    }

    /**
     * Returns false without any query when outgoing screening is off. Otherwise the stored rule
     * picks the check: 2 blocks listed blacklist numbers, 3 blocks numbers not on the whitelist,
     * and any other value blocks numbers missing from contacts. Each block also shows a toast. The
     * DAO lookups use the normalized number, while matches compare against the digits-only form.
     */
    public boolean shouldBlockOutgoingMessage(Context context, String destination) {
        boolean shouldBlock = false;
        String normalizedDestination = CallScreeningUtils.normalizeNumber(destination);
        // Keeps digits only, so "+1 (555) 010-2000" becomes "15550102000" for the substring checks
        // below.
        String uniformNumber = destination.replaceAll("[^0-9]", "");
        String toastMessage = "";

        if (isScreeningOutgoingMessages()) {
            Cursor cursor;

            switch (getOutgoingMessageScreeningRule()) {
                case 2:
                    // Blacklist
                    CallScreeningUtils.logQuery(getBlacklistRepository().findByNumber(normalizedDestination));

                    cursor = getBlacklistRepository().queryByNumberOutgoingMessage(normalizedDestination, "B", true);

                    // Blocks on the first listed number contained in the destination digits, then
                    // stops scanning.
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            String number = cursor.getString(cursor.getColumnIndex("contact_number"));

                            // Drops one leading zero so a stored national form matches the
                            // digits-only destination. For example, "05550102000" becomes
                            // "5550102000", which indexOf finds inside "15550102000".
                            if (String.valueOf(number.charAt(0)).equals("0")) {
                                number = number.substring(1);
                            }

                            if (uniformNumber.indexOf(number) != -1) {
                                toastMessage = context.getString(R.string.outgoing_message_screening_blacklist_toast);
                                CallScreeningUtils.showToast(context, toastMessage);
                                shouldBlock = true;
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                    break;
                case 3:
                    // Whitelist
                    CallScreeningUtils.logQuery(getWhitelistRepository().findByNumber(normalizedDestination));

                    cursor = getWhitelistRepository().queryByNumberOutgoingMessage(normalizedDestination, "W", true);

                    // An empty whitelist result blocks at once. Otherwise every returned number
                    // must appear in the destination digits, and the first one that does not
                    // blocks the message.
                    if (cursor.getCount() <= 0) {
                        toastMessage = context.getString(R.string.outgoing_message_screening_whitelist_toast);
                        CallScreeningUtils.showToast(context, toastMessage);
                        shouldBlock = true;
                    } else if (cursor.moveToFirst()) {
                        do {
                            String number = cursor.getString(cursor.getColumnIndex("contact_number"));

                            if (String.valueOf(number.charAt(0)).equals("0")) {
                                number = number.substring(1);
                            }

                            if (uniformNumber.indexOf(number) == -1) {
                                toastMessage = context.getString(R.string.outgoing_message_screening_whitelist_toast);
                                CallScreeningUtils.showToast(context, toastMessage);
                                shouldBlock = true;
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                    break;
                default:
                    // Only numbers saved in contacts are allowed
                    shouldBlock = isUnknownContact(context, uniformNumber);

                    if (shouldBlock) {
                        toastMessage = context.getString(R.string.outgoing_message_screening_toast);
                        CallScreeningUtils.showToast(context, toastMessage);
                    }
                    return shouldBlock;
            }

            // Only rules 2 and 3 reach this point, and both assigned the cursor.
            cursor.close();
        }

        return shouldBlock;
    }

    /**
     * Deletes through the main SMS URI, filtered on the thread and the draft message type, so
     * every draft of the thread goes at once.
     */
    private void deleteDrafts(String threadId) {
        String where = Telephony.TextBasedSmsColumns.THREAD_ID + "=? AND type=?";
        String[] constraints = {threadId, String.valueOf(Telephony.TextBasedSmsColumns.MESSAGE_TYPE_DRAFT)};
        context.getContentResolver().delete(Telephony.Sms.CONTENT_URI, where, constraints);
    }

    /**
     * The sort order does not change the count. Only the number of draft rows in the thread is
     * returned.
     */
    private int countDrafts(String threadId) {
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.Draft.CONTENT_URI, null, "thread_id=?",
                new String[]{threadId}, "date");
        int draftCount = cursor.getCount();
        cursor.close();
        return draftCount;
    }

    /**
     * Falls back to the shared default constant until setMaxSmsMessagesPerThread stores a value.
     */
    public int getMaxSmsMessagesPerThread() {
        return preferences.getInt("MaxSmsMessagesPerThread", CallScreeningConstants.DEFAULT_MAX_SMS_PER_THREAD);
    }

    /**
     * Writes the row before sending. DATE_SENT starts at 0 and SEEN and READ at 1, since the user
     * wrote it. Returns the inserted row's URI as text. QueueOutgoingSmsTask takes its last path
     * segment as the _id that sendSms and updateSmsErrorCode use.
     */
    public String insertOutboxMessage(String recipients, String threadId, String body, long timestamp, int subscriptionId) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, recipients);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.THREAD_ID, threadId);
        values.put(Telephony.Sms.DATE_SENT, Integer.valueOf(0));
        values.put(Telephony.Sms.DATE, Long.valueOf(timestamp));
        values.put(Telephony.Sms.SEEN, Integer.valueOf(1));
        values.put(Telephony.Sms.READ, Integer.valueOf(1));
        values.put(Telephony.Sms.SUBSCRIPTION_ID, String.valueOf(subscriptionId));

        return this.context.getContentResolver().insert(Telephony.Sms.Outbox.CONTENT_URI, values).toString();
    }

    /**
     * Column 0 is DISPLAY_NAME, and PHOTO_URI is fetched by name. The caller must close the
     * returned cursor.
     */
    private Cursor queryContactInfo(String number) {
        String[] projection = {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI
        };
        Uri contactsUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return this.context.getContentResolver().query(contactsUri, projection, null, null, null);
    }

    /**
     * Defaults to an empty value until setDefaultMessagingApp stores one.
     */
    public String getDefaultMessagingApp() {
        return preferences.getString("default_messaging_app", "");
    }

    /**
     * Returns a 1-based slot number. With one SIM, none, or no matching subscription the result
     * stays 1. For example, subscription "3" found in slot index 1 returns 2. Slot indexes other
     * than 0 and 1 leave the current value. subscriptionId must parse as an integer when more than
     * one subscription is active.
     */
    public int getSimSlotForSubscription(String subscriptionId) {
        int slotIndex = 1;
        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();

        if (subscriptions != null && subscriptions.size() > 1) {
            for (SubscriptionInfo info : subscriptions) {
                if (info.getSubscriptionId() == Integer.parseInt(subscriptionId)) {
                    if (info.getSimSlotIndex() == 0)
                        slotIndex = 1;
                    else if (info.getSimSlotIndex() == 1)
                        slotIndex = 2;
                }
            }
        }

        return slotIndex;
    }

    /**
     * The selection keeps each thread's newest message. Two messages of one thread with the same
     * newest date both pass, so the list below removes duplicate thread ids. The result is the
     * number of distinct threads, not rows.
     */
    public int countThreads() {
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://sms/"),
                null,
                "_id IN (select t._id from sms t inner join (select thread_id,max(date) as MaxDate from sms group by thread_id) tm on t.thread_id= tm.thread_id and t.date = tm.MaxDate)"
                ,
                null, null);

        List<String> uniqueThreads = new ArrayList<>();

        // Walks from the last row backward. The order does not change the count.
        if (cursor.getCount() > 0 && cursor.moveToLast()) {
            int iThreadId = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID);

            do {
                String threadId = cursor.getString(iThreadId);

                if (uniqueThreads.contains(threadId)) {
                    // Already counted; the loop condition steps to the previous row.
                } else {
                    uniqueThreads.add(threadId);
                }
            } while (cursor.moveToPrevious());
        }

        if (cursor != null) {
            cursor.close();
        }

        return uniqueThreads.size();
    }

    public boolean isScreeningOutgoingCalls() {
        return preferences.getBoolean("is_screening_outgoing_calls", false);
    }

    public boolean isScreeningOutgoingMessages() {
        return preferences.getBoolean("is_screening_outgoing_messages", false);
    }

    public boolean isPrefAutoDeleteEnabled() {
        return preferences.getBoolean("pref_key_auto_delete", true);
    }

    /**
     * Passes the URI, where clause and arguments straight to the content resolver.
     */
    public void delete(Uri uri, String where, String[] selectionArgs) {
        context.getContentResolver().delete(uri, where, selectionArgs);
    }

    /**
     * Defaults to rule 1 until setCallScreeningRule stores another value.
     */
    public int getCallScreeningRule() {
        return preferences.getInt("call_screening_rule", 1);
    }

    public void setCallScreeningRule(int rule) {
        preferences.putInt("call_screening_rule", rule);
    }

    public boolean isScreeningIncomingMessages() {
        return preferences.getBoolean("is_screening_incoming_messages", false);
    }

    /**
     * Returns null for a null or zero-length string and the input otherwise. The method
     * synchronizes on the repository instance.
     */
    public synchronized String nullIfEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        return string;
    }

    /**
     * Counts active subscriptions and treats a null list as a single SIM.
     */
    public boolean hasMultipleSims() {
        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();

        return subscriptions != null && subscriptions.size() > 1;
    }

    /**
     * Returns the blacklist DAO that shouldBlockOutgoingMessage and the list tasks use.
     */
    public BlackListContactDao getBlacklistRepository() {
        return localRepository.blackListContactDao();
    }

    /**
     * Defaults to 1, which shouldBlockOutgoingMessage handles in its contacts-only branch.
     */
    public int getOutgoingMessageScreeningRule() {
        return preferences.getInt("outgoing_message_screening_rule", 1);
    }

    /**
     * Returns every non-draft message of the thread. No sort order is given, so the list is in the
     * reverse of the provider's default order. Each ConversationEntry takes its fields as strings
     * in this order: id, body, thread, type, date, subscription, error code, status, address and
     * sent date.
     */
    public List<ConversationEntry> loadMessagesForThread(String threadId) {
        ArrayList<ConversationEntry> entries = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uri.parse("content://sms/"), null, Telephony.Sms.THREAD_ID + "=? AND " +
                Telephony.Sms.TYPE + "!=?", new String[]{threadId, String.valueOf(Telephony.TextBasedSmsColumns.MESSAGE_TYPE_DRAFT)}, null);

        if (cursor.getCount() > 0 && cursor.moveToLast()) {
            do {
                int idColumnIndex = cursor.getColumnIndex(Telephony.Sms._ID);
                int bodyColumnIndex = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
                int threadIdColumnIndex = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID);
                int typeColumnIndex = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE);
                int dateColumnIndex = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE);
                int subscriptionIdColumnIndex = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.SUBSCRIPTION_ID);
                String status = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.STATUS));
                String primaryKey = cursor.getString(idColumnIndex);
                String text = cursor.getString(bodyColumnIndex);
                String threadIdValue = cursor.getString(threadIdColumnIndex);
                String type = cursor.getString(typeColumnIndex);
                String date = cursor.getString(dateColumnIndex);
                String subscriptionId = cursor.getString(subscriptionIdColumnIndex);
                String errorCode = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.ERROR_CODE));
                String address = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
                String dateSent = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE_SENT));
                entries.add(new ConversationEntry(primaryKey, text, threadIdValue, type, date, subscriptionId, errorCode, status, address, dateSent));
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return entries;
    }

    /**
     * Runs BlockedNumberImporter on a new named thread instead of an AsyncTask, passing this
     * repository to it.
     */
    public void startBlockedProviderUpdate() {
        new Thread(new BlockedNumberImporter(this), "updateFromBlockedNumberProvider").start();
    }

    public void setPrefAutoDelete(boolean value) {
        preferences.putBoolean("pref_key_auto_delete", value);
    }

    /**
     * In the phone data table, data1 holds the number, so the query term is matched as a substring
     * of either the number or the display name. For example, "55" matches "5550102" and names that
     * contain "55". The caller must close the cursor.
     */
    public Cursor queryContactsByNameOrNumber(String query) {
        String selection = "data1 LIKE ? OR display_name LIKE ?";
        String likePattern = "%" + query + "%";
        String[] selectionArgs = new String[]{likePattern, likePattern};
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection,
                selectionArgs, null);
    }

    public void setOutgoingMessageRule(int value) {
        preferences.putInt("outgoing_message_screening_rule", value);
    }

    public void setDefaultMessagingApp(String value) {
        preferences.putString("default_messaging_app", value);
    }

    /**
     * Rebuilds the cache from the canonical address table, reading the address from column 1.
     * After the clear, getContactDisplayNames misses and caches the address. getContactPhotoUris
     * then hits that new entry, and the put writes an equal CallerId over it.
     */
    public void refreshCanonicalAddresses() {
        contactCache.clear();
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String address = cursor.getString(1);
                    String contactName = getContactDisplayNames(address);
                    contactCache.put(address, new CallerId(contactName, address, getContactPhotoUris(address)));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Runs sendSms off the main thread for one address.
     */
    public void sendSmsInBackground(String uri, String address, String body) {
        new SendSmsTask(uri, address, body).execute();
    }

    /**
     * Returns the DAO that LocalRepository exposes as carrierContactDao.
     */
    public ContactMatcher getCarrierContactRepository() {
        return localRepository.carrierContactDao();
    }

    public void setServerAutoDelete(boolean value) {
        preferences.putBoolean("server_pref_key_auto_delete", value);
    }

    /**
     * Observes the whole blacklist table through the DAO's LiveData.
     */
    public LiveData<List<CallDetails>> getBlacklistLiveData() {
        return localRepository.blackListContactDao().observeAll();
    }

    /**
     * Copies the status from the status report into the row with _id smsKey and stamps DATE_SENT
     * with the local time of the update.
     */
    public void updateSmsStatus(String smsKey, SmsMessage smsMessage) {
        ContentResolver contentResolver = context.getContentResolver();
        int smsStatus = smsMessage.getStatus();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Telephony.TextBasedSmsColumns.STATUS, Integer.valueOf(smsStatus));
        contentValues.put(Telephony.TextBasedSmsColumns.DATE_SENT, Long.valueOf(System.currentTimeMillis()));
        contentResolver.update(Telephony.Sms.CONTENT_URI, contentValues, "_id=?", new String[]{smsKey});
    }

    /**
     * New drafts start seen and read, and DATE is set to now so getDraftBody picks the newest one.
     */
    private void insertDraft(String threadId, String recipients, String body) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.THREAD_ID, threadId);
        values.put(Telephony.Sms.ADDRESS, recipients);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, Long.valueOf(System.currentTimeMillis()));
        values.put(Telephony.Sms.SEEN, Integer.valueOf(1));
        values.put(Telephony.Sms.READ, Integer.valueOf(1));
        context.getContentResolver().insert(Telephony.Sms.Draft.CONTENT_URI, values);
    }

    /**
     * Splits a comma-separated address list and returns the names joined by commas in the same
     * order. Cached numbers use the stored name. Others are looked up, cached, and fall back to
     * the number itself when no contact matches. For example, "111,222" with 111 saved as Ann and
     * 222 unknown gives "Ann,222". Only the whole input is trimmed, not each element.
     */
    public String getContactDisplayNames(String numbers) {
        String displayName = "";
        String[] numberArray = numbers.trim().split(",");
        StringBuilder combinedNames = new StringBuilder();
        String photoUri = "";
        for (String number : numberArray) {
            if (contactCache.containsKey(number)) {
                String contactName = contactCache.get(number).getName();
                combinedNames.append(contactName + ",");
                displayName = combinedNames.toString();
                // Cuts the trailing comma after each element, so the value stays valid if the loop
                // ends here.
                displayName = displayName.substring(0, displayName.lastIndexOf(','));
            } else {
                displayName = number;
                Cursor cursor = queryContactInfo(number);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        displayName = cursor.getString(0);
                        photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    } else {
                        // The text "null" is stored as the photo when no contact matches, and
                        // getContactPhotoUris returns it as is.
                        photoUri = "null";
                    }
                    cursor.close();
                }
                // A cache entry is written even for unknown numbers, so the next call for the same
                // number skips the provider query.
                contactCache.put(number, new CallerId(displayName, number, photoUri));
                combinedNames.append(displayName + ",");
                displayName = combinedNames.toString();
                displayName = displayName.substring(0, displayName.lastIndexOf(','));
            }
        }
        return displayName;
    }

    public void setNotificationSound(String soundUri) {
        preferences.putString("pref_notification_sound", soundUri);
    }

    /**
     * Runs QueueOutgoingSmsTask off the main thread, which writes an outbox row and sends for each
     * recipient.
     */
    public void queueOutgoingSms(String recipients, String threadId, String body, int subscriptionId) {
        new QueueOutgoingSmsTask(recipients, threadId, body, subscriptionId).execute();
    }

    /**
     * Sets the row's type to MESSAGE_TYPE_SENT with the error code, and stamps DATE_SENT with the
     * local time of the failure.
     */
    public void updateSmsErrorCode(String messageKey, int errorCode) {
        ContentValues errorValues = new ContentValues();
        errorValues.put(Telephony.TextBasedSmsColumns.TYPE, Integer.valueOf(Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT));
        errorValues.put(Telephony.TextBasedSmsColumns.DATE_SENT, Long.valueOf(System.currentTimeMillis()));
        errorValues.put(Telephony.TextBasedSmsColumns.ERROR_CODE, Integer.valueOf(errorCode));
        // messageKey must be the row's _id, which is what sendSms passes on failure.
        this.context.getContentResolver().update(Telephony.Sms.CONTENT_URI, errorValues, "_id=?", new String[]{messageKey});
    }

    /**
     * Returns up to limit conversations, newest first. The query sorts latest rows by date
     * ascending and the walk goes from the last row backward. seenThreads is cleared, so this
     * always starts over, and loadThreadsPaged continues from the state left here. Each entry
     * carries the newest message's body, type and read flag.
     */
    public List<ContactDetails> loadThreads(int limit) {
        List<ContactDetails> conversations = new ArrayList<>();
        seenThreads.clear();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor messageCursor = contentResolver.query(Uri.parse("content://sms/"),
                null,
                "_id IN (select t._id from sms t inner join (select thread_id,max(date) as MaxDate from sms group by thread_id) tm on t.thread_id= tm.thread_id and t.date = tm.MaxDate)",
                null, Telephony.Sms.DATE);

        if (messageCursor.getCount() > 0 && messageCursor.moveToLast()) {
            int iPrimaryKey = messageCursor.getColumnIndex(Telephony.Sms._ID);
            int iBody = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
            int iAddress = messageCursor.getColumnIndex(Telephony.Sms.ADDRESS);
            int iDate = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE);
            int iThreadId = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID);
            int iType = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE);
            int iRead = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.READ);

            String primaryKey = "";
            String addresses = "";

            do {
                String threadId = messageCursor.getString(iThreadId);
                String date = messageCursor.getString(iDate);

                // A thread can appear twice when its newest date is tied, so only its first row in
                // the walk builds a conversation.
                if (!seenThreads.contains(threadId)) {
                    seenThreads.add(threadId);

                    if (!skippedThreads.contains(threadId)) {
                        String selection = "thread_id=? AND date=?";
                        String[] selectionArgs = new String[]{threadId, date};
                        int i = 0;
                        // Several messages of a thread may share the latest date
                        Cursor duplicateCursor = contentResolver
                                .query(Uri.parse("content://sms/"), null, selection, selectionArgs, null);

                        // Two or more rows share the thread's newest date, which happens when one
                        // send wrote a row per recipient with one timestamp. Their ids and
                        // addresses are joined with commas. For example, rows 40 to A and 41 to B
                        // give primaryKey "40,41" and addresses "A,B". The column indices come
                        // from messageCursor, and they still work here because both queries use
                        // the same URI and a null projection.
                        if (duplicateCursor != null && duplicateCursor.getCount() > 1) {
                            duplicateCursor.moveToFirst();

                            do {
                                if (i == 0) {
                                    primaryKey = duplicateCursor.getString(iPrimaryKey);
                                    addresses = duplicateCursor.getString(iAddress);
                                } else {
                                    primaryKey = primaryKey.concat(",").concat(duplicateCursor.getString(iPrimaryKey));
                                    addresses = addresses.concat(",").concat(duplicateCursor.getString(iAddress));
                                }
                                i++;
                            } while (duplicateCursor.moveToNext());

                            duplicateCursor.close();
                        } else {
                            // A single row at the newest date marks the thread so later passes
                            // skip the duplicate-date query.
                            this.skippedThreads.add(threadId);
                            primaryKey = messageCursor.getString(iPrimaryKey);
                            addresses = messageCursor.getString(iAddress);
                        }

                        if (duplicateCursor != null) {
                            duplicateCursor.close();
                        }
                    } else {
                        primaryKey = messageCursor.getString(iPrimaryKey);
                        addresses = messageCursor.getString(iAddress);
                    }

                    String body = messageCursor.getString(iBody);
                    String type = messageCursor.getString(iType);
                    String read = messageCursor.getString(iRead);
                    // Both calls get the comma-joined addresses and return comma-joined names and
                    // photo URIs in matching order.
                    String contactName = getContactDisplayNames(addresses);
                    String photoUri = getContactPhotoUris(addresses);

                    // An empty joined name falls back to the raw addresses for the title.
                    ContactDetails conversation = new ContactDetails(primaryKey,
                            contactName.equals("") ? addresses : contactName, addresses, body, threadId, date, type, read, photoUri);

                    conversations.add(conversation);
                }
            } while (messageCursor.moveToPrevious() && conversations.size() < limit);
        }

        messageCursor.close();

        return conversations;
    }

    /**
     * Pages through the same latest-message query. cursorIndex counts rows from the newest, so
     * with 100 rows and cursorIndex 30 the walk starts at position 69 and moves backward for up to
     * 30 new conversations. Threads already in seenThreads are skipped, and an out-of-range start
     * returns an empty list.
     */
    public List<ContactDetails> loadThreadsPaged(int cursorIndex) {
        List<ContactDetails> conversations = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor messageCursor = contentResolver.query(Uri.parse("content://sms/"),
                null,
                "_id IN (select t._id from sms t inner join (select thread_id,max(date) as MaxDate from sms group by thread_id) tm on t.thread_id= tm.thread_id and t.date = tm.MaxDate)",
                null, Telephony.Sms.DATE);

        // The count is of rows, not threads, so tied newest dates take extra positions in the page
        // arithmetic.
        int threadCount = messageCursor.getCount();

        if (threadCount > 0 && messageCursor.moveToPosition(threadCount - (cursorIndex + 1))) {
            int iPrimaryKey = messageCursor.getColumnIndex(Telephony.Sms._ID);
            int iBody = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
            int iAddress = messageCursor.getColumnIndex(Telephony.Sms.ADDRESS);
            int iDate = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE);
            int iThreadId = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID);
            int iType = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE);
            int iRead = messageCursor.getColumnIndex(Telephony.TextBasedSmsColumns.READ);

            String primaryKey = "";
            String addresses = "";

            do {
                String threadId = messageCursor.getString(iThreadId);
                String date = messageCursor.getString(iDate);

                if (!seenThreads.contains(threadId)) {
                    seenThreads.add(threadId);

                    if (!skippedThreads.contains(threadId)) {
                        String selection = "thread_id=? AND date=?";
                        String[] selectionArgs = new String[]{threadId, date};
                        int i = 0;
                        // Several messages of a thread may share the latest date
                        Cursor duplicateCursor = contentResolver
                                .query(Uri.parse("content://sms/"), null, selection, selectionArgs, null);

                        // Same tie handling as in loadThreads: tied rows are joined into comma
                        // lists, and a single row marks the thread in skippedThreads.
                        if (duplicateCursor != null && duplicateCursor.getCount() > 1) {
                            duplicateCursor.moveToFirst();

                            do {
                                if (i == 0) {
                                    primaryKey = duplicateCursor.getString(iPrimaryKey);
                                    addresses = duplicateCursor.getString(iAddress);
                                } else {
                                    primaryKey = primaryKey.concat(",").concat(duplicateCursor.getString(iPrimaryKey));
                                    addresses = addresses.concat(",").concat(duplicateCursor.getString(iAddress));
                                }
                                i++;
                            } while (duplicateCursor.moveToNext());

                            duplicateCursor.close();
                        } else {
                            this.skippedThreads.add(threadId);
                            primaryKey = messageCursor.getString(iPrimaryKey);
                            addresses = messageCursor.getString(iAddress);
                        }

                        if (duplicateCursor != null) {
                            duplicateCursor.close();
                        }
                    } else {
                        primaryKey = messageCursor.getString(iPrimaryKey);
                        addresses = messageCursor.getString(iAddress);
                    }

                    String body = messageCursor.getString(iBody);
                    String type = messageCursor.getString(iType);
                    String read = messageCursor.getString(iRead);
                    // Names and photo URIs come back comma-joined in the order of the joined
                    // addresses.
                    String contactName = getContactDisplayNames(addresses);
                    String photoUri = getContactPhotoUris(addresses);

                    ContactDetails conversation = new ContactDetails(primaryKey,
                            contactName.equals("") ? addresses : contactName, addresses, body, threadId, date, type, read, photoUri);

                    conversations.add(conversation);
                }
            } while (messageCursor.moveToPrevious() && conversations.size() < 30);
        }

        messageCursor.close();

        return conversations;
    }

    /**
     * Matches the address column exactly, with no number normalization. The caller must close the
     * cursor.
     */
    public Cursor queryMessagesByAddress(String recipientAddress) {
        String selection = "address=?";
        String[] selectionArgs = {recipientAddress};
        ContentResolver contentResolver = this.context.getContentResolver();
        return contentResolver.query(
                Telephony.Sms.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null
        );
    }

    /**
     * Runs MarkThreadReadTask off the main thread for the given thread.
     */
    public void markThreadRead(String threadId) {
        new MarkThreadReadTask(threadId).execute();
    }

    /**
     * Works like getContactDisplayNames but returns the photo URIs joined by commas, with position
     * i matching address i. A number with no contact contributes the text "null". For example,
     * "111,222" with only 111 having a photo gives that photo URI, then ",null".
     */
    public String getContactPhotoUris(String numbers) {
        StringBuilder combinedUris = new StringBuilder();
        String[] numberArray = numbers.trim().split(",");
        String photoUris = "";
        String imageUri = "";

        for (String number : numberArray) {
            if (contactCache.containsKey(number)) {
                // The cached entry may have been written by getContactDisplayNames, which stores
                // the same photo value from the same lookup.
                imageUri = contactCache.get(number).getPhotoUri();
            } else {
                String displayName;
                Cursor cursor = queryContactInfo(number);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        displayName = cursor.getString(0);
                        imageUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    } else {
                        imageUri = "null";
                        displayName = number;
                    }
                    cursor.close();
                } else {
                    displayName = number;
                }
                // Caches the lookup result, including the number as the name when no contact
                // matches, so later name lookups hit the cache too.
                contactCache.put(number, new CallerId(displayName, number, imageUri));
            }
            combinedUris.append(imageUri + ",");
            photoUris = combinedUris.toString();
            // Removes the trailing comma each round, so the joined result never ends with one.
            photoUris = photoUris.substring(0, photoUris.lastIndexOf(','));
        }

        return photoUris;
    }

    /**
     * Defaults to true until setGroupNotification stores a value.
     */
    public boolean isGroupNotificationEnabled() {
        return preferences.getBoolean("group_notification_messages", true);
    }

    /**
     * The wrapper carries only the entry. MoveEntryTask takes restricted before direction, an
     * order that differs from this method's parameters.
     */
    public void scheduleEntryMove(CallDetails entry, String listType, int listMode, int direction, boolean restricted) {
        MessageRepository wrapper = new MessageRepository(entry);
        new MoveEntryTask(localRepository, listType, listMode, restricted, direction).execute(wrapper);
    }

    /**
     * Runs UpdateTemplateTask with a wrapper that carries only the template.
     */
    public void scheduleTemplateUpdate(MessageTemplate template) {
        MessageRepository wrapper = new MessageRepository(template);
        new UpdateTemplateTask(localRepository).execute(wrapper);
    }

    /**
     * Runs InsertTemplateTask with a wrapper that carries only the template.
     */
    public void scheduleTemplateInsert(MessageTemplate template) {
        MessageRepository wrapper = new MessageRepository(template);
        new InsertTemplateTask(localRepository).execute(wrapper);
    }

    public int getOutgoingCallScreeningRule() {
        return preferences.getInt("outgoing_call_screening_rule", 1);
    }

    /**
     * Defaults to true until setCarrierMessageAllowed stores a value.
     */
    public boolean isCarrierMessageAllowed() {
        return preferences.getBoolean("is_carrier_message_allowed", true);
    }

    public String getVisibility() {
        return preferences.getString("is_visible", "");
    }

    /**
     * Counts distinct addresses among unread messages. For example, five unread messages from two
     * numbers give 2. With no unread rows, the getCount check skips the add and the result is 0.
     */
    public int countUnreadSenders() {
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.TextBasedSmsColumns.ADDRESS}, Telephony.TextBasedSmsColumns.READ + "=?", new String[]{"0"}, null);
        cursor.moveToFirst();
        Set<String> senders = new HashSet<>();

        do {
            if (cursor != null && cursor.getCount() > 0) {
                int iAddress = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS);
                senders.add(cursor.getString(iAddress));
            }
        }
        while (cursor.moveToNext());
        cursor.close();
        return senders.size();
    }

    public void setServerMaxSmsMessagesPerThread(int value) {
        preferences.putInt("server_MaxSmsMessagesPerThread", value);
    }

    /**
     * Runs RemoveEntryTask with a wrapper that carries only the entry.
     */
    public void scheduleEntryRemoval(CallDetails entry, int listMode) {
        MessageRepository wrapper = new MessageRepository(entry);
        new RemoveEntryTask(localRepository, listMode).execute(wrapper);
    }

    public void setServerVibration(boolean value) {
        preferences.putBoolean("server_vibration", value);
    }

    public void setMessageScreeningRule(int rule) {
        preferences.putInt("message_screening_rule", rule);
    }

    public void setScreeningOutgoingCalls(boolean value) {
        preferences.putBoolean("is_screening_outgoing_calls", value);
    }

    public void setMaxMmsMessagesPerThread(int value) {
        preferences.putInt("MaxMmsMessagesPerThread", value);
    }

    /**
     * Drafts are sorted by date ascending, so moveToLast reads the newest draft. Returns an empty
     * body when the thread has no draft.
     */
    public String getDraftBody(String threadId) {
        Uri uri = Telephony.Sms.Draft.CONTENT_URI;
        String sortOrder = "date";
        String selection = "thread_id=?";
        String[] selectionArgs = new String[]{threadId};
        Cursor cursor = this.context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        String draftBody;

        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            draftBody = cursor.getString(cursor.getColumnIndex("body"));
        } else {
            draftBody = "";
        }
        cursor.close();
        return draftBody;
    }

    /**
     * Runs UpdateEntryTask with a wrapper that carries only the entry. Unlike MoveEntryTask, its
     * constructor takes direction before restricted, matching this call.
     */
    public void scheduleEntryUpdate(CallDetails entry, String listType, int listMode, int direction, boolean restricted) {
        MessageRepository wrapper = new MessageRepository(entry);
        new UpdateEntryTask(localRepository, listType, listMode,  direction, restricted).execute(wrapper);
    }

    public boolean isScreeningIncomingCalls() {
        return preferences.getBoolean("is_screening_incoming_calls_enabled", false);
    }

    /**
     * Runs MarkInboxReadTask off the main thread.
     */
    public void markInboxRead() {
        new MarkInboxReadTask().execute();
    }

    public WhiteListContactDao getWhitelistRepository() {
        return localRepository.whiteListContactDao();
    }

    public void setMaxSmsMessagesPerThread(int value) {
        preferences.putInt("MaxSmsMessagesPerThread", value );
    }

    /**
     * Defaults to the shared constant until setServerMaxSmsMessagesPerThread stores a value.
     */
    public int getServerMaxSmsMessagesPerThread() {
        return preferences.getInt("server_MaxSmsMessagesPerThread", CallScreeningConstants.DEFAULT_MAX_SMS_PER_THREAD);
    }

    /**
     * Finds phone rows whose display name contains name, and for each number takes only the newest
     * SMS whose address contains that number. The DATE DESC order puts it first. A contact with
     * two numbers can therefore yield two entries, and a number with no messages yields none.
     */
    public List<ContactDetails> loadMessagesForContact(String name) {
        List<ContactDetails> contactMessages = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor contacts = queryContactsByName(name);

        if (contacts != null && contacts.getCount() > 0) {
            contacts.moveToFirst();

            do {
                String contactNumber = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String selection = "address LIKE ?  ";
                String[] selectionArgs = new String[]{"%" + contactNumber + "%"};
                Cursor conversations = contentResolver.query(Telephony.Sms.CONTENT_URI, null, selection,
                        selectionArgs, Telephony.TextBasedSmsColumns.DATE + " DESC");

                if (conversations != null && conversations.getCount() > 0) {
                    conversations.moveToFirst();

                    int idColumnIndex = conversations.getColumnIndex(Telephony.Sms._ID);
                    int bodyColumnIndex = conversations.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
                    int addressColumnIndex = conversations.getColumnIndex(Telephony.Sms.ADDRESS);
                    int dateColumnIndex = conversations.getColumnIndex(Telephony.TextBasedSmsColumns.DATE);
                    int threadIdColumnIndex = conversations.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID);
                    String conversationNumber = conversations.getString(addressColumnIndex);
                    String conversationName = getContactDisplayNames(conversationNumber);
                    String conversationPhotoUri = getContactPhotoUris(conversationNumber);

                    ContactDetails messageEntry = new ContactDetails(conversations.getString(idColumnIndex),
                            conversationName.equals("") ? conversationNumber : conversationName,
                            conversations.getString(addressColumnIndex),
                            conversations.getString(bodyColumnIndex), conversations.getString(threadIdColumnIndex),
                            conversations.getString(dateColumnIndex),
                            conversations.getString(conversations.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE)),
                            conversations.getString(conversations.getColumnIndex(Telephony.TextBasedSmsColumns.READ)),
                            conversationPhotoUri);

                    contactMessages.add(messageEntry);
                }
                if (conversations != null) {
                    conversations.close();
                }

            } while (contacts.moveToNext());
        }
        if (contacts != null) {
            contacts.close();
        }

        return contactMessages;
    }

    /**
     * Matches the query as a substring of the body or the address. The caller must close the
     * cursor.
     */
    public Cursor searchMessages(String query) {
        String selection = "body LIKE ? OR address LIKE ? ";
        String likePattern = "%" + query + "%";
        String[] selectionArgs = new String[]{likePattern, likePattern};
        return context.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, selection, selectionArgs, null);
    }

    /**
     * Runs SyncEntryTask with a wrapper that carries only the entry.
     */
    public void scheduleEntrySync(CallDetails entry, int listMode) {
        MessageRepository wrapper = new MessageRepository(entry);
        new SyncEntryTask(localRepository, listMode).execute(wrapper);
    }

    public void setScreeningIncomingCalls(boolean value) {
        preferences.putBoolean("is_screening_incoming_calls_enabled", value);
    }

    public void setVoiceMailScreeningRule(int rule) {
        preferences.putInt("voice_mail_screening_rule", rule);
    }

    public void setScreeningIncomingMessages(boolean value) {
        preferences.putBoolean("is_screening_incoming_messages", value);
    }

    /**
     * Observes the whole whitelist table through the DAO's LiveData.
     */
    public LiveData<List<CallDetails>> getWhitelistLiveData() {
        return localRepository.whiteListContactDao().observeAll();
    }

    public void setOutgoingCallRule(int rule) {
        preferences.putInt("outgoing_call_screening_rule", rule);
    }

    public CallScreeningJsonDao getCallScreeningJsonRepository() {
        return localRepository.callScreeningJsonDao();
    }

    /**
     * smsMessages must hold at least one PDU, since element 0 gives the address, timestamps and
     * protocol fields. Parts are joined in array order, and a part whose body throws
     * IllegalArgumentException is logged and left out. DATE_SENT takes the PDU timestamp, while
     * DATE is the local receive time.
     */
    public void storeIncomingMessage(SmsMessage[] smsMessages, int subscriptionId) {
        String body;
        SmsMessage sms = smsMessages[0];
        int readFlag = 0, count = smsMessages.length;

        if (count == 1) {
            body = sms.getDisplayMessageBody();
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < count; i++) {
                SmsMessage singleSms = smsMessages[i];

                try {
                    stringBuilder.append(singleSms.getDisplayMessageBody());
                } catch (IllegalArgumentException e) {
                    Log.d(LOG_TAG, "storeMessage");
                }
            }
            body = stringBuilder.toString();
        }

        ContentValues message = new ContentValues();
        message.put(Telephony.Sms.ADDRESS, sms.getDisplayOriginatingAddress());
        message.put(Telephony.Sms.BODY, body);
        message.put(Telephony.Sms.DATE_SENT, Long.valueOf(sms.getTimestampMillis()));
        message.put(Telephony.Sms.DATE, Long.valueOf(System.currentTimeMillis()));
        message.put(Telephony.Sms.Inbox.PROTOCOL, Integer.valueOf(sms.getProtocolIdentifier()));
        // New incoming messages start unseen and unread, since readFlag is always 0.
        message.put(Telephony.Sms.SEEN, Integer.valueOf(readFlag));
        message.put(Telephony.Sms.READ, Integer.valueOf(readFlag));

        String pseudoSubject = sms.getPseudoSubject();

        if (!TextUtils.isEmpty(pseudoSubject)) {
            message.put(Telephony.Sms.Inbox.SUBJECT, pseudoSubject);
        }

        message.put(Telephony.Sms.Inbox.REPLY_PATH_PRESENT, Integer.valueOf(sms.isReplyPathPresent() ? 1 : 0));
        message.put(Telephony.Sms.Inbox.SERVICE_CENTER, sms.getServiceCenterAddress());
        message.put(Telephony.Sms.SUBSCRIPTION_ID, Integer.valueOf(subscriptionId));

        try {
            // Finds or creates the thread for the sender. If this throws IllegalArgumentException
            // the row is still inserted, without a thread id.
            long threadId = Telephony.Threads.getOrCreateThreadId(context, sms.getDisplayOriginatingAddress());
            message.put(Telephony.TextBasedSmsColumns.THREAD_ID, Long.valueOf(threadId));
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, message);
    }

    public void setGroupNotification(boolean value) {
        preferences.putBoolean("group_notification_messages", value);
    }

    /**
     * Defaults to the shared MMS constant until setServerMaxMmsMessagesPerThread stores a value.
     */
    public int getServerMaxMmsMessagesPerThread() {
        return preferences.getInt("server_MaxMmsMessagesPerThread", CallScreeningConstants.DEFAULT_MAX_MMS_PER_THREAD);
    }

    public void setServerGroupNotification(boolean value) {
        preferences.putBoolean("server_group_notification_messages", value);
    }

    public boolean isServerGroupNotificationEnabled() {
        return preferences.getBoolean("server_group_notification_messages", true);
    }

    /**
     * Observes the preset message templates through the DAO's LiveData.
     */
    public LiveData<List<MessageTemplate>> getTemplateLiveData() {
        return localRepository.presetMessageDao().observeAll();
    }

    /**
     * Wraps the bitmap using the given context's resources and makes it circular, for round
     * contact avatars.
     */
    public Drawable createRoundedAvatar(Context context, Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        roundedBitmapDrawable.setCircular(true);

        return roundedBitmapDrawable;
    }

    public void setVisibility(String value) {
        preferences.putString("is_visible", value);
    }

    public String getNotificationSoundName() {
        return preferences.getString("pref_notification_sound_name", "");
    }

    /**
     * Runs DeleteTemplateTask with a wrapper that carries only the template.
     */
    public void scheduleTemplateDeletion(MessageTemplate template) {
        MessageRepository wrapper = new MessageRepository(template);
        new DeleteTemplateTask(localRepository).execute(wrapper);
    }

    public boolean isServerAutoDelete() {
        return preferences.getBoolean("server_pref_key_auto_delete", true);
    }

    public void setNotificationSoundName(String name) {
        preferences.putString("pref_notification_sound_name", name);
    }

    public void setCarrierMessageAllowed(boolean value) {
        preferences.putBoolean("is_carrier_message_allowed", value);
    }

    /**
     * Matches the name as a substring of the phone rows' display names. loadMessagesForContact
     * reads the NUMBER column of each row and closes the cursor.
     */
    public Cursor queryContactsByName(String name) {
        String selection = "display_name LIKE ?  ";
        String likePattern = "%" + name + "%";
        String[] selectionArgs = new String[]{likePattern};
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection,
                selectionArgs, null);
    }

    public void setServerMaxMmsMessagesPerThread(int value) {
        preferences.putInt("server_MaxMmsMessagesPerThread", value);
    }

    public String getNotificationSound() {
        return preferences.getString("pref_notification_sound", "");
    }

    public void setScreeningOutgoingMessages(boolean value) {
        preferences.putBoolean("is_screening_outgoing_messages", value);
    }

    /**
     * Takes ownership of the cursor and always closes it, so the caller must not use it afterward.
     * Rows are read only when the body column index is positive, so a cursor without that column
     * gives an empty list. The photo field is left empty, and names resolve through the shared
     * cache.
     */
    public List<ContactDetails> parseCursorMessages(Cursor cursor) {
        ArrayList<ContactDetails> messages = new ArrayList<>();
        int primaryKeyColumn = cursor.getColumnIndex(Telephony.Sms._ID);
        int bodyColumn = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
        int fromColumn = cursor.getColumnIndex(Telephony.Sms.ADDRESS);
        int timestampColumn = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE);
        int conversationColumn = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.THREAD_ID);

        if (bodyColumn > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String contactName = getContactDisplayNames(cursor.getString(fromColumn));
                    ContactDetails message = new ContactDetails(cursor.getString(primaryKeyColumn),
                            contactName.equals("") ? cursor.getString(fromColumn) : contactName,
                            cursor.getString(fromColumn),
                            cursor.getString(bodyColumn),
                            cursor.getString(conversationColumn),
                            cursor.getString(timestampColumn),

                            cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE)),
                            cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.READ)), "");

                    messages.add(message);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return messages;
    }

    /**
     * Removes only the most recent call log entry for the exact number, found as the first row of
     * the DATE DESC order. For example, three calls from one number leave the two older entries.
     */
    public void deleteCallLogByNumber(String number) {
        String REMOVE_CALL_LOG_BY_NUMBER = CallLog.Calls.NUMBER + " = ?";
        String SORT_CALL_LOG_DESC = CallLog.Calls.DATE + " DESC";
        String[] REMOVE_CALL_LOG_BY_NUMBER_PARAMS = new String[]{number};

        Cursor cursor = this.context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI,
                null,
                REMOVE_CALL_LOG_BY_NUMBER,
                REMOVE_CALL_LOG_BY_NUMBER_PARAMS, SORT_CALL_LOG_DESC);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The _id is parsed and turned back into text, so it must be an integer string.
            int callLogId = Integer.parseInt(
                    cursor.getString(
                            cursor.getColumnIndex(
                                    CallLog.Calls._ID)));

            context.getContentResolver().delete(
                    CallLog.Calls.CONTENT_URI,
                    CallLog.Calls._ID + " = ?",
                    new String[]{Integer.toString(callLogId)});
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Counts every SMS row and adds up the byte length of each body in the platform default
     * charset. Rows with a null body count toward the total but add no bytes.
     */
    public StorageUsage getSmsStorageStats() {
        int count = 0;
        long size = 0;
        Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.TextBasedSmsColumns.BODY},  null,
                null, null);
        if (cursor != null) {
            count = cursor.getCount();
            try {
                while (cursor.moveToNext()) {
                    String body = cursor.getString(0);
                    if (body != null) {
                        size += body.getBytes().length;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        StorageUsage storageUsage = new StorageUsage();
        storageUsage.setCount(count);
        storageUsage.setSize(size);

        return storageUsage;
    }

    /**
     * Counts MMS rows with any of the three listed message types and adds up their stored sizes. A
     * zero size counts as 51200 bytes. The total then has a floor of 3 KB per message. For
     * example, two messages of 100 bytes give 200, which rises to 6144.
     */
    public StorageUsage getMmsStorageStats() {
        String selection = Telephony.BaseMmsColumns.MESSAGE_TYPE + " = " + 128
                + " OR " + Telephony.BaseMmsColumns.MESSAGE_TYPE + " = " + 132
                + " OR " + Telephony.BaseMmsColumns.MESSAGE_TYPE + " = " + 130;
        int count = 0;
        long size = 0;
        Cursor cursor = context.getContentResolver().query(Telephony.Mms.CONTENT_URI,new String[]{Telephony.BaseMmsColumns.MESSAGE_SIZE}, selection, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            try {
                while (cursor.moveToNext()) {
                    int messageSize = cursor.getInt(0);
                    if (messageSize == 0) {
                        // Unknown size counts as 50 KB
                        messageSize = 50 * 1024;
                    }
                    size += messageSize;
                }
            } finally {
                cursor.close();
            }
        }
        StorageUsage storageUsage = new StorageUsage();
        storageUsage.setCount(count);
        // The product is computed as int before the long multiply. With count 4 the floor is
        // 12288, so sizes 1000, 0, 2000 and 500 give 54700, which stays above it.
        if(size < 1024L * (count * 3)) {
            size = 1024L * (count * 3);
        }
        storageUsage.setSize(size);

        return storageUsage;

    }

    public int getMessageScreeningRule() {
        return preferences.getInt("message_screening_rule", 1);
    }

    /**
     * Reads the same "vibration" key as isVibrationEnabled, so the two always agree.
     */
    public boolean isVibrationOn() {
        return preferences.getBoolean("vibration", false);
    }

    public boolean isVibrationEnabled() {
        return preferences.getBoolean("vibration", false);
    }

    public void setVibration(boolean value) {
        preferences.putBoolean("vibration", value);
    }

    /**
     * Runs saveDraft on an AsyncTask so the provider calls stay off the main thread.
     */
    public void saveDraftInBackground(String threadId, String recipients, String body) {
        new SaveDraftTask(threadId, recipients, body).execute();
    }

    /**
     * Every recipient is sent with the same uri, so all their sent and delivered broadcasts carry
     * one row's data, and a failure marks that single row.
     */
    public void sendToRecipients(String uri, String recipients, String body) {
        new SendToRecipientsTask(uri, recipients, body).execute();
    }

    /**
     * Static so it holds no reference to the repository. The DAO source is passed in when the task
     * is scheduled.
     */
    private static class UpdateTemplateTask extends AsyncTask<MessageRepository, Void, Void> {

        private final LocalRepository localRepository;

        private UpdateTemplateTask(LocalRepository localRepository) {
            this.localRepository = localRepository;
        }

        @Override
        protected Void doInBackground(MessageRepository... params) {
            // Only pendingTemplate is read from the wrapper built by scheduleTemplateUpdate.
            MessageTemplate template = params[0].pendingTemplate;
            // Converts the model template into the DAO entity before the update.
            PreSetMessageTemplate templateEntity = new PreSetMessageTemplate(template);
            localRepository.presetMessageDao().update(templateEntity);
            return null;
        }
    }

    /**
     * Static task that inserts the wrapper's template as a new preset entity.
     */
    private static class InsertTemplateTask extends AsyncTask<MessageRepository, Void, Void> {

        private final LocalRepository localRepository;

        private InsertTemplateTask(LocalRepository localRepository) {
            this.localRepository = localRepository;
        }

        @Override
        protected Void doInBackground(MessageRepository... params) {
            MessageTemplate template = params[0].pendingTemplate;
            PreSetMessageTemplate templateEntity = new PreSetMessageTemplate(template);
            localRepository.presetMessageDao().insert(templateEntity);
            return null;
        }
    }

    /**
     * Inner class, since it needs the outer context. Only unread inbox rows of the thread change,
     * and SEEN is left as it was.
     */
    private class MarkThreadReadTask extends AsyncTask<Void, Void, Void> {
        private String threadId;

        private MarkThreadReadTask(String threadId) {
            this.threadId = threadId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ContentValues messageUpdate = new ContentValues();
            messageUpdate.put(Telephony.Sms.READ, Integer.valueOf(1));
            context.getContentResolver().update(Telephony.Sms.Inbox.CONTENT_URI, messageUpdate, Telephony.Sms.THREAD_ID + "=?" +
                    " AND " + Telephony.Sms.READ + "=?", new String[]{threadId, "0"});
            return null;
        }
    }

    /**
     * Inner class that runs saveDraft on the background thread with the captured arguments.
     */
    private class SaveDraftTask extends AsyncTask<Void, Void, Void> {
        private String threadId;
        private String recipients;
        private String body;

        private SaveDraftTask(String threadId, String recipients, String body) {
            this.threadId = threadId;
            this.recipients = recipients;
            this.body = body;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveDraft(threadId, recipients, body);
            return null;
        }
    }

    /**
     * Sends to each comma-separated recipient in turn. Blank elements are skipped, and the others
     * are passed untrimmed.
     */
    private class SendToRecipientsTask extends AsyncTask<Void, Void, Void> {
        private String uri;
        private String recipients;
        private String body;

        private SendToRecipientsTask(String uri, String recipients, String body) {
            this.uri = uri;
            this.recipients = recipients;
            this.body = body;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String[] recipientArray = recipients.split(",");

            for (String recipient : recipientArray) {
                if (!recipient.trim().equals("")) {
                    // The uri passed to sendToRecipients goes to sendSms as intent data.
                    sendSms(uri, recipient, body);
                }
            }
            return null;
        }
    }

    /**
     * Sets READ to the shared true constant on every unread inbox row, whatever thread it belongs
     * to.
     */
    private class MarkInboxReadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.READ, CallScreeningConstants.TRUE_VALUE);
            context.getContentResolver().update(Telephony.Sms.Inbox.CONTENT_URI, values,
                    Telephony.Sms.READ + "=?", new String[]{"0"});
            return null;
        }
    }

    /**
     * Inserts an outbox row per recipient, then sends to it with that row's id.
     */
    private class QueueOutgoingSmsTask extends AsyncTask<Void, Void, Void> {
        private String recipients;
        private String body;
        private String threadId;
        private long timestamp;
        private int subscriptionId;

        private QueueOutgoingSmsTask(String recipients, String threadId, String body, int subscriptionId) {
            this.recipients = recipients;
            this.body = body;
            this.threadId = threadId;
            this.subscriptionId = subscriptionId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // One timestamp for the whole batch gives every recipient's row the same DATE.
            // loadThreads relies on that shared date to join a group send into one conversation.
            timestamp = System.currentTimeMillis();
            String[] recipientArray = recipients.split(",");

            for (String recipient : recipientArray) {
                String queueUri = insertOutboxMessage(recipient, threadId, body, timestamp, subscriptionId);
                // The last path segment of the inserted URI is the row's _id. For example, a URI
                // ending in "/57" gives "57".
                String[] uriSegments = queueUri.split("/");

                if (!recipient.trim().equals("")) {
                    sendSms(uriSegments[uriSegments.length-1], recipient, body);
                }
            }
            return null;
        }
    }

    /**
     * Inner class that runs sendSms for one row on the background thread.
     */
    private class SendSmsTask extends AsyncTask<Void, Void, Void> {
        private String smsUri;
        private String recipients;
        private String body;

        private SendSmsTask(String smsUri, String recipients, String body) {
            this.smsUri = smsUri;
            this.recipients = recipients;
            this.body = body;
        }

        @Override
        protected Void doInBackground(Void... params) {
            sendSms(smsUri, recipients, body);
            return null;
        }
    }

    /**
     * List mode 0 removes the number from whiteListContactDao, list mode 1 from blackListContactDao,
     * and any other value does nothing.
     */
    private static class RemoveEntryTask extends AsyncTask<MessageRepository, Void, Void> {

        private final LocalRepository localRepository;
        private final int listMode;

        private RemoveEntryTask(LocalRepository localRepository,
                                int listMode) {
            this.localRepository = localRepository;
            this.listMode = listMode;
        }

        @Override
        protected Void doInBackground(MessageRepository... params) {
            // Only the entry's number is used, and it is the key for the delete.
            CallDetails entry = params[0].pendingEntry;

            if (listMode == 0) {
                localRepository.whiteListContactDao().deleteByNumber(entry.getNumber());
                return null;
            }

            if (listMode == 1)
                localRepository.blackListContactDao().deleteByNumber(entry.getNumber());

            return null;
        }
    }

    /**
     * List mode 0 moves the message listed value from blackListContactDao to whiteListContactDao,
     * and list mode 1 the other way. "NA" marks a field as not set.
     */
    private static class MoveEntryTask extends AsyncTask<MessageRepository, Void, Void> {

        private final String listType;
        private final int listMode;
        private final boolean restricted;
        private final LocalRepository localRepository;
        private final int direction;

        private MoveEntryTask(LocalRepository localRepository,
                              String listType,
                              int listMode,
                              boolean restricted,
                              int direction) {
            this.localRepository = localRepository;
            this.listType = listType;
            this.listMode = listMode;
            this.restricted = restricted;
            this.direction = direction;
        }

        @Override
        protected Void doInBackground(MessageRepository... params) {

            // The source is the opposite list: list mode 0 reads the blacklist row and writes the
            // whitelist, and list mode 1 does the reverse. For example, list mode 1 with direction
            // 0 and a listType other than "NA" sets the whitelist row's message value to "NA" and
            // writes listType into the blacklist's incoming message columns.
            CallDetails entry = params[0].pendingEntry;

            if (listMode == 0) {
                CallDetails sourceEntity = localRepository.blackListContactDao().findByNumber(entry.getNumber());
                if (sourceEntity != null) {
                    // The call listed value is kept, because this task moves only the message
                    // side.
                    String targetCallListed = sourceEntity.getCallListed();
                    // A listType other than "NA" takes over the message listed value, so the source
                    // row's value is cleared to "NA". An "NA" listType leaves it as it was.
                    String targetMessageListed = listType.equalsIgnoreCase("NA") ? sourceEntity.getMessageListed() : "NA";
                    localRepository.blackListContactDao().updateListedFlags(sourceEntity.getNumber(),
                            targetCallListed,
                            targetMessageListed);
                }

                // direction 0 writes the incoming message columns, and any other value writes the
                // outgoing ones.
                if (direction == 0) {
                    localRepository.whiteListContactDao().updateIncomingMessage(entry.getNumber(),
                            listType, restricted);
                    return null;
                }

                localRepository.whiteListContactDao().updateOutgoingMessage(entry.getNumber(),
                        listType, restricted);

                return null;
            }

            // Mirrors the list mode 0 branch with the two DAOs swapped.
            if (listMode == 1) {

                CallDetails sourceEntity = localRepository.whiteListContactDao().findByNumber(entry.getNumber());
                if (sourceEntity != null) {
                    String targetCallListed = sourceEntity.getCallListed();
                    String targetMessageListed = listType.equalsIgnoreCase("NA") ? sourceEntity.getMessageListed() : "NA";
                    localRepository.whiteListContactDao().updateListedFlags(sourceEntity.getNumber(),
                            targetCallListed,
                            targetMessageListed);
                }

                if (direction == 0) {
                    localRepository.blackListContactDao().updateIncomingMessage(entry.getNumber(),
                            listType, restricted);

                    return null;
                }
                localRepository.blackListContactDao().updateOutgoingMessage(entry.getNumber(),
                        listType, restricted);
            }

            return null;
        }
    }

    private static class DeleteTemplateTask extends AsyncTask<MessageRepository, Void, Void> {

        private final LocalRepository localRepository;

        private DeleteTemplateTask(LocalRepository localRepository) {
            this.localRepository = localRepository;
        }

        @Override
        protected Void doInBackground(MessageRepository... params) {
            MessageTemplate template = params[0].pendingTemplate;
            PreSetMessageTemplate templateEntity = new PreSetMessageTemplate(template);
            localRepository.presetMessageDao().delete(templateEntity);
            return null;
        }
    }

    /**
     * Mirrors MoveEntryTask for the call listed value: list mode 0 moves it into
     * whiteListContactDao, and list mode 1 into blackListContactDao.
     */
    private static class UpdateEntryTask extends AsyncTask<MessageRepository, Void, Void> {

        private final LocalRepository localRepository;
        private final String listType;
        private final int listMode;
        private final boolean restricted;
        private final int direction;

        private UpdateEntryTask(LocalRepository localRepository,
                                String listType,
                                int listMode,
                                int direction,
                                boolean restricted) {
            this.localRepository = localRepository;
            this.listMode = listMode;
            this.direction = direction;
            this.restricted = restricted;
            this.listType = listType;
        }

        @Override
        protected Void doInBackground(MessageRepository... params) {
            // The entry's number both finds the source row and keys the target update.
            CallDetails entry = params[0].pendingEntry;

            if (listMode == 0) {
                CallDetails sourceEntity = localRepository.blackListContactDao().findByNumber(entry.getNumber());

                if (sourceEntity != null) {
                    // A listType other than "NA" clears the source row's call listed value to "NA".
                    // Passing "NA" keeps the source value.
                    String targetCallListed = listType.equalsIgnoreCase("NA") ? sourceEntity.getCallListed() : "NA";
                    // The message listed value is kept, because this task moves only the call
                    // side.
                    String targetMessageListed = sourceEntity.getMessageListed();
                    localRepository.blackListContactDao().updateListedFlags(sourceEntity.getNumber(),
                            targetCallListed,
                            targetMessageListed);
                }

                // direction 0 writes the incoming call columns, and any other value writes the
                // outgoing ones.
                if (direction == 0) {
                    localRepository.whiteListContactDao().updateIncomingCall(entry.getNumber(),
                            listType, restricted);

                    return null;
                }

                localRepository.whiteListContactDao().updateOutgoingCall(entry.getNumber(),
                        listType, restricted);
            } else if (listMode == 1) {

                // Mirrors the list mode 0 branch: the whitelist is the source and the blacklist
                // the target.
                CallDetails sourceEntity = localRepository.whiteListContactDao().findByNumber(entry.getNumber());

                if (sourceEntity != null) {
                    String targetCallListed = listType.equalsIgnoreCase("NA") ? sourceEntity.getCallListed() : "NA";
                    String targetMessageListed = sourceEntity.getMessageListed();
                    localRepository.whiteListContactDao().updateListedFlags(sourceEntity.getNumber(),
                            targetCallListed,
                            targetMessageListed);
                }

                if (direction == 0) {
                    localRepository.blackListContactDao().updateIncomingCall(entry.getNumber(),
                            listType, restricted);

                    return null;
                }

                localRepository.blackListContactDao().updateOutgoingCall(entry.getNumber(),
                        listType, restricted);
            }

            return null;
        }
    }

    /**
     * Copies an entry to the other list. List mode 0 targets whiteListContactDao and list mode 1
     * targets blackListContactDao. A missing target row is inserted, and an existing one is merged.
     */
    private static class SyncEntryTask extends AsyncTask<MessageRepository, Void, Void> {

        private final LocalRepository localRepository;
        private final int listMode;

        private SyncEntryTask(LocalRepository localRepository, int listMode) {
            this.localRepository = localRepository;
            this.listMode = listMode;
        }

        @Override
        protected Void doInBackground(MessageRepository... params) {
            CallDetails entry = params[0].pendingEntry;

            if (listMode == 0) {
                CallDetails sourceEntry = localRepository.blackListContactDao().findByNumber(entry.getNumber());

                if (sourceEntry != null) {
                    // Works field by field: a value the entry sets clears that field in the source
                    // row to "NA", and an "NA" in the entry keeps the source value.
                    String targetCallListed = entry.getCallListed().equalsIgnoreCase("NA") ? sourceEntry.getCallListed() : "NA";
                    String targetMessageListed = entry.getMessageListed().equalsIgnoreCase("NA") ? sourceEntry.getMessageListed() : "NA";
                    localRepository.blackListContactDao().updateListedFlags(sourceEntry.getNumber(),
                            targetCallListed,
                            targetMessageListed);
                }

                CallDetails targetEntry = localRepository.whiteListContactDao().findByNumber(entry.getNumber());

                // With no target row, the whole entry is inserted as a new whitelist record.
                if (targetEntry == null) {
                    localRepository.whiteListContactDao().insert(new WhiteListRecord(entry));

                    return null;
                }

                // Merges field by field: the entry's value wins unless it is "NA". For example, an
                // entry with call value X and message "NA", over a target whose message value is
                // Y, leaves the row with X and Y.
                String targetCallListed = entry.getCallListed().equalsIgnoreCase("NA") ? targetEntry.getCallListed() : entry.getCallListed();
                String targetMessageListed = entry.getMessageListed().equalsIgnoreCase("NA") ? targetEntry.getMessageListed() : entry.getMessageListed();
                localRepository.whiteListContactDao().updateListedFlags(entry.getNumber(),
                        targetCallListed,
                        targetMessageListed);
            } else if (listMode == 1) {

                // Mirrors the list mode 0 branch: the whitelist is cleared as the source and the
                // blacklist is the target.
                CallDetails sourceEntry = localRepository.whiteListContactDao().findByNumber(entry.getNumber());

                if (sourceEntry != null) {
                    String targetCallListed = entry.getCallListed().equalsIgnoreCase("NA") ? sourceEntry.getCallListed() : "NA";
                    String targetMessageListed = entry.getMessageListed().equalsIgnoreCase("NA") ? sourceEntry.getMessageListed() : "NA";
                    localRepository.whiteListContactDao().updateListedFlags(sourceEntry.getNumber(),
                            targetCallListed,
                            targetMessageListed);
                }

                CallDetails targetEntry = localRepository.blackListContactDao().findByNumber(entry.getNumber());

                if (targetEntry == null) {
                    // With no target row, the whole entry is inserted as a new blacklist contact.
                    localRepository.blackListContactDao().insert(new BlackListContact(entry));

                    return null;
                }

                String targetCallListed = entry.getCallListed().equalsIgnoreCase("NA") ? targetEntry.getCallListed() : entry.getCallListed();
                String targetMessageListed = entry.getMessageListed().equalsIgnoreCase("NA") ? targetEntry.getMessageListed() : entry.getMessageListed();

                localRepository.blackListContactDao().updateListedFlags(entry.getNumber(),
                        targetCallListed,
                        targetMessageListed);
            }

            return null;
        }
    }
}
