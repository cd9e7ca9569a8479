package com.pridanex.scout.callscreening.blacklist;

/**
 * Updates message_listed and the incoming-message flag together for every row whose number
 * matches.
 */
class UpdateMessageListedQuery extends a.a.b.b.k {
  UpdateMessageListedQuery(WhiteListContactDao2 dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDao2 dao;

  @Override
  public String c() {
    return "UPDATE WhiteListContact SET message_listed = ?,  incoming_message_restriction_type =? WHERE contact_number LIKE ? ";
  }
}
