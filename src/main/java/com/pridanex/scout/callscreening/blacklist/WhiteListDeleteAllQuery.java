package com.pridanex.scout.callscreening.blacklist;

/**
 * Empties the WhiteListContact table, with no filter.
 */
class WhiteListDeleteAllQuery extends a.a.b.b.k {
  WhiteListDeleteAllQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "DELETE FROM WhiteListContact";
  }
}
