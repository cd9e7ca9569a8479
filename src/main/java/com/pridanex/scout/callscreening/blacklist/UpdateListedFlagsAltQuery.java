package com.pridanex.scout.callscreening.blacklist;

/**
 * Runs the same statement as UpdateListedFlagsQuery: it sets both listed columns on every number
 * that LIKE matches.
 */
class UpdateListedFlagsAltQuery extends a.a.b.b.k {
  UpdateListedFlagsAltQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "UPDATE WhiteListContact SET message_listed = ? , call_listed = ? WHERE contact_number LIKE ?";
  }
}
