package com.pridanex.scout.callscreening.blacklist;

import android.database.Cursor;

/**
 * Room-style DAO for callScreeningJson. Writes follow the same statement-release and finally
 * ordering as BlackListDatabase.
 */
public class CallScreeningJsonDaoImpl implements CallScreeningJsonDao {
  private final a.a.b.b.g database;

  private final a.a.b.b.c insertAdapter;

  private final a.a.b.b.b_2 deleteAdapter;

  private final a.a.b.b.k deleteAllStatement;

  public CallScreeningJsonDaoImpl(a.a.b.b.g database) {
    this.database = database;
    this.insertAdapter = new CallScreeningJsonInsertAdapter(this, database);
    this.deleteAdapter = new CallScreeningJsonDeleteAdapter(this, database);
    this.deleteAllStatement = new CallScreeningJsonDeleteAllStatement(this, database);
  }

  @Override
  public long insert(CallScreeningJson callScreeningJson) {
    // database.j() is reached only if the insert does not throw. database.d() in the finally block
    // runs either way.
    database.b();
    try {
      final long _result = insertAdapter.b(callScreeningJson);
      database.j();
      return _result;
    } finally {
      database.d();
    }
  }

  /**
   * At most one row, the one with the highest id. The caller owns the cursor and must close it.
   */
  @Override
  public Cursor queryLatest() {
    final a.a.b.b.j _statement = a.a.b.b.j.a("SELECT * FROM callScreeningJson ORDER BY id DESC LIMIT 1", 0);
    return database.a(_statement);
  }

  @Override
  public int deleteAll() {
    // The statement is returned to its holder in the finally block so it can be reused after a
    // failure.
    final a.a.b.a.f _stmt = deleteAllStatement.a();
    database.b();
    try {
      final int _result = _stmt.a();
      database.j();
      return _result;
    } finally {
      database.d();
      deleteAllStatement.a(_stmt);
    }
  }

  /**
   * Returns null both when the table is empty and when the latest row stores NULL. Callers cannot
   * tell these two cases apart.
   */
  @Override
  public String queryLatestJsonString() {
    final a.a.b.b.j _statement = a.a.b.b.j.a("SELECT json_string FROM callScreeningJson ORDER BY id DESC LIMIT 1", 0);
    final Cursor _cursor = database.a(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.d();
    }
  }
}
