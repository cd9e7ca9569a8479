package com.pridanex.scout.callscreening.blacklist;

import android.arch.lifecycle.LiveData;

import com.pridanex.scout.callscreening.model.NamedCount;

import java.util.List;

/**
 * Each write runs inside its own transaction: begin, write, mark successful, then end.
 */
public class PreSetMessageTemplateDaoImpl implements PreSetMessageTemplateDao {


    public PreSetMessageTemplateDaoImpl(a.a.b.b.g __db) {
          this.__db = __db;
          this.__insertionAdapterOfPreSetMessageTemplate = new PreSetMessageTemplateInsertAdapter(this, __db);
          this.__deletionAdapterOfPreSetMessageTemplate = new PreSetMessageTemplateDeleteAdapter(this, __db);
          this.__updateAdapterOfPreSetMessageTemplate = new PreSetMessageTemplateUpdateAdapter(this, __db);
     }

    @Override
    public LiveData<List<NamedCount>> observeAll() {
          // The argument 0 is the number of bind parameters; this query has none.
          final a.a.b.b.j _statement = a.a.b.b.j.a("SELECT * FROM PreSetMessageTemplate", 0);
          return new PreSetMessageTemplateLiveData(this, _statement).getLiveData();
    }

    @Override
    public void delete(PreSetMessageTemplate placeDetails) {
          // If the adapter throws, the success mark is skipped. The end call in finally then rolls
          // the write back.
          __db.b();
          try {
               __deletionAdapterOfPreSetMessageTemplate.a(placeDetails);
               __db.j();
          } finally {
               __db.d();
          }
    }

    @Override
    public void insert(PreSetMessageTemplate messageTemplate) {
          __db.b();
          try {
               __insertionAdapterOfPreSetMessageTemplate.a(messageTemplate);
               __db.j();
          } finally {
               __db.d();
          }
    }

    @Override
    public void update(PreSetMessageTemplate placeDetails) {
          __db.b();
          try {
               __updateAdapterOfPreSetMessageTemplate.a(placeDetails);
               __db.j();
          } finally {
               __db.d();
          }
    }

    /**
     * Package-private so that the LiveData class can run queries and register its observer.
     */
    final a.a.b.b.g __db;

    private final a.a.b.b.c __insertionAdapterOfPreSetMessageTemplate;

    private final a.a.b.b.b_2 __deletionAdapterOfPreSetMessageTemplate;

    private final a.a.b.b.b_2 __updateAdapterOfPreSetMessageTemplate;
}
