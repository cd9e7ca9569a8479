package com.pridanex.scout.callscreening.blacklist;

class UpdateIncomingMessageRestrictionQuery extends a.a.b.b.k {
  UpdateIncomingMessageRestrictionQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    // Unlike the call variant, message_listed is compared with =, so the comparison is exact and
    // case-sensitive.
    return "UPDATE WhiteListContact SET incoming_message_restriction_type = ? WHERE message_listed = ? AND contact_number is NOT NULL";
  }
}
