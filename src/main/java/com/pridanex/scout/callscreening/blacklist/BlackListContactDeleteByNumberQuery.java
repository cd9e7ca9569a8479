/*
 * Shared Room statement deleting rows whose contact_number matches placeholder 1 by LIKE, so a %
 * or _ in the bound number acts as a wildcard.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class BlackListContactDeleteByNumberQuery extends SharedSQLiteStatement {
  BlackListContactDeleteByNumberQuery(BlackListContactDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM BlackListContact WHERE contact_number LIKE ? ";
  }

  final BlackListContactDaoImpl dao;
}
