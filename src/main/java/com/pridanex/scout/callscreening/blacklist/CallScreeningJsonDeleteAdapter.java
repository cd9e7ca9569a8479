package com.pridanex.scout.callscreening.blacklist;

class CallScreeningJsonDeleteAdapter extends a.a.b.b.b_2<CallScreeningJson> {
  final CallScreeningJsonDaoImpl dao;

  CallScreeningJsonDeleteAdapter(CallScreeningJsonDaoImpl dao,
      a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // Deletes by id only. An object with an unset id of 0 matches no row, since inserts never
    // store 0.
    return "DELETE FROM `callScreeningJson` WHERE `id` = ?";
  }

  @Override
  public void a(a.a.b.a.f stmt, CallScreeningJson value) {
    stmt.a(1, value.getId());
  }
}
