/*
 * Holds the statement that CallScreeningJsonDaoImpl.deleteAll acquires, runs and releases to empty
 * the table in one statement.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class CallScreeningJsonDeleteAllStatement extends SharedSQLiteStatement {
  final CallScreeningJsonDaoImpl dao;

  CallScreeningJsonDeleteAllStatement(CallScreeningJsonDaoImpl dao,
      RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // The table name is spelled CallScreeningJson here and callScreeningJson elsewhere. SQLite
    // matches table names case-insensitively, so both refer to the same table.
    return "DELETE FROM CallScreeningJson";
  }
}
