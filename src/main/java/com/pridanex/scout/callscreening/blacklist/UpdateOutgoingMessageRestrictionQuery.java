/*
 * Holds the statement that sets message_listed and outgoing_message_restriction_type on whitelist
 * rows whose contact_number matches the third placeholder as a LIKE pattern, so wildcards in it
 * widen the match.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class UpdateOutgoingMessageRestrictionQuery extends SharedSQLiteStatement {
  UpdateOutgoingMessageRestrictionQuery(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "UPDATE WhiteListContact SET message_listed = ?,  outgoing_message_restriction_type =? WHERE contact_number LIKE ? ";
  }
}
