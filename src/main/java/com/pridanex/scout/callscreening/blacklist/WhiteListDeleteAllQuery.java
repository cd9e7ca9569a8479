/*
 * Supplies the statement that removes every row of WhiteListContact. As a SharedSQLiteStatement it
 * is compiled once and reused while no other call holds it.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class WhiteListDeleteAllQuery extends SharedSQLiteStatement {
  WhiteListDeleteAllQuery(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "DELETE FROM WhiteListContact";
  }
}
