/*
 * Holds the statement that sets call_listed and incoming_call_restriction_type on whitelist rows
 * whose contact_number matches the third placeholder as a LIKE pattern. A % or _ in that value
 * acts as a wildcard.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class UpdateCallListedQuery extends SharedSQLiteStatement {
  UpdateCallListedQuery(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "UPDATE WhiteListContact SET call_listed = ?, incoming_call_restriction_type =? WHERE contact_number LIKE ? ";
  }
}
