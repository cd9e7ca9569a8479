/*
 * Holds the statement that sets incoming_call_restriction_type on every whitelist row whose
 * call_listed matches a LIKE pattern and whose contact_number is not NULL. One run can therefore
 * change many rows.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class UpdateIncomingCallRestrictionQuery extends SharedSQLiteStatement {
  UpdateIncomingCallRestrictionQuery(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "UPDATE WhiteListContact SET incoming_call_restriction_type =? WHERE call_listed LIKE ? AND contact_number is NOT NULL";
  }
}
