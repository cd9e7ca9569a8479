/*
 * Seeds the preset message templates when the database file is first created, by starting
 * LocalRepository's AsyncTask seeder after the default callback work.
 */
package com.pridanex.scout.callscreening.repository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;

final class DefaultMessageSeedCallback extends RoomDatabase.Callback {
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        super.onCreate(db);
        new LocalRepository.PresetMessageSeeder().execute();


    }
}
