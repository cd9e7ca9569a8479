/*
 * Gathers shared values for call screening: per-thread message limits, intent extra keys and phone
 * state names, sharing keys, a list size limit, and enums for list kinds and rule kinds.
 */
package com.pridanex.scout.callscreening.common;

/**
 * Per-thread message limits. These fields are public and not final, so any caller can change them
 * at run time.
 */
public class CallScreeningConstants {

    public static int DEFAULT_MAX_SMS_PER_THREAD = 1000;
    public static int DEFAULT_MAX_MMS_PER_THREAD = 1000;
    /**
     * MIN and MAX bound a per-thread message count from 1 to 5000. The SMS and MMS defaults of
     * 1000 lie inside that range.
     */
    public static int MIN_MESSAGES_PER_THREAD = 1;
    public static int MAX_MESSAGES_PER_THREAD = 5000;

    /**
     * The state and incoming-number values equal the strings the platform uses for its phone-state
     * broadcast extras. EXTRA_TEXT equals the standard intent text extra key.
     */
    public static String EXTRA_STATE = "state";
    public static String STATE_RINGING = "RINGING";
    public static String STATE_IDLE = "IDLE";
    public static String STATE_OFFHOOK = "OFFHOOK";
    public static String EXTRA_INCOMING_NUMBER = "incoming_number";
    public static String MIME_TYPE_TEXT = "text/plain";
    public static String EXTRA_TEXT = "android.intent.extra.TEXT";
    public static String SHARE_DATA_KEY = "ShareData";
    public static String EXTRA_LABEL = "label";

    public static String TRUE_VALUE = "1";
    public static String MESSAGES_TAB = "Messages";

    public static String EXTRA_ERROR_CODE = "errorCode";
    public static int MAX_LIST_SIZE=10;
    public static String EXTRA_JSON_STRING="json_string";


    public  enum ListType{
        CALL,MESSAGE
    }

    public enum RuleKind {
        CALL_RULE,MESSAGE_RULE,VOICE_MAIL_RULE
    }
}
