/*
 * Upgrades a version 2 database straight to 4 by adding the four integer restriction columns, each
 * defaulting to 0, to the blacklist and whitelist tables.
 */
package com.pridanex.scout.callscreening.repository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

final class Migration2To4 extends Migration {
    Migration2To4(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {

        // These columns are added in a different order from createAllTables. The schema check
        // still passes because TableInfo compares columns by name, not by position.
        database.execSQL("ALTER TABLE blackListContact ADD COLUMN incoming_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        database.execSQL("ALTER TABLE blackListContact ADD COLUMN incoming_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        database.execSQL("ALTER TABLE blackListContact ADD COLUMN outgoing_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        database.execSQL("ALTER TABLE blackListContact ADD COLUMN outgoing_message_restriction_type INTEGER DEFAULT 0 NOT NULL");

        // Existing whitelist rows also get 0 in each new column, matching the NOT NULL flag that
        // validateMigration expects.
        database.execSQL("ALTER TABLE whiteListContact ADD COLUMN incoming_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        database.execSQL("ALTER TABLE whiteListContact ADD COLUMN incoming_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        database.execSQL("ALTER TABLE whiteListContact ADD COLUMN outgoing_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        database.execSQL("ALTER TABLE whiteListContact ADD COLUMN outgoing_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
    }
}
