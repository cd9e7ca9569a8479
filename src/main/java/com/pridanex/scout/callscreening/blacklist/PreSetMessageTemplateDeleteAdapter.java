/*
 * Deletes one preset template row chosen by id. Room takes the SQL from createQuery and the bound
 * id from bind.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

class PreSetMessageTemplateDeleteAdapter extends EntityDeletionOrUpdateAdapter<PreSetMessageTemplate> {
  PreSetMessageTemplateDeleteAdapter(PreSetMessageTemplateDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final PreSetMessageTemplateDaoImpl dao;

  @Override
  public String createQuery() {
    return "DELETE FROM `preSetMessageTemplate` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, PreSetMessageTemplate value) {
    // A template built from text alone has id 0, so deleting it matches only a row whose id is 0.
    stmt.bindLong(1, value.getId());
  }
}
