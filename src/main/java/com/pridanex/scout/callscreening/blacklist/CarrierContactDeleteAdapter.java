package com.pridanex.scout.callscreening.blacklist;

/**
 * Deletes a single carrier contact row, matched by its id.
 */
class CarrierContactDeleteAdapter extends a.a.b.b.b_2<CarrierContact> {
  CarrierContactDeleteAdapter(CarrierContactDao dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final CarrierContactDao dao;

  @Override
  public String c() {
    // The placeholder is bound from getId() below. A row whose id does not match is simply not
    // deleted.
    return "DELETE FROM `carrierContact` WHERE `id` = ?";
  }

  @Override
  public void a(a.a.b.a.f stmt, CarrierContact value) {
    stmt.a(1, value.getId());
  }
}
