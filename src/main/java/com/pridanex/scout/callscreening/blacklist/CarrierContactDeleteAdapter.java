/*
 * Deletes one CarrierContact row chosen by its id. Room runs the query from createQuery and calls
 * bind to fill its single placeholder.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

class CarrierContactDeleteAdapter extends EntityDeletionOrUpdateAdapter<CarrierContact> {
  CarrierContactDeleteAdapter(CarrierContactDao dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final CarrierContactDao dao;

  @Override
  public String createQuery() {
    return "DELETE FROM `carrierContact` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, CarrierContact value) {
    // Only the id is bound, so the entity's other fields play no part in choosing the row.
    stmt.bindLong(1, value.getId());
  }
}
