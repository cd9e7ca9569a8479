/*
 * Opens the app's database through the LocalRepository singleton and checks three things: its
 * tables, its nine seeded message templates, and upgrades from hand-built version 1 to 3 files. It
 * also counts SMS threads through MessageRepository against a stub SMS provider. Both repositories
 * keep a static field named instance, so dropSingletons clears them by reflection after each test
 * and within tests. It closes the LocalRepository first, so the next getInstance reopens the file
 * from disk.
 */
package com.pridanex.scout.callscreening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.repository.LocalRepository;
import com.pridanex.scout.callscreening.repository.MessageRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import stubs.SmsMmsProvider;

/** The Room database "scs_database": created with its seeded templates, or upgraded from 1, 2, 3. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void dropSingletons() throws Exception {
        // Both classes must declare a static field named instance, or getDeclaredField throws and
        // the teardown fails.
        for (Class<?> c : new Class<?>[]{MessageRepository.class, LocalRepository.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // Only the LocalRepository instance is closed; the MessageRepository one is just set
            // to null.
            if (f.get(null) instanceof LocalRepository) ((LocalRepository) f.get(null)).close();
            f.set(null, null);
        }
    }

    /**
     * Returns column 0 of the first row, so it suits single-row queries such as COUNT(*);
     * try-with-resources closes the cursor.
     */
    private static int count(LocalRepository db, String sql, Object... args) {
        try (Cursor c = db.query(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void newDatabaseHasFiveTablesAndNineTemplatesOnce() throws Exception {
        LocalRepository db = LocalRepository.getInstance(app);
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("blackListContact",
                "whiteListContact", "carrierContact", "callScreeningJson", "preSetMessageTemplate")));
        // Seeding finishes in the background, so the test waits for at least nine rows before
        // checking their content.
        Await.until(() -> count(db, "SELECT COUNT(*) FROM preSetMessageTemplate") >= 9);
        // The call_back string must be seeded exactly once.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM preSetMessageTemplate WHERE message_template = ?",
                app.getString(R.string.call_back)));

        // Reopens the same file. The count must be 9 at once and still 9 after a sleep and a
        // looper idle, so reseeding on every open (which would give 18) fails here.
        dropSingletons();
        LocalRepository reopened = LocalRepository.getInstance(app);
        assertEquals(9, count(reopened, "SELECT COUNT(*) FROM preSetMessageTemplate"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, count(reopened, "SELECT COUNT(*) FROM preSetMessageTemplate"));
    }

    @Test
    public void versionOneTwoAndThreeOpenWithTheirRows() throws Exception {
        for (int version = 1; version <= 3; version++) {
            dropSingletons();
            // The file is deleted and the parent directory created first, because
            // openOrCreateDatabase needs the directory to exist.
            app.deleteDatabase("scs_database");
            app.getDatabasePath("scs_database").getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("scs_database"), null);
            for (String t : new String[]{"blackListContact", "whiteListContact"}) {
                // None of these old tables has a column for the incoming-restriction flag read
                // below, so opening through the repository has to migrate them.
                old.execSQL("CREATE TABLE `" + t + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + " `contact_number` TEXT, `call_listed` TEXT, `message_listed` TEXT)");
            }
            old.execSQL("CREATE TABLE `carrierContact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_number` TEXT)");
            old.execSQL("CREATE TABLE `callScreeningJson` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json_string` TEXT)");
            old.execSQL("CREATE TABLE `preSetMessageTemplate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message_template` TEXT)");
            old.execSQL("INSERT INTO blackListContact (contact_number, call_listed, message_listed) VALUES ('5551234', 'B', 'NA')");
            old.execSQL("INSERT INTO whiteListContact (contact_number, call_listed, message_listed) VALUES ('5559876', 'W', 'W')");
            old.execSQL("INSERT INTO preSetMessageTemplate (message_template) VALUES ('See you')");
            // Sets SQLite's user_version, from which Room picks the migration path to the current
            // schema.
            old.setVersion(version);
            old.close();

            LocalRepository db = LocalRepository.getInstance(app);
            CallDetails black = db.blackListContactDao().findByNumber("5551234");
            assertEquals("B", black.getCallListed());
            assertEquals("NA", black.getMessageListed());
            assertEquals("W", db.whiteListContactDao().findByNumber("5559876").getMessageListed());
            // Stays 1: the upgrade keeps the existing template and does not add the seeded ones.
            assertEquals(1, count(db, "SELECT COUNT(*) FROM preSetMessageTemplate"));
            if (version < 3) {
                // For versions 1 and 2 the flag reads false after the upgrade.
                assertFalse(black.isIncomingCallRestricted());
            } else {
                // 3 -> 4 also refreshes: black-listed numbers get their incoming restriction set.
                Await.until(() -> db.whiteListContactDao().findByNumber("5559876").isIncomingCallRestricted());
                assertTrue(db.whiteListContactDao().findByNumber("5559876").isIncomingCallRestricted());
                assertTrue(db.blackListContactDao().findByNumber("5551234").isIncomingCallRestricted());
            }
        }
    }

    @Test
    public void countThreadsCountsEveryThreadAfterARepeatedOne() {
        SmsMmsProvider.register();
        // The second and third rows repeat the same address and date. With four rows the expected
        // count is 3, so the repeat is counted once and the thread after it (5550003) is still
        // counted.
        String[][] rows = {{"5550001", "100"}, {"5550002", "200"}, {"5550002", "200"}, {"5550003", "300"}};
        for (String[] row : rows) {
            ContentValues v = new ContentValues();
            v.put("address", row[0]);
            // The date is stored as a long, parsed from the row's string.
            v.put("date", Long.parseLong(row[1]));
            v.put("body", "hi");
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        }
        assertEquals(3, ((CallScreeningApp) app).getMessageRepository().countThreads());
    }
}
