/*
 * Holds the SQL that sets incoming_message_restriction_type on rows whose message_listed equals
 * the bound value exactly (not LIKE) and whose contact_number is not NULL. Slot 1 is the flag and
 * slot 2 is the value.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class BlackListIncomingMessageUpdate extends SharedSQLiteStatement {
    final BlackListContactDaoImpl dao;

    BlackListIncomingMessageUpdate(BlackListContactDaoImpl blackListContactDao, RoomDatabase roomDatabase) {
        super(roomDatabase);
        dao = blackListContactDao;
    }

    @Override
    public String createQuery() {
        return "UPDATE BlackListContact SET incoming_message_restriction_type = ? WHERE message_listed = ? AND contact_number is NOT NULL";
    }
}
