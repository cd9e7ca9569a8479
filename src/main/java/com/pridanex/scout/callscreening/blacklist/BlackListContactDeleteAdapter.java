/*
 * Deletes one blackListContact row per entity through Room's deletion adapter: createQuery
 * supplies the statement text and bind fills its single placeholder from the entity.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

class BlackListContactDeleteAdapter extends EntityDeletionOrUpdateAdapter<BlackListContact> {
  BlackListContactDeleteAdapter(BlackListContactDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `blackListContact` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, BlackListContact value) {
    // Only the id picks the row, so the entity's other fields have no effect on what is deleted.
    stmt.bindLong(1, value.getId());
  }

  final BlackListContactDaoImpl dao;
}
