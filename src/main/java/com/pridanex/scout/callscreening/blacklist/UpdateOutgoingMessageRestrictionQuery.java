package com.pridanex.scout.callscreening.blacklist;

/**
 * Writes message_listed along with the outgoing-message flag. It shares the message_listed column
 * with the incoming update.
 */
class UpdateOutgoingMessageRestrictionQuery extends a.a.b.b.k {
  UpdateOutgoingMessageRestrictionQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "UPDATE WhiteListContact SET message_listed = ?,  outgoing_message_restriction_type =? WHERE contact_number LIKE ? ";
  }
}
