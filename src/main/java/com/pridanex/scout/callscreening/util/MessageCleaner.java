/*
 * Trims SMS and MMS conversations down to a per-thread message limit stored in default shared
 * preferences. deleteOldMessages in the base class runs the loop. It checks the auto-delete
 * preference, reads the limit, queries the threads at or above it, and calls
 * deleteMessagesForThread for each one. Each subclass supplies its own queries, thread-id column
 * and stored limit. The two subclasses are lazily created single instances held in static fields,
 * and shouldDeleteOldMessages checks SMS threads only, through SmsCleaner.isOverLimit.
 */
package com.pridanex.scout.callscreening.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.pridanex.scout.callscreening.common.CallScreeningConstants;

/**
 * A subclass's getMaxMessages result goes unchanged to both queryThreads and
 * deleteMessagesForThread, so the three must agree on what the limit means.
 */
public abstract class MessageCleaner {
    private static final String TAG = "g";

    /**
     * Filled on first use by getSmsCleaner; the instance keeps no per-call state, so one object
     * serves every caller.
     */
    private static SmsCleaner smsCleaner;
    private static MmsCleaner mmsCleaner;

    /**
     * An unset key counts as false, so no cleaning happens until the preference is stored as true.
     */
    public static boolean isAutoDeleteEnabled(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean autoDelete = preferences.getBoolean("pref_key_auto_delete", false);
        Log.d(TAG, " get old message checks " + autoDelete);
        return autoDelete;
    }

    public static SmsCleaner getSmsCleaner() {
        if (smsCleaner == null) {
            smsCleaner = new SmsCleaner();
        }

        return smsCleaner;
    }

    public static MmsCleaner getMmsCleaner() {
        if (mmsCleaner == null) {
            mmsCleaner = new MmsCleaner();
        }
        return mmsCleaner;
    }

    /**
     * Reads the thread id from a row returned by queryThreads; both subclasses read column 0.
     */
    protected abstract long getThreadId(Cursor cursor);

    /**
     * Each subclass stores its value under its own preference key, so the SMS and MMS limits are
     * independent.
     */
    public abstract void setMaxMessages(Context context, int maxMessages);

    public abstract int getMaxMessages(Context context);

    /**
     * May return null when the provider gives no cursor; deleteOldMessages then logs and stops.
     */
    protected abstract Cursor queryThreads(Context context, int maxMessages);

    /**
     * Removes older unlocked messages so the newest maxMessages remain; a thread at or under the
     * limit is left as is.
     */
    protected abstract void deleteMessagesForThread(Context context, long threadId, int maxMessages);




    /**
     * Bounds come from CallScreeningConstants; setMaxMessages does not check them, so callers must
     * keep values in this range.
     */
    public int getMaxLimit() {
        return CallScreeningConstants.MAX_MESSAGES_PER_THREAD;
    }

    public int getMinLimit() {
        return CallScreeningConstants.MIN_MESSAGES_PER_THREAD;
    }

    /**
     * Ignores the auto-delete switch and MMS, and returns true as soon as one SMS thread reaches
     * the limit.
     */
    public static boolean shouldDeleteOldMessages(Context context) {

        return getSmsCleaner().isOverLimit(context);
    }

    public void deleteOldMessages(Context context) {

        // With auto-delete off, nothing is removed, whatever limit is stored.
        if (!isAutoDeleteEnabled(context)) {
            return;
        }

        // The limit is read once and used for both the thread query and every trim, so a
        // preference change mid-run cannot split them.
        int maxMessages = getMaxMessages(context);
        Cursor threadCursor = queryThreads(context, maxMessages);
        if (threadCursor == null) {
            Log.e(TAG, "DeleteMsgConversion: deleteOldMessages got back null cursor");
            return;
        }

        long threadId;
        // The finally block closes the thread cursor even if a delete throws partway through the
        // loop.
        try {
            while (threadCursor.moveToNext()) {
                threadId = getThreadId(threadCursor);
                deleteMessagesForThread(context, threadId, maxMessages);
            }
        } finally {
            threadCursor.close();
        }
        return;


    }

    /**
     * SMS Cleaner.
     */
    static public class SmsCleaner extends MessageCleaner {
        /**
         * A key distinct from the MMS one keeps the two limits apart.
         */
        private final String prefKey = "MaxSmsMessagesPerThread";
        /**
         * getThreadId reads column 0, the thread id; the message count column is not read here.
         */
        private static final String[] conversationProjection = {Telephony.Sms.Conversations.THREAD_ID,Telephony.Sms.Conversations.MESSAGE_COUNT };


