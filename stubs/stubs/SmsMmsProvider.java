// Stand-in for the platform SMS/MMS providers (sms, mms, mms-sms); the class comment says what it serves.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stands in for the platform's telephony provider (authorities "sms", "mms" and "mms-sms"), which
 * Robolectric lacks. SQLite-backed, with the platform's table and column names:
 * content://sms[/inbox|sent|draft|outbox|failed|queued][/#], content://sms/conversations[/#],
 * content://mms[/inbox|sent|drafts|outbox][/#], content://mms/threads?filter_count=N,
 * content://mms-sms/threadID?recipient=..., content://mms-sms/canonical-addresses and
 * content://mms-sms/conversations. Register with {@link #register()}.
 */
public class SmsMmsProvider extends ContentProvider {

    private static final String[] SMS_BOXES = {"", "inbox", "sent", "draft", "outbox", "failed", "queued"};
    private static final String[] MMS_BOXES = {"", "inbox", "sent", "drafts", "outbox"};
    private SQLiteOpenHelper helper;

    /** Registers the provider for this test's host, or returns the one already registered. */
    public static SmsMmsProvider register() {
        ContentProvider current = ShadowContentResolver.getProvider(Uri.parse("content://sms"));
        if (current instanceof SmsMmsProvider) {
            return (SmsMmsProvider) current;
        }
        return Robolectric.setupContentProvider(SmsMmsProvider.class, "sms;mms;mms-sms");
    }

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so every message and thread is lost
        // with the provider, unlike the platform's stored tables.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                        + " protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                        + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                        + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
                        + " creator TEXT, seen INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, m_type INTEGER, m_size INTEGER, sub TEXT,"
                        + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                        + " recipient_ids TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Table, box column and box value (0 = all) named by a uri; id set when the uri ends in a number. */
    private static final class Target {
        String table;
        String boxColumn;
        int box;
        String id;
        String threadId;
    }

