/*
 * Supplies the delete-by-id SQL for CallScreeningJson rows. bind puts the object's id into the
 * single placeholder, so an object whose id is still 0 deletes only a row whose id is 0.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

class CallScreeningJsonDeleteAdapter extends EntityDeletionOrUpdateAdapter<CallScreeningJson> {
  final CallScreeningJsonDaoImpl dao;

  CallScreeningJsonDeleteAdapter(CallScreeningJsonDaoImpl dao,
      RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `callScreeningJson` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, CallScreeningJson value) {
    stmt.bindLong(1, value.getId());
  }
}
