package com.pridanex.scout.callscreening.blacklist;

/**
 * The same listed-flags update, applied to BlackListContact. LIKE can match more than one row.
 */
class UpdateBlackListListedFlagsQuery extends a.a.b.b.k {
  UpdateBlackListListedFlagsQuery(BlackListContactDaoImpl dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final BlackListContactDaoImpl dao;

  @Override
  public String c() {
    return "UPDATE BlackListContact SET message_listed = ? , call_listed = ? WHERE contact_number LIKE ?";
  }
}
