/*
 * Inserts a BlackListContact row through Room's insertion adapter: createQuery gives the
 * eight-column INSERT and bind maps the entity's fields onto its placeholders in column order.
 * INSERT OR ABORT makes a constraint clash fail the statement rather than replace an existing row.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

class BlackListContactInsertAdapter extends EntityInsertionAdapter<BlackListContact> {
  BlackListContactInsertAdapter(BlackListContactDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  // An id of 0 is stored as NULL so SQLite assigns a new row id.
  @Override
  public String createQuery() {
    return "INSERT OR ABORT INTO `blackListContact`(`id`,`contact_number`,`incoming_call_restriction_type`,`outgoing_call_restriction_type`,`incoming_message_restriction_type`,`outgoing_message_restriction_type`,`call_listed`,`message_listed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, BlackListContact value) {
    stmt.bindLong(1, value.getId());
    // A null string is bound as SQL NULL through bindNull rather than passed to bindString, and
    // the same rule holds for call_listed and message_listed below.
    if (value.getNumber() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getNumber());
    }
    // Each restriction flag is stored as 1 or 0. For example, a contact whose incoming calls are
    // restricted writes 1 into incoming_call_restriction_type.
    stmt.bindLong(3, value.isIncomingCallRestricted() ? 1 : 0);
    stmt.bindLong(4, value.isOutgoingCallRestricted() ? 1 : 0);
    stmt.bindLong(5, value.isIncomingMessageRestricted() ? 1 : 0);
    stmt.bindLong(6, value.isOutgoingMessageRestricted() ? 1 : 0);
    if (value.getCallListed() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getCallListed());
    }
    if (value.getMessageListed() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getMessageListed());
    }
  }

  final BlackListContactDaoImpl dao;
}
