package com.pridanex.scout.callscreening.blacklist;

class CallScreeningJsonInsertAdapter extends a.a.b.b.c<CallScreeningJson> {
  final CallScreeningJsonDaoImpl dao;

  CallScreeningJsonInsertAdapter(CallScreeningJsonDaoImpl dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // nullif turns an id of 0 into NULL, so SQLite assigns the next row id instead of inserting a
    // literal 0. OR ABORT makes a duplicate nonzero id fail the insert.
    return "INSERT OR ABORT INTO `callScreeningJson`(`id`,`json_string`) VALUES (nullif(?, 0),?)";
  }

  @Override
  public void a(a.a.b.a.f stmt, CallScreeningJson value) {
    stmt.a(1, value.getId());
    // A null string is stored as SQL NULL.
    if (value.getJsonString() == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.getJsonString());
    }
  }
}
