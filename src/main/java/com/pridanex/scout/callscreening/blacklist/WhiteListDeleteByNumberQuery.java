/*
 * Holds the statement that deletes whitelist rows whose contact_number matches the bound value as
 * a LIKE pattern. One call can therefore remove several rows, for example all numbers matching
 * '555%'.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class WhiteListDeleteByNumberQuery extends SharedSQLiteStatement {
  WhiteListDeleteByNumberQuery(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "DELETE FROM WhiteListContact WHERE contact_number LIKE ? ";
  }
}
