/*
 * Shared Room statement that sets message_listed (placeholder 1) and call_listed (placeholder 2)
 * on rows whose contact_number LIKE-matches placeholder 3, leaving every restriction column
 * untouched.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class BlackListContactUpdateMessageAndCallQuery extends SharedSQLiteStatement {
  BlackListContactUpdateMessageAndCallQuery(BlackListContactDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "UPDATE BlackListContact SET message_listed = ? , call_listed = ? WHERE contact_number LIKE ?";
  }

  final BlackListContactDaoImpl dao;
}
