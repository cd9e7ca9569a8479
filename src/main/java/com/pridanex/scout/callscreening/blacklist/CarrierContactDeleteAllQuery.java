/*
 * Supplies the statement that empties the CarrierContact table. As a SharedSQLiteStatement it is
 * compiled once and reused while no other call holds it.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

class CarrierContactDeleteAllQuery extends SharedSQLiteStatement {
  CarrierContactDeleteAllQuery(CarrierContactDao dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final CarrierContactDao dao;

  @Override
  public String createQuery() {
    return "DELETE FROM CarrierContact";
  }
}
