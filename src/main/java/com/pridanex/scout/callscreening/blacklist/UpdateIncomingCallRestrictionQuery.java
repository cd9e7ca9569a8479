package com.pridanex.scout.callscreening.blacklist;

class UpdateIncomingCallRestrictionQuery extends a.a.b.b.k {
  UpdateIncomingCallRestrictionQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    // This is a bulk update over all listed rows. Rows with a null number are excluded.
    return "UPDATE WhiteListContact SET incoming_call_restriction_type =? WHERE call_listed LIKE ? AND contact_number is NOT NULL";
  }
}
