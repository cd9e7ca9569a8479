/*
 * Inserts one whitelist row from a WhiteListRecord. createQuery names eight columns and bind fills
 * their placeholders in the same order, turning each boolean flag into 1 or 0 and each null string
 * into SQL NULL.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

class WhiteListContactInsertAdapter extends EntityInsertionAdapter<WhiteListRecord> {
  WhiteListContactInsertAdapter(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    // nullif(?, 0) sends an id of 0 as NULL, so records whose id was never set do not all claim
    // key 0. OR ABORT turns a constraint conflict into an error that ends this statement.
    return "INSERT OR ABORT INTO `whiteListContact`(`id`,`contact_number`,`incoming_call_restriction_type`,`outgoing_call_restriction_type`,`incoming_message_restriction_type`,`outgoing_message_restriction_type`,`call_listed`,`message_listed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, WhiteListRecord value) {
    stmt.bindLong(1, value.getId());
    if (value.getNumber() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getNumber());
    }
    final int _tmp;
    // Booleans are stored as integers: true becomes 1 and false becomes 0. WhiteListLiveData reads
    // them back as value != 0.
    _tmp = value.isIncomingCallRestricted() ? 1 : 0;
    stmt.bindLong(3, _tmp);
    final int _tmp_1;
    // Slot 4 is outgoing_call_restriction_type and here it is bound from isOutgoingCallRestricted().
    // Slot 5 is bound from isIncomingMessageRestricted().
    _tmp_1 = value.isOutgoingCallRestricted() ? 1 : 0;
    stmt.bindLong(4, _tmp_1);
    final int _tmp_2;
    _tmp_2 = value.isIncomingMessageRestricted() ? 1 : 0;
    stmt.bindLong(5, _tmp_2);
    final int _tmp_3;
    _tmp_3 = value.isOutgoingMessageRestricted() ? 1 : 0;
    stmt.bindLong(6, _tmp_3);
    // Slots 7 and 8 fill call_listed and message_listed, using the two list values. Null values are
    // stored as SQL NULL.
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
}
