/*
 * Holds the statement that sets incoming_message_restriction_type on every whitelist row with a
 * non-NULL contact_number whose message_listed equals the bound value. It compares with = rather
 * than LIKE, so the match is exact.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class UpdateIncomingMessageRestrictionQuery extends SharedSQLiteStatement {
  UpdateIncomingMessageRestrictionQuery(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "UPDATE WhiteListContact SET incoming_message_restriction_type = ? WHERE message_listed = ? AND contact_number is NOT NULL";
  }
}
