/*
 * Shared Room statement that sets call_listed (placeholder 1) and incoming_call_restriction_type
 * (placeholder 2) on rows whose contact_number LIKE-matches placeholder 3, so every matching row
 * changes.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class BlackListContactUpdateIncomingCallQuery extends SharedSQLiteStatement {
  BlackListContactUpdateIncomingCallQuery(BlackListContactDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "UPDATE BlackListContact SET call_listed = ?, incoming_call_restriction_type =? WHERE contact_number LIKE ? ";
  }

  final BlackListContactDaoImpl dao;
}
