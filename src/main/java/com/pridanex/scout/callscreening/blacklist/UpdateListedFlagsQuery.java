package com.pridanex.scout.callscreening.blacklist;

/**
 * Sets both listed columns on every row whose number matches the LIKE pattern. More than one row
 * can change.
 */
class UpdateListedFlagsQuery extends a.a.b.b.k {
  UpdateListedFlagsQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "UPDATE WhiteListContact SET message_listed = ? , call_listed = ? WHERE contact_number LIKE ?";
  }
}
