/*
 * Inserts one preset template, binding its id and its text to the two placeholders of the INSERT
 * statement.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

class PreSetMessageTemplateInsertAdapter extends EntityInsertionAdapter<PreSetMessageTemplate> {
  PreSetMessageTemplateInsertAdapter(PreSetMessageTemplateDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  final PreSetMessageTemplateDaoImpl dao;

  @Override
  public String createQuery() {
    // nullif(?, 0) sends an id of 0 as NULL, so templates built without an id do not all claim key
    // 0. OR ABORT turns a key conflict into an error that ends the statement.
    return "INSERT OR ABORT INTO `preSetMessageTemplate`(`id`,`message_template`) VALUES (nullif(?, 0),?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, PreSetMessageTemplate value) {
    stmt.bindLong(1, value.getId());
    // A null text is bound explicitly as SQL NULL.
    if (value.getMessageTemplate() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getMessageTemplate());
    }
  }
}
