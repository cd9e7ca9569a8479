/*
 * Rewrites one preset template row in place, selecting it by id and setting both its id and its
 * text from the entity.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

class PreSetMessageTemplateUpdateAdapter extends EntityDeletionOrUpdateAdapter<PreSetMessageTemplate> {
  PreSetMessageTemplateUpdateAdapter(PreSetMessageTemplateDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final PreSetMessageTemplateDaoImpl dao;

  @Override
  public String createQuery() {
    return "UPDATE OR ABORT `preSetMessageTemplate` SET `id` = ?,`message_template` = ? WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, PreSetMessageTemplate value) {
    // The id fills both slot 1 and slot 3, so the row keeps its key. For example, a template with
    // id 4 updates only the row whose id is 4. OR ABORT ends the statement with an error on a
    // conflict.
    stmt.bindLong(1, value.getId());
    if (value.getMessageTemplate() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getMessageTemplate());
    }
    stmt.bindLong(3, value.getId());
  }
}
