/*
 * Applies a screening-settings JSON: stores call and message flags, rules, limits and other
 * switches in the message repository, and moves the default SMS role toward or away from this app.
 * Runs off the main thread, then reports a status back. doInBackground parses four sections
 * (incoming and outgoing calls and messages) into number lists. It folds those lists into the
 * block and allow maps through addEntries, then replaces both list tables with the map contents.
 * onPostExecute turns the status into JSON with buildStatusJson and hands it to the callback, if
 * one was given.
 */
package com.pridanex.scout.callscreening.common;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import app.alrivex.state.SpccClient;
import app.sms.role.DefaultSmsManager;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.blacklist.BlackListContact;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDao;
import com.pridanex.scout.callscreening.blacklist.BlackListContactDao;
import com.pridanex.scout.callscreening.blacklist.WhiteListRecord;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.repository.LocalRepository;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.repository.ScoutServiceClient;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDbTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = "b";

    /**
     * Keyed by number; addEntries merges a later entry for the same number into the earlier one.
     */
    private final HashMap<String, CallDetails> blockEntries = new HashMap<>();

    /**
     * Same layout and merge rule as blockEntries, but filled from the whitelists and written to
     * the allow table.
     */
    private final HashMap<String, CallDetails> allowEntries = new HashMap<>();

    /**
     * Only the constructors read this; the strong context field below is what the rest of the
     * class uses.
     */
    private final WeakReference<Context> contextRef;
    private Context context;

    /**
     * Stays null when the one-argument constructor is used, and then onPostExecute sends nothing.
     */
    private ScoutServiceClient callback;

    public UpdateDbTask(Context context) {
        contextRef = new WeakReference<>(context);
        this.context = contextRef.get();
    }

    public UpdateDbTask(Context context, ScoutServiceClient callback) {
        contextRef = new WeakReference<>(context);
        this.context = contextRef.get();
        this.callback = callback;
    }

    /**
     * Result shape: an outer object whose "data" array holds one object with "pkg" (this package
     * name) and "data". That inner "data" is itself a JSON string with "dateTime" (14 digits,
     * yyyyMMddHHmmss in UTC) and "status" as a string, such as "1".
     */
    private String buildStatusJson(int status) {
        JSONObject statusJson = new JSONObject();
        JSONObject message = new JSONObject();
        JSONArray toAndroid = new JSONArray();
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            statusJson.put("dateTime", sdf.format(cal.getTime()));
            statusJson.put("status", Integer.toString(status));

            JSONObject entry = new JSONObject();
            entry.put("pkg", context.getPackageName());
            entry.put("data", statusJson.toString());
            toAndroid.put(entry);

            message.put("data", toAndroid);
        } catch (JSONException e) {
            // On a JSON error the message built so far is still returned, so it may lack fields or
            // be just "{}".
            Log.e(TAG, e.getMessage(), e);
        }
        return message.toString();
    }

    /**
     * Builds one CallDetails per number. For CALL, listed ("W" or "B") fills the call slot and the
     * message slot is "NA"; for MESSAGE it is the reverse. The two booleans go to the incoming and
     * outgoing flags of the matching kind. Any other list type stores null for each number.
     */
    private void addEntries(List<String> numbers, HashMap<String, CallDetails> entries,
            CallScreeningConstants.ListType listType, String listed, boolean incomingRestricted,
            boolean outgoingRestricted) {
        // A duplicate number within one list is merged with itself: the flags OR together and the
        // listed value stays the same.
        for (String number : numbers) {
            CallDetails details =
                    listType == CallScreeningConstants.ListType.CALL
                            ? new CallDetails(number, listed, "NA", incomingRestricted, outgoingRestricted, false,
                            false)
                            : listType == CallScreeningConstants.ListType.MESSAGE ? new CallDetails(
                                    number, "NA", listed, false, false, incomingRestricted,
                                    outgoingRestricted) : null;

            // An existing entry for this number is merged in: a listed slot and a set flag survive.
            CallDetails old = entries.get(number);
            if (old != null && details != null) {
                // Example: 111 first comes as CALL ("W","NA",in=true), then as MESSAGE
                // ("NA","W",msgIn=true). The result is ("W","W") with incoming-call and
                // incoming-message both true, and the outgoing flags false.
                details = new CallDetails(number, "NA".equals(details.getCallListed()) ? old.getCallListed() : details.getCallListed(),
                        "NA".equals(details.getMessageListed()) ? old.getMessageListed() : details.getMessageListed(),
                        old.isIncomingCallRestricted() || details.isIncomingCallRestricted(), old.isOutgoingCallRestricted() || details.isOutgoingCallRestricted(),
                        old.isIncomingMessageRestricted() || details.isIncomingMessageRestricted(), old.isOutgoingMessageRestricted() || details.isOutgoingMessageRestricted());
            }
            // A null details, from an unknown list type, is still stored and replaces any earlier
            // entry for that number.
            entries.put(number, details);
        }
    }

    /**
     * Returns 1 if the settings were stored and no message screening is waiting for the SMS role.
     * Returns 0 otherwise, including on missing or malformed JSON.
     */
    @Override
    protected Integer doInBackground(String... params) {
        int result = 0;
        try {
            MessageRepository preference =
                    ((CallScreeningApp) context.getApplicationContext()).getMessageRepository();
            // A JSON handed to execute() is applied; without one the latest stored JSON is used.
            String restrictionStr = params.length > 0 && !TextUtils.isEmpty(params[0]) ? params[0]
                    : preference.getCallScreeningJsonRepository().queryLatestJsonString();

            // With no settings, nothing is changed and status 0 is reported.
            if (restrictionStr == null || TextUtils.isEmpty(restrictionStr)) {
                return 0;
            }

            // A missing section or required key from here on throws JSONException to the outer
            // catch, which returns 0. Preferences already written before the failing key stay
            // written, and the list tables stay untouched.
            JSONObject restrictionObj = new JSONObject(restrictionStr);
            Log.d(TAG, " UpdateDBAsyncTask " + restrictionStr);
            JSONObject incomingCalls = restrictionObj.getJSONObject("incomingCalls");

            // Only status 1 turns screening on; any other integer turns it off.
            preference.setScreeningIncomingCalls(1 == incomingCalls.getInt("status"));
            // Only the first comparison trims the restriction. A value matching none of the three
            // phrases leaves the stored rule unchanged; the other three sections follow the same
            // pattern.
            if ("Allow calls only to contacts".equalsIgnoreCase(
                    incomingCalls.getString("restriction").trim())) {
                preference.setCallScreeningRule(1);
            } else if ("Block call black list".equalsIgnoreCase(
                    incomingCalls.getString("restriction"))) {
                preference.setCallScreeningRule(2);
            } else if ("Allow call white list".equalsIgnoreCase(
                    incomingCalls.getString("restriction"))) {
                preference.setCallScreeningRule(3);
            }

            List<String> inBlacklist = new ArrayList<>();
            List<String> inWhitelist = new ArrayList<>();

            // A missing or non-string list key is caught here alone, so that list stays empty and
            // parsing goes on.
            try {
                if (!"".equals(incomingCalls.getString("blacklist").trim())) {
                    // Items are split on commas and not trimmed. "111, 222" yields "111" and "
                    // 222", which do not match "222" in another list. "111,,222" also yields an
                    // empty entry between them.
                    inBlacklist.addAll(Arrays.asList(incomingCalls.getString("blacklist").split(",")));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }

            try {
                if (!"".equals(incomingCalls.getString("whitelist").trim())) {
                    inWhitelist.addAll(Arrays.asList(incomingCalls.getString("whitelist").split(",")));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }

            // Outgoing calls follow the same status, rule and list handling as incoming calls.
            JSONObject outgoingCalls = restrictionObj.getJSONObject("outgoingCalls");
            preference.setScreeningOutgoingCalls(1 == outgoingCalls.getInt("status"));
            if ("Allow calls only to contacts".equalsIgnoreCase(
                    outgoingCalls.getString("restriction").trim())) {
                preference.setOutgoingCallRule(1);
            } else if ("Block call black list".equalsIgnoreCase(
                    outgoingCalls.getString("restriction"))) {
                preference.setOutgoingCallRule(2);
            } else if ("Allow call white list".equalsIgnoreCase(
                    outgoingCalls.getString("restriction"))) {
                preference.setOutgoingCallRule(3);
            }

            List<String> outWhitelist = new ArrayList<>();
            List<String> outBlacklist = new ArrayList<>();

            try {
                if (!TextUtils.isEmpty(outgoingCalls.getString("blacklist").trim())) {
                    outBlacklist.addAll(Arrays.asList(outgoingCalls.getString("blacklist").split(",")));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }

            try {
                if (!TextUtils.isEmpty(outgoingCalls.getString("whitelist").trim())) {
                    outWhitelist.addAll(Arrays.asList(outgoingCalls.getString("whitelist").split(",")));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }

            // Incoming messages use the message phrases and also decide the returned status below.
            JSONObject incomingMessages = restrictionObj.getJSONObject("incomingMessages");
            preference.setScreeningIncomingMessages(1 == incomingMessages.getInt("status"));
            // 0 when message screening is on but this app is not yet the default SMS app
            result = incomingMessages.getInt("status") == 1 && CallScreeningUtils.isSmsCapable(
                    context) && !context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))
                    ? 0 : 1;

            boolean allowMessagesFromContacts =
                    "Allow message only to contacts".equalsIgnoreCase(
                            incomingMessages.getString("restriction").trim());
            if (allowMessagesFromContacts) {
                preference.setMessageScreeningRule(1);
            } else if ("Block message black list".equalsIgnoreCase(
                    incomingMessages.getString("restriction"))) {
                preference.setMessageScreeningRule(2);
            } else if ("Allow message white list".equalsIgnoreCase(
                    incomingMessages.getString("restriction"))) {
                preference.setMessageScreeningRule(3);
            }

            List<String> msgInBlacklist = new ArrayList<>();
            List<String> msgInWhitelist = new ArrayList<>();

            try {
                if (!TextUtils.isEmpty(incomingMessages.getString("blacklist").trim())) {
                    msgInBlacklist.addAll(Arrays.asList(incomingMessages.getString("blacklist").split(",")));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }

            try {
                if (!TextUtils.isEmpty(incomingMessages.getString("whitelist").trim())) {
                    msgInWhitelist.addAll(Arrays.asList(incomingMessages.getString("whitelist").split(",")));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }

            // Outgoing messages follow the same parsing as incoming messages.
            JSONObject outgoingMessages = restrictionObj.getJSONObject("outgoingMessages");
            preference.setScreeningOutgoingMessages(1 == outgoingMessages.getInt("status"));
            // This check can only lower the result to 0, never raise it back. Either message
            // direction alone can therefore make the result 0.
            if (outgoingMessages.getInt("status") == 1 && CallScreeningUtils.isSmsCapable(
                    context) && !context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                result = 0;
            }
            if ("Allow message only to contacts".equalsIgnoreCase(
                    outgoingMessages.getString("restriction").trim())) {
                preference.setOutgoingMessageRule(1);
            } else if ("Block message black list".equalsIgnoreCase(
                    outgoingMessages.getString("restriction"))) {
                preference.setOutgoingMessageRule(2);
            } else if ("Allow message white list".equalsIgnoreCase(
                    outgoingMessages.getString("restriction"))) {
                preference.setOutgoingMessageRule(3);
            }

            List<String> msgOutWhitelist = new ArrayList<>();
            List<String> msgOutBlacklist = new ArrayList<>();

            try {
                if (!TextUtils.isEmpty(outgoingMessages.getString("blacklist").trim())) {
                    msgOutBlacklist.addAll(Arrays.asList(outgoingMessages.getString("blacklist").split(",")));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }

            try {
                if (!TextUtils.isEmpty(outgoingMessages.getString("whitelist").trim())) {
                    msgOutWhitelist.addAll(Arrays.asList(outgoingMessages.getString("whitelist").split(",")));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString(), e);
            }

            // The SMS-role changes below go through this module.
            DefaultSmsManager defaultSmsManager =
                    (DefaultSmsManager) SpccClient.getInstance(context).createModule(10);
            boolean isScreeningIncomingMessage = preference.isScreeningIncomingMessages();
            boolean isScreeningOutgoingMessage = preference.isScreeningOutgoingMessages();

            // Read here, before any switch, so the value saved later is the app that held the role
            // before this task.
            String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(context);

            // The stored flags just written decide here, not the raw statuses, though they hold
            // the same values.
            if (isScreeningIncomingMessage || isScreeningOutgoingMessage) {
                // If this app is not the default SMS app, remember the current default and take over
                if (!context.getPackageName().equals(defaultPackageName)) {
                    // Called before asking for the role, and only when this app does not hold it
                    // yet.
                    CallScreeningUtils.prepareSmsRole(context);
                    defaultSmsManager.setDefaultSmsApplication(context.getPackageName());
                    Log.d(TAG, "doInBackground: default SMS app set as :- " + context.getPackageName());
                    // Saved only on takeover, so a later restore returns the role to this package.
                    preference.setDefaultMessagingApp(defaultPackageName);
                }
            } else {
                // If this app is the default SMS app and message screening is disabled, restore the
                // stored default app
                if (context.getPackageName().equals(defaultPackageName)) {
                    // Restores whatever was last saved by a takeover. The role moves only when
                    // this app currently holds it.
                    String packageName = preference.getDefaultMessagingApp();
                    defaultSmsManager.setDefaultSmsApplication(packageName);
                    Log.d(TAG, "doInBackground: default SMS app set as :- " + packageName);
                }
            }

            // These four top-level keys are required. Each flag is stored twice, as the active
            // value and as the server value.
            preference.setCarrierMessageAllowed(1 == restrictionObj.getInt("allowCarrierMessages"));

            preference.setVibration(1 == restrictionObj.getInt("vibrate"));
            preference.setServerVibration(1 == restrictionObj.getInt("vibrate"));

            preference.setGroupNotification(1 == restrictionObj.getInt("groupNotificationMessages"));
            preference.setServerGroupNotification(
                    1 == restrictionObj.getInt("groupNotificationMessages"));

            preference.setPrefAutoDelete(1 == restrictionObj.getInt("deleteOldMessages"));
            preference.setServerAutoDelete(1 == restrictionObj.getInt("deleteOldMessages"));
            // Example: a value below MIN or above MAX becomes the SMS default; a value equal to
            // MIN or MAX is kept.
            int smsLimit = restrictionObj.getInt("textMessage");
            // Keeps the value only when it lies within MIN_MESSAGES_PER_THREAD..MAX_MESSAGES_PER_THREAD inclusive.
            // Anything outside that range is replaced by DEFAULT_MAX_SMS_PER_THREAD.
            if (!(smsLimit < CallScreeningConstants.MIN_MESSAGES_PER_THREAD
                    || smsLimit > CallScreeningConstants.MAX_MESSAGES_PER_THREAD)) {
            } else {
                smsLimit = CallScreeningConstants.DEFAULT_MAX_SMS_PER_THREAD;
            }
            // The SMS limit is stored in both the active and the server slot.
            preference.setMaxSmsMessagesPerThread(smsLimit);
            preference.setServerMaxSmsMessagesPerThread(smsLimit);

            int mmsLimit = restrictionObj.getInt("multimediaMessage");
            // Same range check as for SMS, but the replacement is DEFAULT_MAX_MMS_PER_THREAD.
            if (!(mmsLimit < CallScreeningConstants.MIN_MESSAGES_PER_THREAD
                    || mmsLimit > CallScreeningConstants.MAX_MESSAGES_PER_THREAD)) {
            } else {
                mmsLimit = CallScreeningConstants.DEFAULT_MAX_MMS_PER_THREAD;
            }
            preference.setMaxMmsMessagesPerThread(mmsLimit);
            preference.setServerMaxMmsMessagesPerThread(mmsLimit);
            // Empties both maps so every entry comes from this JSON alone.
            if (!allowEntries.isEmpty()) {
                allowEntries.clear();
            }
            if (!blockEntries.isEmpty()) {
                blockEntries.clear();
            }

            // Numbers in both call whitelists are pulled out of each one-way list into this common
            // list. Example: incoming "111,222" and outgoing "222,333" give common [222], incoming
            // [111], outgoing [333].
            List<String> commonAllowCallContact = new ArrayList<>();
            List<String> inRemoveAllowList = new ArrayList<>();
            List<String> outRemoveAllowList = new ArrayList<>();
            commonAllowCallContact.addAll(inWhitelist);
            // retainAll keeps duplicates from the incoming list, so a number repeated there
            // appears in the common list more than once. addEntries merges the repeats.
            commonAllowCallContact.retainAll(outWhitelist);
            for (String number : inWhitelist) {
                if (commonAllowCallContact.contains(number)) {
                    inRemoveAllowList.add(number);
                }
            }
            // Without this removal, a common number would also be added again one-way. The merge
            // would give the same flags, but with extra work.
            inWhitelist.removeAll(inRemoveAllowList);
            for (String number : outWhitelist) {
                if (commonAllowCallContact.contains(number)) {
                    outRemoveAllowList.add(number);
                }
            }
            outWhitelist.removeAll(outRemoveAllowList);
            //list common message allowed contacts.
            List<String> commonAllowMessages = new ArrayList<>();
            List<String> msgInRemoveAllowList = new ArrayList<>();
            List<String> msgOutRemoveAllowList = new ArrayList<>();
            commonAllowMessages.addAll(msgInWhitelist);
            commonAllowMessages.retainAll(msgOutWhitelist);
            for (String number : msgInWhitelist) {
                if (commonAllowMessages.contains(number)) {
                    msgInRemoveAllowList.add(number);
                }
            }
            msgInWhitelist.removeAll(msgInRemoveAllowList);
            for (String number : msgOutWhitelist) {
                if (commonAllowMessages.contains(number)) {
                    msgOutRemoveAllowList.add(number);
                }
            }
            msgOutWhitelist.removeAll(msgOutRemoveAllowList);
            // Numbers common to both call whitelists are allowed both call directions, and numbers
            // common to both message whitelists both message directions; a number in all four
            // lists ends up as one "W"/"W" entry with every direction allowed.
            addEntries(commonAllowCallContact, allowEntries, CallScreeningConstants.ListType.CALL,
                    "W", true, true);
            addEntries(commonAllowMessages, allowEntries, CallScreeningConstants.ListType.MESSAGE,
                    "W", true, true);
            //Block list
            List<String> commonBlockCallContact = new ArrayList<>();
            List<String> inRemoveBlockList = new ArrayList<>();
            List<String> outRemoveBlockList = new ArrayList<>();
            commonBlockCallContact.addAll(inBlacklist);
            commonBlockCallContact.retainAll(outBlacklist);
            for (String number : inBlacklist) {
                if (commonBlockCallContact.contains(number)) {
                    inRemoveBlockList.add(number);
                }
            }
            inBlacklist.removeAll(inRemoveBlockList);
            for (String number : outBlacklist) {
                if (commonBlockCallContact.contains(number)) {
                    outRemoveBlockList.add(number);
                }
            }
            outBlacklist.removeAll(outRemoveBlockList);
            // list common message block contacts.
            List<String> commonBlockMessages = new ArrayList<>();
            List<String> msgInRemoveBlockList = new ArrayList<>();
            List<String> msgOutRemoveBlockList = new ArrayList<>();
            commonBlockMessages.addAll(msgInBlacklist);
            commonBlockMessages.retainAll(msgOutBlacklist);
            for (String number : msgInBlacklist) {
                if (commonBlockMessages.contains(number)) {
                    msgInRemoveBlockList.add(number);
                }
            }
            msgInBlacklist.removeAll(msgInRemoveBlockList);
            for (String number : msgOutBlacklist) {
                if (commonBlockMessages.contains(number)) {
                    msgOutRemoveBlockList.add(number);
                }
            }
            msgOutBlacklist.removeAll(msgOutRemoveBlockList);
            // Same as for the allow side, applied to the blacklists. A number in all four lists
            // ends up as one "B"/"B" entry with every flag true.
            addEntries(commonBlockCallContact, blockEntries, CallScreeningConstants.ListType.CALL,
                    "B", true, true);
            addEntries(commonBlockMessages, blockEntries, CallScreeningConstants.ListType.MESSAGE,
                    "B", true, true);
            // A number left in a call list and also in a message list is put again by the later
            // message call, which merges the message entry into the call entry in the same map.
            addEntries(inBlacklist, blockEntries, CallScreeningConstants.ListType.CALL,
                    "B", true, false);
            addEntries(inWhitelist, allowEntries, CallScreeningConstants.ListType.CALL,
                    "W", true, false);
            addEntries(outBlacklist, blockEntries, CallScreeningConstants.ListType.CALL,
                    "B", false, true);
            addEntries(outWhitelist, allowEntries, CallScreeningConstants.ListType.CALL,
                    "W", false, true);
            addEntries(msgInBlacklist, blockEntries, CallScreeningConstants.ListType.MESSAGE,
                    "B", true, false);
            addEntries(msgInWhitelist, allowEntries, CallScreeningConstants.ListType.MESSAGE,
                    "W", true, false);
            addEntries(msgOutBlacklist, blockEntries, CallScreeningConstants.ListType.MESSAGE,
                    "B", false, true);
            addEntries(msgOutWhitelist, allowEntries, CallScreeningConstants.ListType.MESSAGE,
                    "W", false, true);
            // Both tables are wiped and refilled, so after a successful run they hold exactly the
            // map contents. Rows from earlier settings do not survive.
            BlackListContactDao blockContactDao = LocalRepository.getInstance(context).blackListContactDao();
            WhiteListContactDao allowContactDao =
                    LocalRepository.getInstance(context).whiteListContactDao();
            blockContactDao.deleteAll();
            allowContactDao.deleteAll();
            // Map iteration order is unspecified, so rows go in no particular order.
            for (CallDetails details : blockEntries.values()) {
                blockContactDao.insert(new BlackListContact(details));
            }

            for (CallDetails details : allowEntries.values()) {
                allowContactDao.insert(new WhiteListRecord(details));
            }
            // Tells the database to re-check table versions so observers of these tables see the
            // new rows.
            LocalRepository.getInstance(context).getInvalidationTracker().refreshVersionsAsync();
            // Holds the task for one second before the result is handed to onPostExecute.
            Thread.sleep(1000);
            return result;
        } catch (JSONException e) {

            // The JSON failure falls through to the final return of 0.
            Log.e(TAG, e.getMessage(), e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted sleep still returns the computed status, since the tables are already
            // written.
            return result;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // With no callback the status is dropped; otherwise it is wrapped by buildStatusJson
        // before sending.
        if (callback != null) {
            callback.sendMessage(buildStatusJson(result));
        }
    }

}
