/*
 * Shared Room statement that empties the BlackListContact table in one call; it has no
 * placeholders, so nothing is bound before it runs.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class BlackListContactDeleteAllQuery extends SharedSQLiteStatement {
  BlackListContactDeleteAllQuery(BlackListContactDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM BlackListContact";
  }

  final BlackListContactDaoImpl dao;
}