        /**
         * Shared by trimming and isOverLimit; only the row count and the date column are actually
         * read.
         */
        private static final String[] messageProjection = {
                Telephony.Sms._ID,
                Telephony.Sms.THREAD_ID,
                Telephony.Sms.ADDRESS,
                Telephony.Sms.BODY,
                Telephony.Sms.DATE,
                Telephony.Sms.READ,
                Telephony.Sms.TYPE,
                Telephony.Sms.STATUS,
        };

        public SmsCleaner() {
            super();
        }

        @Override
        protected long getThreadId(Cursor cursor) {
            return cursor.getLong(0);
        }

        /**
         * Picks threads whose total count is at least the limit, so a thread exactly at the limit
         * comes back and then has nothing to trim.
         */
        @Override
        protected Cursor queryThreads(Context context, int maxMessages) {
            return context.getContentResolver().query(
                    Telephony.Sms.Conversations.CONTENT_URI,
                        conversationProjection,
                    Telephony.Sms.Conversations.MESSAGE_COUNT + " >= " + maxMessages,
                    null,
                    Telephony.Sms.Conversations.DEFAULT_SORT_ORDER);


        }

        @Override
        protected void deleteMessagesForThread(Context context, long threadId, int maxMessages) {

            ContentResolver cr = context.getContentResolver();
            Cursor msgCursor = null;
            try {
                // Lists this thread's unlocked messages newest first, through the per-thread
                // conversation URI.
                Uri smsThreadUri = ContentUris.withAppendedId(
                        Telephony.Sms.Conversations.CONTENT_URI, threadId);
                msgCursor = cr.query(smsThreadUri, messageProjection,
                        Telephony.Sms.LOCKED + "=0",
                        null,
                        Telephony.Sms.Conversations.DEFAULT_SORT_ORDER
                );
                if (msgCursor == null) {
                    Log.e(TAG, "SMS: deleteMessagesForThread got back null cursor");
                    return;
                }

                // Locked messages are outside this count: with a limit of 10, 12 unlocked and 3
                // locked messages give cntToDelete 2.
                int msgCount = msgCursor.getCount();
                int cntToDelete = msgCount - maxMessages;
                if (cntToDelete <= 0) {
                    return;
                }
                // The cursor starts before the first row, so moving by maxMessages lands on row
                // maxMessages - 1, the oldest message kept; a limit of 5 lands on row 4.
                msgCursor.move(maxMessages);
                Log.d("TAG","keep "+maxMessages);
                // column 4 of messageProjection is the date
                long oldestToKeep = msgCursor.getLong(4);
                // Deletes by date, so only messages strictly older than the cutoff go; a message
                // with the same timestamp is kept. Locked messages are left out here too.
                String selectionPart = Telephony.Sms.THREAD_ID + "=" + threadId + " AND " + Telephony.Sms.LOCKED + "=0 AND " + Telephony.Sms.DATE + "<" + oldestToKeep;
                // The delete goes through the general SMS URI, filtered by thread id, rather than
                // the thread URI used for the query.
                int cntDeleted = cr.delete(Telephony.Sms.CONTENT_URI, selectionPart, null);

                Log.e(TAG, "SMS: deleteMessagesForThread cntDeleted: " + cntDeleted);
            } finally {
                if (msgCursor != null) {
                    msgCursor.close();
                }
            }
            return;
        }

        /**
         * apply() writes to disk asynchronously, but the in-memory preferences update at once, so
         * getMaxMessages sees the new value straight away.
         */
        @Override
        public void setMaxMessages(final Context context, final int maxMessages) {
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putInt(prefKey, maxMessages);
            edit.apply();
        }

        /**
         * Falls back to DEFAULT_MAX_SMS_PER_THREAD when nothing is stored.
         */
        @Override
        public int getMaxMessages(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(prefKey, CallScreeningConstants.DEFAULT_MAX_SMS_PER_THREAD);
        }

        /**
         * Counts unlocked messages per selected thread and uses >=, so it reports true for a
         * thread exactly at the limit, which deleteMessagesForThread leaves unchanged.
         */
        protected boolean isOverLimit(Context context) {
            int maxMessages = getMaxMessages(context);
            Cursor threadCursor = queryThreads(context, maxMessages);
            if (threadCursor == null) {
                return false;
            }

            long threadId;
            try {
                while (threadCursor.moveToNext()) {
                    threadId = getThreadId(threadCursor);
                    ContentResolver cr = context.getContentResolver();
                    Uri smsThreadUri = ContentUris.withAppendedId(
                            Telephony.Sms.Conversations.CONTENT_URI, threadId);
                    Cursor msgCursor = cr.query(smsThreadUri, messageProjection,
                            Telephony.Sms.LOCKED + "=0",
                            null,
                            Telephony.Sms.Conversations.DEFAULT_SORT_ORDER
                    );
                    // A null message cursor ends the whole check with false, and the remaining
                    // threads are not examined; the outer finally still closes the thread cursor.
                    if (msgCursor == null) {
                        return false;
                    }
                    // The inner finally closes each message cursor, including on the early return
                    // of true.
                    try {
                        if (msgCursor.getCount() >= maxMessages) {
                            return true;
                        }
                    } finally {
                        msgCursor.close();
                    }
                }
            } finally {
                threadCursor.close();
            }
            return false;
        }
    }

