/*
 * Stands in for the platform contacts provider (authority com.android.contacts), which Robolectric
 * lacks. SQLite-backed; serves only what the app reads: PhoneLookup filter URIs (_id, display_name,
 * number, photo_uri, lookup; numbers matched as PhoneNumberUtils.compare does), Phone.CONTENT_URI
 * (_id, contact_id, display_name, data1, photo_uri, lookup), one phone row (data/phones/#) and
 * Contacts.CONTENT_URI. addContact is the host's side: it puts a contact on the "device".
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

public class ContactsProviderStub extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", 1);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", 2);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", 3);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", 4);
        // In this stub, contacts/# is served by the same phone-row query as data/phones/#, while
        // the platform returns contact columns for it.
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/#", 4);
    }
    private SQLiteDatabase db;
    private static ContactsProviderStub current;

    public static ContactsProviderStub register() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    /** The provider last registered. */
    public static ContactsProviderStub current() {
        return current;
    }

    @Override
    public boolean onCreate() {
        current = this;
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " data1 TEXT, photo_uri TEXT, lookup TEXT)");
        // Each contact gets exactly one phone row whose contact_id equals its _id, while on the
        // platform a contact can have many data rows, each with its own id.
        db.execSQL("CREATE VIEW phones AS SELECT _id, _id AS contact_id, display_name, data1,"
                + " photo_uri, lookup FROM contacts");
        return true;
    }

    /** Adds a contact with one phone number; returns its id. */
    public long addContact(String name, String number, String photoUri) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        values.put("photo_uri", photoUri);
        long id = db.insert("contacts", null, values);
        values.clear();
        values.put("lookup", "lookup" + id);
        db.update("contacts", values, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case 1:
                String[] columns = projection != null ? projection
                        : new String[]{"_id", "display_name", "number", "photo_uri", "lookup"};
                MatrixCursor result = new MatrixCursor(columns);
                String wanted = uri.getLastPathSegment();
                try (Cursor c = db.rawQuery("SELECT _id, display_name, data1 AS number, photo_uri,"
                        + " lookup FROM contacts ORDER BY _id", null)) {
                    while (c.moveToNext()) {
                        if (!PhoneNumberUtils.compare(wanted, c.getString(2))) {
                            continue;
                        }
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            int index = c.getColumnIndex(columns[i]);
                            row[i] = index < 0 ? null : c.getString(index);
                        }
                        result.addRow(row);
                    }
                }
                return result;
            case 2:
            // Contacts.CONTENT_URI is answered from the phones view here, so it carries phone
            // columns such as data1 that the platform's contacts table does not have.
            case 3:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case 4:
                return db.query("phones", projection, "_id = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
