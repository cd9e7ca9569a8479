/*
 * Holds the SQL that sets incoming_call_restriction_type on rows whose call_listed matches a LIKE
 * pattern and whose contact_number is not NULL. Slot 1 takes the flag and slot 2 takes the
 * pattern.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class BlackListIncomingCallUpdate extends SharedSQLiteStatement {
    final BlackListContactDaoImpl dao;

    BlackListIncomingCallUpdate(BlackListContactDaoImpl blackListContactDao, RoomDatabase roomDatabase) {
        super(roomDatabase);
        dao = blackListContactDao;
    }

    @Override
    public String createQuery() {
        return "UPDATE BlackListContact SET incoming_call_restriction_type =? WHERE call_listed LIKE ? AND contact_number is NOT NULL";
    }
}