    /**
     * MMS Cleaner.
     */
    static public class MmsCleaner extends MessageCleaner {
        /**
         * A key distinct from the SMS one, so the MMS limit is stored on its own.
         */
        private final String prefKey = "MaxMmsMessagesPerThread";
        /**
         * getThreadId reads column 0 of this projection.
         */
        private static final String[] threadProjection = {"thread_id"};
        /**
         * Index 2, the date, becomes the cutoff in deleteMessagesForThread.
         */
        private static final String[] messageProjection = {Telephony.Mms._ID, Telephony.Mms.THREAD_ID, Telephony.Mms.DATE};
        /**
         * Appended to every MMS selection, so locked messages are neither counted nor deleted.
         */
        private static final String unlockedSelectionSuffix = " AND " + Telephony.Mms.LOCKED + "=0";

        public MmsCleaner() {
            super();
        }

        /**
         * Deletes this thread's unlocked MMS dated strictly before timestamp; messages that share
         * the cutoff date survive.
         */
        private void deleteMessagesBefore(Context context,
                                          long threadId, long timestamp) {
            ContentResolver cr = context.getContentResolver();
            String selectionPart = Telephony.Mms.THREAD_ID + "=" + threadId +
                    unlockedSelectionSuffix +
                    " AND " + Telephony.Mms.DATE + "<" + timestamp;
            cr.delete(Telephony.Mms.CONTENT_URI, selectionPart, null);
        }

        @Override
        protected long getThreadId(Cursor cursor) {
            return cursor.getLong(0);
        }

        /**
         * Queries the MMS threads path with the limit passed as filter_count, newest first.
         */
        @Override
        protected Cursor queryThreads(Context context, int maxMessages) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = Telephony.Mms.CONTENT_URI.buildUpon()
                    .appendEncodedPath("threads")
                    .appendQueryParameter("filter_count",
                            Integer.toString(maxMessages))
                    .build();
            return cr.query(uri, threadProjection, null, null, "date DESC");
        }

        @Override
        protected void deleteMessagesForThread(Context context, long threadId, int maxMessages) {
            // A thread id of 0 returns before any query or delete.
            if (threadId == 0L) {
                return;
            }

            Cursor msgCursor = null;
            long oldestToKeep;
            try {
                ContentResolver cr = context.getContentResolver();
                String selectionPart = Telephony.Mms.THREAD_ID + "=" + threadId +
                        unlockedSelectionSuffix;
                msgCursor = cr.query(Telephony.Mms.CONTENT_URI,
                        messageProjection, selectionPart, null, "date DESC");
                if (msgCursor == null) {
                    Log.e(TAG, "MMS: deleteMessagesForThread got back null cursor");
                    return;
                }

                // With a limit of 3 and 5 unlocked rows, cntToDelete is 2 and the cutoff date
                // comes from row 2.
                int msgCount = msgCursor.getCount();
                int cntToDelete = msgCount - maxMessages;
                if (cntToDelete <= 0) {
                    return;
                }

                // Same positioning as for SMS: with a 10 limit, row 9 of the newest-first list
                // gives the oldest date kept. As for SMS, locked MMS are left out of the count.
                msgCursor.move(maxMessages);
                // The early returns leave the method, so every path that reaches the delete below
                // has set this value.
                oldestToKeep = msgCursor.getLong(2);
            } finally {
                if (msgCursor != null) {
                    msgCursor.close();
                }
            }

            // Runs after the finally block has closed the query cursor, so the delete never
            // overlaps it.
            deleteMessagesBefore(context, threadId, oldestToKeep);
        }

        @Override
        public void setMaxMessages(final Context context, final int maxMessages) {
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putInt(prefKey, maxMessages);
            edit.apply();
        }

        /**
         * Falls back to DEFAULT_MAX_MMS_PER_THREAD when nothing is stored.
         */
        @Override
        public int getMaxMessages(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(prefKey, CallScreeningConstants.DEFAULT_MAX_MMS_PER_THREAD);
        }
    }
}
