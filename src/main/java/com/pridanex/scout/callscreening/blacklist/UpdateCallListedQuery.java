package com.pridanex.scout.callscreening.blacklist;

/**
 * Updates call_listed and the incoming-call flag together for every row whose number matches.
 */
class UpdateCallListedQuery extends a.a.b.b.k {
  UpdateCallListedQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "UPDATE WhiteListContact SET call_listed = ?, incoming_call_restriction_type =? WHERE contact_number LIKE ? ";
  }
}
