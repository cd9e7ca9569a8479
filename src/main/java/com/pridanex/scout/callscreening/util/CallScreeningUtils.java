package com.pridanex.scout.callscreening.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.BlockedNumberContract;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.repository.LocalRepository;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, receivers and the repository.
 */
public class CallScreeningUtils {

    private static final String TAG = CallScreeningUtils.class.getSimpleName();

    /**
     * Activities that take SMS entry intents; enabled while this app holds or takes the SMS role.
     */
    private static final String[] SMS_COMPONENTS = {
            "com.pridanex.scout.callscreening.view.SendSMSActivity",
            "com.pridanex.scout.callscreening.view.ComposeMessageActivity"};

    private CallScreeningUtils() {
    }

    // ---------------------------------------------------------------- numbers

    /**
     * The key numbers are looked up with: separators removed, a leading '+' kept. Null gives "".
     */
    public static String normalizeNumber(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /**
     * True for addresses that cannot be called, such as sender names or e-mail addresses.
     */
    public static boolean isNonDialable(String number) {
        return TextUtils.isEmpty(number) || Telephony.Mms.isEmailAddress(number)
                || !PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number));
    }

    // ---------------------------------------------------------------- logging

    /**
     * Logs the list entry a screening decision looked up.
     */
    public static void logQuery(CallDetails entry) {
        if (entry == null) {
            Log.d(TAG, "no list entry");
        } else {
            Log.d(TAG, "list entry " + entry.getNumber() + " call:" + entry.getCallListed()
                    + " message:" + entry.getMessageListed());
        }
    }

    // ---------------------------------------------------------------- toasts

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- device

    /**
     * True on a touch-screen device, false on key/D-pad devices.
     */
    public static boolean isTouchDevice(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    public static boolean isSmsCapable(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isSmsCapable();
    }

    /**
     * Enables the SMS entry activities before this app takes the default SMS role.
     */
    public static void prepareSmsRole(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String component : SMS_COMPONENTS) {
            pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(), component),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Whether the system blocked-number list may be read (only the default SMS or dialer app).
     */
    public static boolean canReadBlockedNumbers(Context context) {
        return BlockedNumberContract.canCurrentUserBlockNumbers(context);
    }

    // ---------------------------------------------------------------- database

    /**
     * After an upgrade adds the restriction columns, listed rows get their incoming restriction
     * set: black-listed rows on the blacklist, white-listed rows on the whitelist.
     */
    public static void refresh(LocalRepository repository) {
        if (repository == null) {
            return;
        }
        repository.blackListContactDao().updateCallFlag("B", true);
        repository.blackListContactDao().updateMessageFlag("B", true);
        repository.whiteListContactDao().updateCallFlag("W", true);
        repository.whiteListContactDao().updateMessageFlag("W", true);
    }

    /**
     * Settings JSON used when an empty one is stored: every screening off, contacts-only rules,
     * empty lists.
     */
    public static String getDefaultSettingsJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("incomingCalls", defaultRule("Allow calls only to contacts"));
            json.put("outgoingCalls", defaultRule("Allow calls only to contacts"));
            json.put("incomingMessages", defaultRule("Allow message only to contacts"));
            json.put("outgoingMessages", defaultRule("Allow message only to contacts"));
            json.put("allowCarrierMessages", 1);
            json.put("vibrate", 0);
            json.put("groupNotificationMessages", 1);
            json.put("deleteOldMessages", 1);
            json.put("textMessage", CallScreeningConstants.DEFAULT_MAX_SMS_PER_THREAD);
            json.put("multimediaMessage", CallScreeningConstants.DEFAULT_MAX_MMS_PER_THREAD);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return json.toString();
    }

    private static JSONObject defaultRule(String restriction) throws JSONException {
        JSONObject rule = new JSONObject();
        rule.put("status", 0);
        rule.put("restriction", restriction);
        rule.put("blacklist", "");
        rule.put("whitelist", "");
        return rule;
    }

    // ---------------------------------------------------------------- intents

    public static void makeCall(Context context, String number) {
        start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void openContact(Context context, int contactId) {
        start(context, new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)));
    }

    /**
     * For a number with no contact: lets the user view or add it.
     */
    public static void openContactByNumber(Context context, String number) {
        start(context, new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.fromParts("tel", number, null)));
    }

    public static Intent createAddContactIntent(String number) {
        return new Intent(Intent.ACTION_INSERT_OR_EDIT)
                .setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number);
    }

    public static void openAddContact(Activity activity, String number) {
        activity.startActivity(createAddContactIntent(number));
    }

    /**
     * The system list of received emergency (cell broadcast) alerts.
     */
    public static Intent createCellBroadcastIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.android.cellbroadcastreceiver",
                        "com.android.cellbroadcastreceiver.CellBroadcastListActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
