/*
 * Declares the Room database and its five DAO accessors, and holds one process-wide instance that
 * getInstance builds on first call. Building registers the three migrations to version 4 and the
 * preset-message seeding callback, and allows queries on the main thread. The static instance and
 * context are shared with the seeder, RefreshRunnable and Migration3To4, which read whatever
 * getInstance stored.
 */
package com.pridanex.scout.callscreening.repository;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;

import android.content.Context;
import android.os.AsyncTask;

import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.blacklist.CallScreeningJsonDao;
import com.pridanex.scout.callscreening.blacklist.ContactMatcher;
import com.pridanex.scout.callscreening.blacklist.PreSetMessageTemplate;
import com.pridanex.scout.callscreening.blacklist.PreSetMessageTemplateDao;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDao;
import com.pridanex.scout.callscreening.blacklist.BlackListContactDao;

public abstract class LocalRepository extends RoomDatabase {

    /**
     * Set only on the first getInstance call, to the context that call passed. PresetMessageSeeder
     * reads its template strings from it.
     */
    private static Context appContext = null;

    /**
     * Package-visible so the seeder, RefreshRunnable and Migration3To4 can reach it. It stays null
     * until the first getInstance call has built the database.
     */
    static LocalRepository instance;
    public abstract BlackListContactDao blackListContactDao();

    public abstract WhiteListContactDao whiteListContactDao();

    public abstract ContactMatcher carrierContactDao();
    public abstract PreSetMessageTemplateDao presetMessageDao();
    public abstract CallScreeningJsonDao callScreeningJsonDao();
    private static final RoomDatabase.Callback roomCallback = new DefaultMessageSeedCallback();

    /**
     * Synchronized so that concurrent first calls build a single database; later calls ignore the
     * context they pass. Room's build() does not open the file, so instance is already assigned
     * when creation or migration later runs on first use.
     */
    public static synchronized LocalRepository getInstance(Context context) {
        if (instance == null) {
            LocalRepository.appContext = context;
            RoomDatabase.Builder<LocalRepository> builder = Room.databaseBuilder(context.getApplicationContext(),
                    LocalRepository.class, "scs_database");
            // Lets DAO calls run on the main thread without Room throwing.
            builder.allowMainThreadQueries();
            // Each migration goes straight to version 4, so a stored version of 1, 2 or 3 uses
            // exactly one of them. Any other older version has no path and opening fails.
            builder.addMigrations(migration1To4, migration2To4, migration3To4);
            builder.addCallback(roomCallback);
            instance = builder.build();
        }
        return instance;
    }

    /**
     * Runs CallScreeningUtils.refresh on a new plain thread, so the caller does not wait for it.
     */
    static void runRefresh() {
        new Thread(new RefreshRunnable()).start();
    }

    /**
     * Inserts nine template rows built from string resources on a background thread. Its
     * constructor reads instance, so it must be created after getInstance has assigned it. The
     * creation callback meets this because the database opens only after build() returns.
     */
    static class PresetMessageSeeder extends AsyncTask<Void, Void, Void> {

        private final PreSetMessageTemplateDao presetDao;

        PresetMessageSeeder() {
            presetDao = instance.presetMessageDao();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.call_back)));
            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.inconference_callback)));
            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.call_later)));
            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.please_callback)));
            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.where_are_you)));
            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.i_am_fine)));
            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.wht_doing)));
            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.on_my_way)));
            presetDao.insert(new PreSetMessageTemplate(appContext.getString(R.string.be_there_soon)));
            return null;
        }
    }
    /**
     * Each migration has a different start version, so the order in which they are passed to the
     * builder does not matter.
     */
    static final Migration migration1To4 = new Migration1To4(1, 4);

    static final Migration migration2To4 = new Migration2To4(2, 4);

    static final Migration migration3To4 = new Migration3To4(3, 4);

}
