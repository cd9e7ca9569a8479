/*
 * Holds the statement that sets message_listed and call_listed on blacklist rows whose
 * contact_number matches a LIKE pattern. message_listed is the first placeholder and call_listed
 * the second.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class UpdateBlackListListedFlagsQuery extends SharedSQLiteStatement {
  UpdateBlackListListedFlagsQuery(BlackListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final BlackListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "UPDATE BlackListContact SET message_listed = ? , call_listed = ? WHERE contact_number LIKE ?";
  }
}
