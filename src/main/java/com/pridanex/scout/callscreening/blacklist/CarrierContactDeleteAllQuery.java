package com.pridanex.scout.callscreening.blacklist;

/**
 * Removes every row of CarrierContact in one statement, with no filter.
 */
class CarrierContactDeleteAllQuery extends a.a.b.b.k {
  CarrierContactDeleteAllQuery(CarrierContactDao dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final CarrierContactDao dao;

  @Override
  public String c() {
    return "DELETE FROM CarrierContact";
  }
}
