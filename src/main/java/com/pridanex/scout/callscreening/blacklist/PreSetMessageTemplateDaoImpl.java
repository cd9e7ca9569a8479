/*
 * Implements PreSetMessageTemplateDao on a Room database. observeAll wraps a SELECT of the whole
 * table in PreSetMessageTemplateLiveData. Insert, delete and update each pass the entity to an
 * adapter whose SQL lives in its own class. All three write methods follow one pattern: begin a
 * transaction, run the adapter, mark it successful, and end the transaction in finally. The
 * database field is package-visible because the LiveData class reads it to run its query and
 * register its table observer.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

import android.arch.lifecycle.LiveData;

import com.pridanex.scout.callscreening.model.MessageTemplate;

import java.util.List;

public class PreSetMessageTemplateDaoImpl implements PreSetMessageTemplateDao {


    public PreSetMessageTemplateDaoImpl(RoomDatabase __db) {
          this.__db = __db;
          this.__insertionAdapterOfPreSetMessageTemplate = new PreSetMessageTemplateInsertAdapter(this, __db);
          this.__deletionAdapterOfPreSetMessageTemplate = new PreSetMessageTemplateDeleteAdapter(this, __db);
          this.__updateAdapterOfPreSetMessageTemplate = new PreSetMessageTemplateUpdateAdapter(this, __db);
     }

    @Override
    public LiveData<List<MessageTemplate>> observeAll() {
          // The query is not run here. It is handed to the LiveData, which runs it on each compute
          // and releases it when finalized.
          final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PreSetMessageTemplate", 0);
          return new PreSetMessageTemplateLiveData(this, _statement).getLiveData();
    }

    @Override
    public void delete(PreSetMessageTemplate messageTemplate) {
          __db.beginTransaction();
          try {
               __deletionAdapterOfPreSetMessageTemplate.handle(messageTemplate);
               // If the adapter throws, this line is skipped and endTransaction rolls the change
               // back.
               __db.setTransactionSuccessful();
          } finally {
               __db.endTransaction();
          }
    }

    @Override
    public void insert(PreSetMessageTemplate messageTemplate) {
          __db.beginTransaction();
          try {
               __insertionAdapterOfPreSetMessageTemplate.insert(messageTemplate);
               __db.setTransactionSuccessful();
          } finally {
               __db.endTransaction();
          }
    }

    @Override
    public void update(PreSetMessageTemplate messageTemplate) {
          __db.beginTransaction();
          try {
               __updateAdapterOfPreSetMessageTemplate.handle(messageTemplate);
               __db.setTransactionSuccessful();
          } finally {
               __db.endTransaction();
          }
    }

    final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfPreSetMessageTemplate;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPreSetMessageTemplate;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfPreSetMessageTemplate;
}
