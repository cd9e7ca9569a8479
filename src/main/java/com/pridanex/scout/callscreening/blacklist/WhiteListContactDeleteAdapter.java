package com.pridanex.scout.callscreening.blacklist;

/**
 * Deletes one whitelist row by id. A record whose id is still 0 deletes nothing.
 */
class WhiteListContactDeleteAdapter extends a.a.b.b.b_2<WhiteListRecord> {
  WhiteListContactDeleteAdapter(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "DELETE FROM `whiteListContact` WHERE `id` = ?";
  }

  @Override
  public void a(a.a.b.a.f stmt, WhiteListRecord value) {
    stmt.a(1, value.getId());
  }
}
