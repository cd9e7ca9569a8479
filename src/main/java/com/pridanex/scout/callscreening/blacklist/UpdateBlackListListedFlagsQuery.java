package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

/**
 * The same listed-flags update, applied to BlackListContact. LIKE can match more than one row.
 */
class UpdateBlackListListedFlagsQuery extends SharedSQLiteStatement {
  UpdateBlackListListedFlagsQuery(BlackListDatabase dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final BlackListDatabase dao;

  @Override
  public String createQuery() {
    return "UPDATE BlackListContact SET message_listed = ? , call_listed = ? WHERE contact_number LIKE ?";
  }
}
