/*
 * Holds the statement that sets message_listed (first placeholder) and call_listed (second) on
 * whitelist rows whose contact_number matches the third placeholder as a LIKE pattern.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class UpdateListedFlagsQuery extends SharedSQLiteStatement {
  UpdateListedFlagsQuery(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "UPDATE WhiteListContact SET message_listed = ? , call_listed = ? WHERE contact_number LIKE ?";
  }
}
