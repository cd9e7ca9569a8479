/*
 * Upgrades a version 3 database to 4 with the same eight column additions as the other two
 * migrations, then starts a background refresh if the shared repository exists.
 */
package com.pridanex.scout.callscreening.repository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

final class Migration3To4 extends Migration {
    Migration3To4(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE blackListContact ADD COLUMN incoming_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE blackListContact ADD COLUMN incoming_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE blackListContact ADD COLUMN outgoing_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE blackListContact ADD COLUMN outgoing_message_restriction_type INTEGER DEFAULT 0 NOT NULL");

        db.execSQL("ALTER TABLE whiteListContact ADD COLUMN incoming_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE whiteListContact ADD COLUMN incoming_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE whiteListContact ADD COLUMN outgoing_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE whiteListContact ADD COLUMN outgoing_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        // Room runs this during the open that follows build(), so instance is set when the
        // database was built through getInstance. The refresh runs on its own thread and does not
        // hold up the migration.
        if (LocalRepository.instance != null) {
            LocalRepository.runRefresh();
        }
    }
}
