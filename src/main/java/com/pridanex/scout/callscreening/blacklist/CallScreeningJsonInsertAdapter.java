/*
 * Supplies the insert SQL and binds a CallScreeningJson's id and text to it for
 * CallScreeningJsonDaoImpl.insert.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

class CallScreeningJsonInsertAdapter extends EntityInsertionAdapter<CallScreeningJson> {
  final CallScreeningJsonDaoImpl dao;

  CallScreeningJsonInsertAdapter(CallScreeningJsonDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // nullif(?, 0) turns an id of 0 into NULL so the database picks the key, while a nonzero id is
    // inserted as given. OR ABORT makes a conflicting insert throw and undo the statement.
    return "INSERT OR ABORT INTO `callScreeningJson`(`id`,`json_string`) VALUES (nullif(?, 0),?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, CallScreeningJson value) {
    stmt.bindLong(1, value.getId());
    // A null jsonString is bound as SQL NULL rather than as an empty string.
    if (value.getJsonString() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getJsonString());
    }
  }
}
