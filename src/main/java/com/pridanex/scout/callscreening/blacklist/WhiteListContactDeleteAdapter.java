/*
 * Deletes one whitelist row chosen by id. Room takes the SQL from createQuery and fills its single
 * placeholder through bind.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

class WhiteListContactDeleteAdapter extends EntityDeletionOrUpdateAdapter<WhiteListRecord> {
  WhiteListContactDeleteAdapter(WhiteListContactDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final WhiteListContactDaoImpl dao;

  @Override
  public String createQuery() {
    return "DELETE FROM `whiteListContact` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, WhiteListRecord value) {
    // Only the id decides which row is deleted. A record made by the WhiteListRecord constructor
    // has id 0.
    stmt.bindLong(1, value.getId());
  }
}
