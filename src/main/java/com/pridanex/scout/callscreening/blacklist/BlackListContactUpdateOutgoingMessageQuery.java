/*
 * Shared Room statement that sets message_listed (placeholder 1) and
 * outgoing_message_restriction_type (placeholder 2) on rows whose contact_number LIKE-matches
 * placeholder 3, so every matching row changes.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class BlackListContactUpdateOutgoingMessageQuery extends SharedSQLiteStatement {
  BlackListContactUpdateOutgoingMessageQuery(BlackListContactDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "UPDATE BlackListContact SET message_listed = ?, outgoing_message_restriction_type =? WHERE contact_number LIKE ?";
  }

  final BlackListContactDaoImpl dao;
}
