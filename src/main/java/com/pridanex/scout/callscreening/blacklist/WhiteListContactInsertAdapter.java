package com.pridanex.scout.callscreening.blacklist;

/**
 * Inserts a whitelist row. ABORT causes a conflicting row to fail instead of replacing the
 * existing one.
 */
class WhiteListContactInsertAdapter extends a.a.b.b.c<WhiteListRecord> {
  WhiteListContactInsertAdapter(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    // An id of 0 becomes NULL, so the row gets an auto-assigned id.
    return "INSERT OR ABORT INTO `whiteListContact`(`id`,`contact_number`,`incoming_call_restriction_type`,`outgoing_call_restriction_type`,`incoming_message_restriction_type`,`outgoing_message_restriction_type`,`call_listed`,`message_listed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
  }

  @Override
  public void a(a.a.b.a.f stmt, WhiteListRecord value) {
    stmt.a(1, value.getId());
    if (value.getNumber() == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.getNumber());
    }
    final int _tmp;
    // Booleans are stored as 1 or 0. The reader treats any nonzero value as true.
    _tmp = value.isBlocked() ? 1 : 0;
    stmt.a(3, _tmp);
    final int _tmp_1;
    // Slot 4 is outgoing_call_restriction_type and here it is bound from isSpam(). Slot 5 is bound
    // from isSilenced().
    _tmp_1 = value.isSpam() ? 1 : 0;
    stmt.a(4, _tmp_1);
    final int _tmp_2;
    _tmp_2 = value.isSilenced() ? 1 : 0;
    stmt.a(5, _tmp_2);
    final int _tmp_3;
    _tmp_3 = value.isVerified() ? 1 : 0;
    stmt.a(6, _tmp_3);
    // Slots 7 and 8 fill call_listed and message_listed, using the name and label. Null values are
    // stored as SQL NULL.
    if (value.getName() == null) {
      stmt.a(7);
    } else {
      stmt.a(7, value.getName());
    }
    if (value.getLabel() == null) {
      stmt.a(8);
    } else {
      stmt.a(8, value.getLabel());
    }
  }
}
