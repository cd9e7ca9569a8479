/*
 * Stores JSON strings in the callScreeningJson table, where the row with the highest id counts as
 * the latest. insert and deleteAll each run in a transaction that commits only if the write does
 * not throw. queryLatest hands back an open cursor that the caller must close.
 * queryLatestJsonString reads and closes its own cursor.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

import android.database.Cursor;

/**
 * Room-style DAO for callScreeningJson. Writes follow the same statement-release and finally
 * ordering as BlackListContactDaoImpl.
 */
public class CallScreeningJsonDaoImpl implements CallScreeningJsonDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public CallScreeningJsonDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new CallScreeningJsonInsertAdapter(this, database);
    this.deleteAdapter = new CallScreeningJsonDeleteAdapter(this, database);
    this.deleteAllStatement = new CallScreeningJsonDeleteAllStatement(this, database);
  }

  @Override
  public long insert(CallScreeningJson callScreeningJson) {
    // database.setTransactionSuccessful() is reached only if the insert does not throw. database.endTransaction() in the finally block
    // runs either way.
    database.beginTransaction();
    try {
      final long _result = insertAdapter.insertAndReturnId(callScreeningJson);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Cursor queryLatest() {
    // id DESC with LIMIT 1 yields at most one row, the one with the highest id. The cursor is
    // returned open and the caller must close it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM callScreeningJson ORDER BY id DESC LIMIT 1", 0);
    return database.query(_statement);
  }

  @Override
  public int deleteAll() {
    // Acquired before the transaction and released in the finally block after it ends. The
    // returned count is 0 when the table was already empty.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public String queryLatestJsonString() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT json_string FROM callScreeningJson ORDER BY id DESC LIMIT 1", 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is json_string, the only column selected. A stored NULL also comes back as
        // null, which looks the same as an empty table.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
