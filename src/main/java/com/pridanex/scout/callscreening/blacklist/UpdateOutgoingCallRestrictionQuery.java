package com.pridanex.scout.callscreening.blacklist;

/**
 * Writes call_listed along with the outgoing-call flag. It shares the call_listed column with the
 * incoming-call update.
 */
class UpdateOutgoingCallRestrictionQuery extends a.a.b.b.k {
  UpdateOutgoingCallRestrictionQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "UPDATE WhiteListContact SET call_listed = ?, outgoing_call_restriction_type =? WHERE contact_number LIKE ? ";
  }
}
