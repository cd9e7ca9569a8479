/*
 * Stands in for the platform call-log provider (authority call_log, CallLog.Calls.CONTENT_URI),
 * which Robolectric lacks. SQLite-backed: query and delete as the app uses them; insert is the
 * telephony side writing a call's entry. Like the real provider it notifies observers of
 * CallLog.Calls.CONTENT_URI on every change.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

public class CallLogProviderStub extends ContentProvider {
    private SQLiteDatabase db;
    private static CallLogProviderStub current;

    public static CallLogProviderStub register() {
        return Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY);
    }

    /** The provider last registered. */
    public static CallLogProviderStub current() {
        return current;
    }

    @Override
    public boolean onCreate() {
        current = this;
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER, name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("calls", null, values);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("calls", selection, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
