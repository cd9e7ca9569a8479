/*
 * Registered by LocalRepository for a stored version of 1. Its eight statements are identical to
 * those of the 2-to-4 and 3-to-4 migrations, so all three upgrade paths end in the layout that
 * validateMigration checks.
 */
package com.pridanex.scout.callscreening.repository;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

/**
 * Moves version 1 to version 4 by adding the four restriction columns to both contact tables.
 * DEFAULT 0 NOT NULL fills existing rows and matches the validation done in validateMigration().
 */
final class Migration1To4 extends Migration {
    Migration1To4(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // SQLite requires a non-null default when ADD COLUMN is NOT NULL, which is why DEFAULT 0
        // is present. If the table already has the column, the statement fails and the database
        // does not open.
        db.execSQL("ALTER TABLE blackListContact ADD COLUMN incoming_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE blackListContact ADD COLUMN incoming_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE blackListContact ADD COLUMN outgoing_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE blackListContact ADD COLUMN outgoing_message_restriction_type INTEGER DEFAULT 0 NOT NULL");

        // The whitelist gets the same four columns so that both contact tables keep their shared
        // layout.
        db.execSQL("ALTER TABLE whiteListContact ADD COLUMN incoming_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE whiteListContact ADD COLUMN incoming_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE whiteListContact ADD COLUMN outgoing_call_restriction_type INTEGER DEFAULT 0 NOT NULL");
        db.execSQL("ALTER TABLE whiteListContact ADD COLUMN outgoing_message_restriction_type INTEGER DEFAULT 0 NOT NULL");
    }
}
