package com.pridanex.scout.callscreening.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.blacklist.CallScreeningJson;
import com.pridanex.scout.callscreening.blacklist.BlackListContact;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDao;
import com.pridanex.scout.callscreening.blacklist.BlackListContactDao;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.common.UpdateDbTask;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.repository.LocalRepository;
import com.pridanex.scout.callscreening.repository.MessageRepository;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
ContentProvider exposing the blacklist/whitelist contacts and the call screening settings
to a fixed set of trusted packages.
 */
public class CallScreeningProvider extends ContentProvider {

    // Create a UriMatcher that will match URIs with the specified content URI
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // Add URI patterns to the UriMatcher with corresponding integer codes
    static {
        // The integer codes are shared by query, insert, update, delete and getType, so changing
        // one number means changing every switch that uses it.
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "all_blacklist_contacts", 1);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "all_whitelist_contacts", 2);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "all_blacklist_call_contacts", 3);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "all_whitelist_call_contacts", 4);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "all_blacklist_message_contact", 5);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "all_whitelist_message_contact", 6);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "insert_blacklist_contact", 7);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "insert_whitelist_contact", 8);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "delete_blacklist_contact", 9);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "delete_whitelist_contact", 10);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "update_blacklist_contact", 11);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "update_whitelist_contact", 12);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "insert_call_screening_json", 13);
        uriMatcher.addURI("com.pridanex.scout.callscreening.provider", "check_app_permissions", 14);
    }

    /**
     * Every one of these must be granted for check_app_permissions to report true; adding an entry
     * makes that check stricter.
     */
    private static final String[] permissions = {"android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS",
            "android.permission.RECEIVE_SMS", "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.CALL_PHONE",
            "android.permission.SEND_SMS", "android.permission.READ_SMS"};

    @Override
    public boolean onCreate() {
        // No setup is done here; the repository is fetched on each request through getInstance.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        final Context context = getContext();

        // Check if the caller is allowed to use this provider
        boolean isAllowed = isCallerAllowed(context, Binder.getCallingUid());
        // A rejected caller receives null, not an exception, so clients must treat a null cursor
        // as possibly meaning access was refused.
        if (!isAllowed) {
            // If the caller is not allowed, return null
            return null;
        }

        // Match the URI to the appropriate code
        switch (uriMatcher.match(uri)) {
            case 1:
                // all_blacklist_contacts: get all blacklist contacts from blackListContactDao
                cursor = LocalRepository.getInstance(context).blackListContactDao().queryAll();
                break;
            case 2:
                // all_whitelist_contacts: get all whitelist contacts from whiteListContactDao
                cursor = LocalRepository.getInstance(context).whiteListContactDao().queryAll();
                break;
            case 3:
                // all_blacklist_call_contacts: get blacklist call contacts from blackListContactDao
                cursor = LocalRepository.getInstance(context).blackListContactDao().queryCallListed(selectionArgs[0]);
                break;
            case 4:
                // all_whitelist_call_contacts: get whitelist call contacts from whiteListContactDao
                cursor = LocalRepository.getInstance(context).whiteListContactDao().queryCallListed(selectionArgs[0]);
                break;
            case 5:
                // all_blacklist_message_contact: get blacklist message contacts from blackListContactDao
                cursor = LocalRepository.getInstance(context).blackListContactDao().queryMessageListed(selectionArgs[0]);
                break;
            case 6:
                // all_whitelist_message_contact: get whitelist message contacts from whiteListContactDao
                cursor = LocalRepository.getInstance(context).whiteListContactDao().queryMessageListed(selectionArgs[0]);
                break;
            // This branch returns its own single-row cursor straight away and never reaches the
            // shared return at the end. The row always has id 1, followed by the combined result
            // for every permission in the list.
            case 14:
                // check_app_permissions: check if the required permissions are granted
                // and return a MatrixCursor with the result
                String[] columns = {"id", "isPermissionsGranted"};
                boolean isPermissionsGranted = hasPermissions(context, permissions);
                MatrixCursor permissionsCursor = new MatrixCursor(columns);
                permissionsCursor.addRow(new Object[]{1, isPermissionsGranted});
                return permissionsCursor;
            // A query on this URI also writes: it builds the current settings, saves them as a new
            // JSON row and then returns the cursor over the stored JSON.
            case 13:
                // insert_call_screening_json: build a JSON object with the current settings,
                // store it and return the stored JSON
                String settingsJson = buildSettingsJson(context);

                CallScreeningJson jsonEntry = new CallScreeningJson(settingsJson);
                LocalRepository.getInstance(context).callScreeningJsonDao().insert(jsonEntry); // save json to db
                cursor = LocalRepository.getInstance(context).callScreeningJsonDao().queryLatest();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Code 14 has no case here, so getType on check_app_permissions throws like an unknown
        // URI, even though query accepts it.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.all_blacklist_contacts";
            case 2:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.all_whitelist_contacts";
            case 3:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.all_blacklist_call_contacts";
            case 4:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.all_whitelist_call_contacts";
            case 5:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.all_blacklist_message_contact";
            case 6:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.all_whitelist_message_contact";
            case 7:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.insert_blacklist_contact";
            case 8:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.insert_whitelist_contact";
            case 9:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.delete_blacklist_contact";
            case 10:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.delete_whitelist_contact";
            case 11:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.update_blacklist_contact";
            case 12:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.update_whitelist_contact";
            case 13:
                return "vnd.android.cursor.dir/com.pridanex.scout.callscreening.provider.insert_call_screening_json";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri value;
        // Check if the caller is allowed to use this provider
        boolean isAllowed = isCallerAllowed(getContext(), Binder.getCallingUid());
        if (!isAllowed) {
            // If the caller is not allowed, return null
            return null;
        }

        // Match the URI to the appropriate code
        switch (uriMatcher.match(uri)) {
            case 7:
                // insert_blacklist_contact: insert the given values into the blackListContact table
                value = insertRecord(uri, values, "blackListContact", "insert_blacklist_contact");
                break;
            case 8:
                // insert_whitelist_contact: insert the given values into the whiteListContact table
                value = insertRecord(uri, values, "whiteListContact", "insert_whitelist_contact");
                break;
            case 13:
                // insert_call_screening_json: insert the given values into the callScreeningJson table
                value = insertRecord(uri, values, "callScreeningJson", "insert_call_screening_json");
                // Receive the JSON string representation of the
                // new call screening settings to apply.
                final String receivedJson = values.getAsString(CallScreeningConstants.EXTRA_JSON_STRING);
                String validJson;
                // Check if the JSON string is empty.
                if (receivedJson.isEmpty()) {
                    Log.d("CallScreeningProvider", "Response is Empty response. Apply default values");
                    validJson = CallScreeningUtils.getDefaultSettingsJson();
                } else {
                    validJson = receivedJson;
                }
                // Any prefix before the first brace is removed, so "ok{...}" is stored as "{...}";
                // a string without '{' is kept whole.
                String jsonString = validJson.substring(Math.max(0, validJson.indexOf("{")), validJson.length()); // drop any characters before the first '{'

                CallScreeningJson callScreeningJson = new CallScreeningJson(jsonString);
                LocalRepository.getInstance(getContext().getApplicationContext()).callScreeningJsonDao().insert(callScreeningJson); // save json to db
                // Apply the received settings in the background.
                new UpdateDbTask(getContext()).execute(jsonString);
                break;
            default:
                throw new UnsupportedOperationException("insert operation not supported");
        }
        return value;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Check if the caller is allowed to use this provider
        boolean isAllowed = isCallerAllowed(getContext(), Binder.getCallingUid());
        // Both update and delete signal a refused caller with -1, which a caller can tell apart
        // from a row count of zero.
        if (!isAllowed) {
            // If the caller is not allowed, return -1
            return -1;
        }

        // Match the URI to the appropriate code
        switch (uriMatcher.match(uri)) {
            case 11:
                // update_blacklist_contact: update the blackListContact table with the given values and selection
                return updateRecord(values, selection, selectionArgs, "blackListContact");
            case 12:
                // update_whitelist_contact: update the whiteListContact table with the given values and selection
                return updateRecord(values, selection, selectionArgs, "whiteListContact");
            default:
                throw new UnsupportedOperationException("update operation not supported");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Check if the caller is allowed to use this provider
        boolean isAllowed = isCallerAllowed(getContext(), Binder.getCallingUid());
        if (!isAllowed) {
            // If the caller is not allowed, return -1
            return -1;
        }

        // Match the URI to the appropriate code
        switch (uriMatcher.match(uri)) {
            case 9:
                // delete_blacklist_contact: delete matching rows from the blackListContact table
                return deleteRecord(selection, selectionArgs, "blackListContact");
            case 10:
                // delete_whitelist_contact: delete matching rows from the whiteListContact table
                return deleteRecord(selection, selectionArgs, "whiteListContact");
            default:
                throw new UnsupportedOperationException("delete operation not supported");
        }
    }

    // Helper method to update a record in the database
    private int updateRecord(ContentValues values, String selection, String[] selectionArgs, String tableName) {
        // CONFLICT_REPLACE means that if the new values collide with a unique constraint, the
        // colliding row is replaced rather than the update failing. The count only includes rows
        // matched by selection.
        return LocalRepository.getInstance(getContext()).getOpenHelper().getWritableDatabase().update(tableName, SQLiteDatabase.CONFLICT_REPLACE, values, selection, selectionArgs);
    }

    // Helper method to delete a record from the database
    private int deleteRecord(String selection, String[] selectionArgs, String tableName) {
        // A null selection deletes every row in the table, as SQLiteDatabase.delete does.
        return LocalRepository.getInstance(getContext()).getOpenHelper().getWritableDatabase().delete(tableName, selection, selectionArgs);
    }

    // Helper method to insert a record into the database
    private Uri insertRecord(Uri uri, ContentValues values, String tableName, String uriDirectory) {
        // insert returns -1 when the row could not be written; that id is still put into the
        // returned URI, for example ".../insert_blacklist_contact/-1".
        long id = LocalRepository.getInstance(getContext()).getOpenHelper().getWritableDatabase().insert(tableName, SQLiteDatabase.CONFLICT_REPLACE, values);
        // Observers of the requested URI are notified whether or not the insert succeeded.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("content://com.pridanex.scout.callscreening.provider/" + uriDirectory + "/" + id);
    }


    // This method builds a JSON object containing the settings for the Call Screening app.
    // It queries the database to retrieve relevant data and formats it into the JSON structure.
    private String buildSettingsJson(Context context) {
        // Get the instance of the MessageRepository from the application context
        MessageRepository messageRepository = ((CallScreeningApp) context.getApplicationContext()).getMessageRepository();

        // Initialize JSON objects for different sections of the settings
        JSONObject jsonObject = new JSONObject();
        JSONObject incomingCalls = new JSONObject();
        JSONObject outgoingCalls = new JSONObject();
        JSONObject incomingMessages = new JSONObject();
        JSONObject outgoingMessages = new JSONObject();

        try {
            // Get instances of the DAO (Data Access Objects) for accessing the database
            BlackListContactDao blackListContactDao = LocalRepository.getInstance(context).blackListContactDao();
            WhiteListContactDao whiteListContactDao = LocalRepository.getInstance(context).whiteListContactDao();

            // Fetch call-related data from the database
            String incomingCallBlacklist = buildBlacklistCallNumbers(blackListContactDao, true, 0);
            String incomingCallWhitelist = buildWhitelistCallNumbers(whiteListContactDao, true, 0);
            incomingCalls.put("status", messageRepository.isScreeningIncomingCalls() ? 1 : 0);

            // Determine the call screening rule for incoming calls
            switch (messageRepository.getCallScreeningRule()) {
                case 2:
                    incomingCalls.put("restriction", "Block call black list");
                    break;
                case 3:
                    incomingCalls.put("restriction", "Allow call white list");
                    break;
                case 1:
                    incomingCalls.put("restriction", "Allow calls only to contacts");
                    break;
                default:
                    Log.d("CallScreenProvider", "Switch default");
                    break;
            }

            // Add blacklist and whitelist for incoming calls to the JSON
            incomingCalls.put("blacklist", incomingCallBlacklist);
            incomingCalls.put("whitelist", incomingCallWhitelist);


            // The above settings for incoming calls have been configured.
            // Similar code blocks below are for outgoing calls, incoming messages, and outgoing messages.

            // Add blacklist and whitelist for outgoing calls to the JSON
            outgoingCalls.put("status", messageRepository.isScreeningOutgoingCalls() ? 1 : 0);
            String outgoingCallBlacklist = buildBlacklistCallNumbers(blackListContactDao, true, 1);
            String outgoingCallWhitelist = buildWhitelistCallNumbers(whiteListContactDao, true, 1);
            switch (messageRepository.getOutgoingCallScreeningRule()) {
                case 2:
                    outgoingCalls.put("restriction", "Block call black list");
                    break;
                case 3:
                    outgoingCalls.put("restriction", "Allow call white list");
                    break;
                case 1:
                    outgoingCalls.put("restriction", "Allow calls only to contacts");
                    break;
                default:
                    Log.d("CallScreenProvider", "Switch default");
                    break;
            }

            outgoingCalls.put("blacklist", outgoingCallBlacklist);
            outgoingCalls.put("whitelist", outgoingCallWhitelist);

            // Add blacklist and whitelist for incoming messages to the JSON
            String incomingMessageBlacklist = buildBlacklistMessageNumbers(blackListContactDao, true, 0);
            String incomingMessageWhitelist = buildWhitelistMessageNumbers(whiteListContactDao, true, 0);
            incomingMessages.put("status", messageRepository.isScreeningIncomingMessages() ? 1 : 0);
            // These message switches have no default branch; an unknown rule also leaves
            // "restriction" unset.
            switch (messageRepository.getMessageScreeningRule()) {
                case 2:
                    incomingMessages.put("restriction", "Block message black list");
                    break;
                case 3:
                    incomingMessages.put("restriction", "Allow message white list");
                    break;
                case 1:
                    incomingMessages.put("restriction", "Allow message only to contacts");
                    break;
            }
            incomingMessages.put("blacklist", incomingMessageBlacklist);
            incomingMessages.put("whitelist", incomingMessageWhitelist);

            // Add blacklist and whitelist for outgoing messages to the JSON
            outgoingMessages.put("status", messageRepository.isScreeningOutgoingMessages() ? 1 : 0);
            String outgoingMessageBlacklist = buildBlacklistMessageNumbers(blackListContactDao, true, 1);
            String outgoingMessageWhitelist = buildWhitelistMessageNumbers(whiteListContactDao, true, 1);
            switch (messageRepository.getOutgoingMessageScreeningRule()) {
                case 2:
                    outgoingMessages.put("restriction", "Block message black list");
                    break;
                case 3:
                    outgoingMessages.put("restriction", "Allow message white list");
                    break;
                case 1:
                    outgoingMessages.put("restriction", "Allow message only to contacts");
                    break;
            }
            outgoingMessages.put("blacklist", outgoingMessageBlacklist);
            outgoingMessages.put("whitelist", outgoingMessageWhitelist);

            // Add other settings to the JSON, such as name, incoming calls, outgoing calls, etc.
            jsonObject.put("name", "Revert");
            jsonObject.put("incomingCalls", incomingCalls);
            jsonObject.put("outgoingCalls", outgoingCalls);
            jsonObject.put("incomingMessages", incomingMessages);
            jsonObject.put("outgoingMessages", outgoingMessages);
            jsonObject.put("allowCarrierMessages", messageRepository.isCarrierMessageAllowed() ? 1 : 0);
            jsonObject.put("vibrate", messageRepository.isVibrationEnabled() ? 1 : 0);
            jsonObject.put("groupNotificationMessages", messageRepository.isGroupNotificationEnabled() ? 1 : 0);
            jsonObject.put("deleteOldMessages", messageRepository.isPrefAutoDeleteEnabled() ? 1 : 0);
            // These two values are written as returned by the repository, without conversion.
            jsonObject.put("textMessage", messageRepository.getMaxSmsMessagesPerThread());
            jsonObject.put("multimediaMessage", messageRepository.getServerMaxMmsMessagesPerThread());
        } catch (JSONException e) {
            // Print the stack trace if there is an exception during JSON object creation
            e.printStackTrace();
        }
        // Return the resulting JSON string representing the settings for the Call Screening app.
        return jsonObject.toString();
    }

    // Build a string representing the phone numbers from whitelisted contacts
    private String buildWhitelistCallNumbers(WhiteListContactDao dao, boolean flag, int direction) {
        // Fetch the list of whitelisted contact numbers based on the given flag and direction.
        List<CallDetails> whitelistContactNumbers = direction == 0
                ? dao.findByIncomingCall("W", flag)
                : dao.findOutgoingCall("W", flag);

        // Initialize an empty string to store the result.
        String result = "";

        // Iterate over the fetched contact numbers and append them to the result string,
        // separated by a comma.
        for (int i = 0; i < whitelistContactNumbers.size(); i++) {
            result += whitelistContactNumbers.get(i).getNumber() + ",";
        }

        // Trim the trailing comma from the result string, if it's not empty.
        if (result.length() > 0) {
            // Only the single trailing comma added by the loop is removed: "111,222," becomes
            // "111,222".
            result = result.substring(0, result.length() - 1);
        }

        // Return the final result string containing the phone numbers from whitelisted contacts.
        return result;
    }

    // Build a string representing the phone numbers from blacklisted contacts
    private String buildBlacklistCallNumbers(BlackListContactDao dao, boolean flag, int direction) {
        // Fetch the list of blacklisted contact numbers based on the given flag and direction.
        List<BlackListContact> blacklistContactNumbers = direction == 0
                ? dao.findByIncomingCall("B", flag)
                : dao.findOutgoingCall("B", flag);

        // Initialize an empty string to store the result.
        String result = "";

        // Iterate over the fetched contact numbers and append them to the result string,
        // separated by a comma.
        for (int i = 0; i < blacklistContactNumbers.size(); i++) {
            result += blacklistContactNumbers.get(i).getNumber() + ",";
        }

        // Trim the trailing comma from the result string, if it's not empty.
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }

        // Return the final result string containing the phone numbers from blacklisted contacts.
        return result;
    }

    // Check if the caller is allowed to access the provider based on their package name
    private boolean isCallerAllowed(Context context, int callerUid) {
        final String scoutPackage = "com.pridanex.scout";
        final String scoutSswPackage = "com.pridanex.scout.ssw";
        final String setupWizardPackage = "com.sonimtech.setupwizard";
        // getPackagesForUid may return null for a uid with no packages, and the loop below would
        // then throw. Several packages can share one uid; one matching name is enough to allow the
        // caller.
        String[] packages = context.getPackageManager().getPackagesForUid(callerUid);
        for (String pkg : packages) {
            // Names are compared ignoring case, and only these three exact package names pass; no
            // prefix match is done, so a package such as com.pridanex.scout.other is rejected. The
            // package must also be signed with this app's certificate.
            if ((setupWizardPackage.equalsIgnoreCase(pkg) || scoutPackage.equalsIgnoreCase(pkg) || scoutSswPackage.equalsIgnoreCase(pkg))
                    && context.getPackageManager().checkSignatures(context.getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH)
                return true;
        }
        return false;
    }

    // Build a string representing the phone numbers from whitelisted message contacts
    private String buildWhitelistMessageNumbers(WhiteListContactDao dao, boolean flag, int direction) {
        // Fetch the list of whitelisted message contact numbers based on the given flag and direction.
        List<CallDetails> whitelistContactNumbers = direction == 0
                ? dao.findByIncomingMessage("W", flag)
                : dao.findMessageListedByOutgoing("W", flag);

        // Initialize an empty string to store the result.
        String result = "";

        // Iterate over the fetched contact numbers and append them to the result string,
        // separated by a comma.
        for (int i = 0; i < whitelistContactNumbers.size(); i++) {
            result += whitelistContactNumbers.get(i).getNumber() + ",";
        }

        // Trim the trailing comma from the result string, if it's not empty.
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }

        // Return the final result string containing the phone numbers from whitelisted message contacts.
        return result;
    }

    // Build a string representing the phone numbers from blacklisted message contacts
    private String buildBlacklistMessageNumbers(BlackListContactDao dao, boolean flag, int direction) {
        // Fetch the list of blacklisted message contact numbers based on the given flag and direction.
        List<BlackListContact> blacklistContactNumbers = direction == 0
                ? dao.findByIncomingMessage("B", flag)
                : dao.findMessageListedByOutgoing("B", flag);

        // Initialize an empty string to store the result.
        String result = "";

        // Iterate over the fetched contact numbers and append them to the result string,
        // separated by a comma.
        for (int i = 0; i < blacklistContactNumbers.size(); i++) {
            result += blacklistContactNumbers.get(i).getNumber() + ",";
        }

        // Trim the trailing comma from the result string, if it's not empty.
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }

        // Return the final result string containing the phone numbers from blacklisted message contacts.
        return result;
    }

    // Check if the app has the required permissions
    public boolean hasPermissions(Context context, String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