    private static Target target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        Target t = new Target();
        String authority = uri.getAuthority();
        String[] boxes = "mms".equals(authority) ? MMS_BOXES : SMS_BOXES;
        t.table = "mms".equals(authority) ? "pdu" : "sms";
        t.boxColumn = "mms".equals(authority) ? "msg_box" : "type";
        int i = 0;
        if (seg.size() > i) {
            for (int b = 1; b < boxes.length; b++) {
                if (boxes[b].equals(seg.get(i))) {
                    t.box = b;
                    i++;
                    break;
                }
            }
        }
        if (seg.size() > i && "conversations".equals(seg.get(i)) && seg.size() > i + 1) {
            t.threadId = seg.get(i + 1);
            return t;
        }
        if (seg.size() > i && TextUtils.isDigitsOnly(seg.get(i))) {
            t.id = seg.get(i);
        }
        return t;
    }

    private static String where(Target t, String selection) {
        StringBuilder w = new StringBuilder();
        if (t.box != 0) w.append(t.boxColumn).append('=').append(t.box);
        if (t.id != null) w.append(w.length() > 0 ? " AND " : "").append("_id=").append(Long.parseLong(t.id));
        if (t.threadId != null) w.append(w.length() > 0 ? " AND " : "").append("thread_id=").append(Long.parseLong(t.threadId));
        if (!TextUtils.isEmpty(selection)) w.append(w.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
        return w.length() == 0 ? null : w.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> seg = uri.getPathSegments();
        String authority = uri.getAuthority();
        Cursor c;
        if ("mms-sms".equals(authority)) {
            String first = seg.isEmpty() ? "" : seg.get(0);
            if ("threadID".equals(first)) {
                MatrixCursor ids = new MatrixCursor(new String[]{"_id"});
                ids.addRow(new Object[]{getOrCreateThreadId(db, uri.getQueryParameters("recipient"))});
                return ids;
            } else if ("canonical-addresses".equals(first)) {
                c = db.query("canonical_addresses", projection, selection, selectionArgs, null, null, sortOrder);
            } else if ("conversations".equals(first)) {
                // This stub builds conversations from SMS rows only, and the inner join leaves out
                // any thread that has no SMS, while the platform's conversations also cover MMS.
                c = db.query("(SELECT threads._id AS _id, MAX(sms.date) AS date, COUNT(sms._id) AS message_count,"
                                + " threads.recipient_ids AS recipient_ids, MIN(sms.read) AS read,"
                                + " (SELECT body FROM sms s WHERE s.thread_id = threads._id ORDER BY s.date DESC LIMIT 1) AS snippet"
                                + " FROM threads JOIN sms ON sms.thread_id = threads._id GROUP BY threads._id)",
                        projection, selection, selectionArgs, null, null, sortOrder == null ? "date DESC" : sortOrder);
            } else {
                // Any other mms-sms path gives null in this stub, whereas the platform serves
                // further paths under this authority.
                return null;
            }
        } else if ("sms".equals(authority) && seg.size() == 1 && "conversations".equals(seg.get(0))) {
            c = db.query("(SELECT g.thread_id AS thread_id, g.msg_count AS msg_count, sms.body AS snippet,"
                            + " g.max_date AS date FROM sms, (SELECT thread_id, MAX(date) AS max_date, COUNT(*) AS msg_count"
                            + " FROM sms GROUP BY thread_id) AS g WHERE sms.thread_id = g.thread_id AND sms.date = g.max_date"
                            + " GROUP BY g.thread_id)",
                    projection, selection, selectionArgs, null, null, sortOrder);
        } else if ("mms".equals(authority) && !seg.isEmpty() && "threads".equals(seg.get(0))) {
            String filter = uri.getQueryParameter("filter_count");
            c = db.query("(SELECT thread_id, MAX(date) AS date, COUNT(*) AS msg_count FROM pdu GROUP BY thread_id)",
                    projection, filter == null ? selection : "msg_count > " + Integer.parseInt(filter)
                            + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"),
                    selectionArgs, null, null, sortOrder);
        } else {
            // MMS queries given no order come back in table order here, while the platform's MMS
            // provider sorts them by date, newest first.
            Target t = target(uri);
            // Like the platform's provider, SMS come newest first when no order is asked for.
            c = db.query(t.table, projection, where(t, selection), selectionArgs, null, null,
                    sortOrder == null && "sms".equals(t.table) ? "date DESC" : sortOrder);
        }
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Target t = target(uri);
        if ("mms-sms".equals(uri.getAuthority()) || t.id != null) {
            return null;
        }
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (t.box != 0) v.put(t.boxColumn, t.box);
        if (!v.containsKey("date")) v.put("date", System.currentTimeMillis());
        if ("sms".equals(t.table) && v.get("thread_id") == null && v.getAsString("address") != null) {
            // As the platform provider does: the thread comes from the recipient list.
            List<String> recipients = new ArrayList<>();
            for (String a : v.getAsString("address").split(",")) recipients.add(a.trim());
            v.put("thread_id", getOrCreateThreadId(db, recipients));
        }
        long id = db.insert(t.table, null, v);
        if (id < 0) {
            return null;
        }
        notifyChange(uri.getAuthority());
        return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if ("mms-sms".equals(uri.getAuthority())) {
            return 0;
        }
        Target t = target(uri);
        int count = helper.getWritableDatabase().update(t.table, values, where(t, selection), selectionArgs);
        if (count > 0) notifyChange(uri.getAuthority());
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        if ("mms-sms".equals(uri.getAuthority())) {
            List<String> seg = uri.getPathSegments();
            if (seg.size() < 2 || !"conversations".equals(seg.get(0))) {
                return 0;
            }
            String[] thread = {seg.get(1)};
            count = db.delete("sms", "thread_id=?", thread) + db.delete("pdu", "thread_id=?", thread);
        } else {
            Target t = target(uri);
            count = db.delete(t.table, where(t, selection), selectionArgs);
        }
        if (count > 0) notifyChange(uri.getAuthority());
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the platform provider returns a MIME type for SMS and MMS URIs.
        return null;
    }

    private void notifyChange(String authority) {
        if (!"mms-sms".equals(authority)) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://" + authority + "/"), null);
        }
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }

    /** Canonical address ids of the recipients, sorted and space separated, name one thread. */
    private long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String recipient : recipients) {
            long addressId = -1;
            try (Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    String known = c.getString(1);
                    if (known.equals(recipient) || (!known.contains("@") && PhoneNumberUtils.compare(known, recipient))) {
                        addressId = c.getLong(0);
                        break;
                    }
                }
            }
            if (addressId == -1) {
                ContentValues v = new ContentValues();
                v.put("address", recipient);
                addressId = db.insert("canonical_addresses", null, v);
            }
            ids.add(addressId);
        }
        String recipientIds = TextUtils.join(" ", ids);
        try (Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", recipientIds);
        v.put("date", System.currentTimeMillis());
        return db.insert("threads", null, v);
    }
}
