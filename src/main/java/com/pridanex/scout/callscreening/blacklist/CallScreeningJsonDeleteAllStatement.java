package com.pridanex.scout.callscreening.blacklist;

class CallScreeningJsonDeleteAllStatement extends a.a.b.b.k {
  final CallScreeningJsonDaoImpl dao;

  CallScreeningJsonDeleteAllStatement(CallScreeningJsonDaoImpl dao,
      a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // Removes every stored JSON row, with no filter.
    return "DELETE FROM CallScreeningJson";
  }
}
