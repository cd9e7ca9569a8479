// Stands in for the system blocked-numbers provider (authority com.android.blockednumber,
// android.provider.BlockedNumberContract): the "blocked" table and the call() methods the app uses.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.telephony.PhoneNumberUtils;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class BlockedNumberProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider; it works before any app exists and notifies once attached. */
    static BlockedNumberProvider register() {
        BlockedNumberProvider provider = new BlockedNumberProvider();
        ShadowContentResolver.registerProviderInternal(BlockedNumberContract.AUTHORITY, provider);
        return provider;
    }

    static BlockedNumberProvider current() {
        // Read from the registry directly: getProvider() would create the app if it is not yet.
        Map<String, ContentProvider> providers =
                ReflectionHelpers.getStaticField(ShadowContentResolver.class, "providers");
        ContentProvider p = providers.get(BlockedNumberContract.AUTHORITY);
        return p instanceof BlockedNumberProvider ? (BlockedNumberProvider) p : null;
    }

    void attach(Context context) {
        if (getContext() == null) {
            ProviderInfo info = new ProviderInfo();
            info.authority = BlockedNumberContract.AUTHORITY;
            attachInfo(context, info);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db() {
        if (db == null) {
            // The table is kept in an in-memory database made on first use, so blocked numbers are
            // lost together with the provider, unlike the platform's stored list.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE blocked (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " original_number TEXT NOT NULL UNIQUE, e164_number TEXT)");
        }
        return db;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db().query("blocked", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insertOrThrow("blocked", null, values);
        notifyChange();
        return ContentUris.withAppendedId(BlockedNumbers.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db().delete("blocked", selection, args);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("blocked numbers are inserted and deleted only");
    }

    @Override
    public String getType(Uri uri) {
        return BlockedNumbers.CONTENT_TYPE;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // This stub answers true for every caller, while the platform provider checks which user
        // is calling.
        if (BlockedNumberContract.METHOD_CAN_CURRENT_USER_BLOCK_NUMBERS.equals(method)) {
            // The primary user of the device may always block numbers.
            result.putBoolean(BlockedNumberContract.RES_CAN_BLOCK_NUMBERS, true);
        } else if (BlockedNumberContract.METHOD_IS_BLOCKED.equals(method)) {
            // Blocked when the number, as given or with its separators removed, is stored.
            String normalized = PhoneNumberUtils.normalizeNumber(arg);
            result.putBoolean(BlockedNumberContract.RES_NUMBER_IS_BLOCKED, DatabaseUtils.queryNumEntries(db(),
                    "blocked", "original_number IN (?, ?) OR e164_number IN (?, ?)",
                    new String[]{arg, normalized, arg, normalized}) > 0);
        } else {
            throw new IllegalArgumentException("Unsupported method " + method);
        }
        return result;
    }

    private void notifyChange() {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(BlockedNumbers.CONTENT_URI, null);
        }
    }
}
