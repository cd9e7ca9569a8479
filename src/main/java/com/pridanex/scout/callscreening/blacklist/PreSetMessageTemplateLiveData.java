/*
 * Keeps a LiveData list of MessageTemplate in step with the PreSetMessageTemplate table. compute
 * runs the stored query and maps each row to a template. A table observer calls invalidate after
 * writes, so the list is computed again.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;

import android.arch.lifecycle.ComputableLiveData;
import android.database.Cursor;

import com.pridanex.scout.callscreening.model.MessageTemplate;

import java.util.ArrayList;
import java.util.List;

class PreSetMessageTemplateLiveData extends ComputableLiveData<List<MessageTemplate>> {
  PreSetMessageTemplateLiveData(PreSetMessageTemplateDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  /**
   * The observer is created on the first compute and kept in this field because the tracker holds
   * it only weakly. Without this reference it could be collected, and updates would stop.
   */
  private InvalidationTracker.Observer observer;

  final PreSetMessageTemplateDaoImpl dao;

  final RoomSQLiteQuery query;

  @Override
  protected List<MessageTemplate> compute() {
    if (observer == null) {
      observer = new PreSetMessageTemplateObserver(this, "PreSetMessageTemplate");
      dao.__db.getInvalidationTracker().addWeakObserver(observer);
    }
    final Cursor _cursor = dao.__db.query(query);
    try {
      // Columns are located by name, so their order in the SELECT does not matter. A missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMessageTemplate = _cursor.getColumnIndexOrThrow("message_template");
      final List<MessageTemplate> _result = new ArrayList<MessageTemplate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageTemplate _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpMessageTemplate;
        _tmpMessageTemplate = _cursor.getString(_cursorIndexOfMessageTemplate);
        // The column values go into the template text and id.
        // PreSetMessageTemplate(MessageTemplate) reverses this mapping.
        _item = new MessageTemplate(_tmpMessageTemplate,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    query.release();
  }
}
