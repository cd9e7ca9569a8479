package com.pridanex.scout.callscreening.blacklist;

/**
 * The LIKE match can delete several rows, and % or _ in the number widen the match.
 */
class WhiteListDeleteByNumberQuery extends a.a.b.b.k {
  WhiteListDeleteByNumberQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "DELETE FROM WhiteListContact WHERE contact_number LIKE ? ";
  }
}
