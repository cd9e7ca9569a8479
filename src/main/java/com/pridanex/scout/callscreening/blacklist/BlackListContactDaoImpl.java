/*
 * Reads and writes contact rows in the BlackListContact table. Each row carries a number, two
 * list-type strings (call_listed and message_listed) and four restriction flags stored as 1 or 0,
 * covering incoming and outgoing calls and messages. Write SQL lives in the holder classes built
 * in the constructor, so the argument indexes bound here must follow that SQL. Reads match strings
 * with LIKE and return in one of three forms: an open Cursor the caller must close, a list or
 * single object mapped row by row and closed here, or a LiveData that BlackListContactLiveData
 * builds from the query.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BlackListContactDao over the BlackListContact table. Each write method takes a
 * prepared statement from its holder, binds arguments, runs it, and hands the statement back in a
 * finally block. Each read method builds a one-off query.
 */
public class BlackListContactDaoImpl implements BlackListContactDao {
  /**
   * Not private, unlike the other fields, so package classes that hold this DAO can read it. Every
   * transaction and query below runs on this database.
   */
  final RoomDatabase database;

  /**
   * Used only by insert. The insert SQL and the mapping from BlackListContact to columns live in
   * BlackListContactInsertAdapter.
   */
  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Each SharedSQLiteStatement field from here down holds one write whose SQL text sits in its
   * holder class. The matching method acquires it, binds arguments by index and releases it, so
   * the indexes used in this class must line up with the placeholders in that holder.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteByNumberStatement;

  private final SharedSQLiteStatement updateIncomingCallStatement;

  private final SharedSQLiteStatement updateOutgoingCallStatement;

  private final SharedSQLiteStatement updateIncomingMessageStatement;

  private final SharedSQLiteStatement updateOutgoingMessageStatement;

  /**
   * Used by updateListedFlags, which binds messageListed at index 1, callListed at 2 and number at
   * 3.
   */
  private final SharedSQLiteStatement updateListedFlagsStatement;

  private final SharedSQLiteStatement spareListedFlagsStatement;

  /**
   * Used by updateCallFlag, which binds the flag at index 1 and listType at 2 and passes no
   * number.
   */
  private final SharedSQLiteStatement updateCallFlagStatement;

  private final SharedSQLiteStatement updateMessageFlagStatement;

  /**
   * Each holder receives this DAO and the same database, so every statement and transaction in the
   * class runs against one RoomDatabase.
   */
  public BlackListContactDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new BlackListContactInsertAdapter(this, database);
    this.deleteAdapter = new BlackListContactDeleteAdapter(this, database);
    this.deleteAllStatement = new BlackListContactDeleteAllQuery(this, database);
    this.deleteByNumberStatement = new BlackListContactDeleteByNumberQuery(this, database);
    this.updateIncomingCallStatement = new BlackListContactUpdateIncomingCallQuery(this, database);
    this.updateOutgoingCallStatement = new BlackListContactUpdateOutgoingCallQuery(this, database);
    this.updateIncomingMessageStatement = new BlackListContactUpdateIncomingMessageQuery(this, database);
    this.updateOutgoingMessageStatement = new BlackListContactUpdateOutgoingMessageQuery(this, database);
    this.updateListedFlagsStatement = new BlackListContactUpdateMessageAndCallQuery(this, database);
    this.spareListedFlagsStatement = new UpdateBlackListListedFlagsQuery(this, database);
    this.updateCallFlagStatement = new BlackListIncomingCallUpdate(this, database);
    this.updateMessageFlagStatement = new BlackListIncomingMessageUpdate(this, database);
  }

  @Override
  public int deleteAll() {
    // Acquired before the try, so if acquiring fails there is no transaction to end and nothing to
    // release. Once inside the try, the finally block hands the statement back even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // Number of rows removed, which is 0 when the table was already empty.
      final int _result = _stmt.executeUpdateDelete();
      // database.setTransactionSuccessful() runs only after the statement has executed without throwing. database.endTransaction() in
      // the finally block runs on every path, so the order setTransactionSuccessful-then-endTransaction must stay.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits if setTransactionSuccessful ran and rolls back otherwise. The statement is
      // released only after the transaction has ended.
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Binds messageListed first, then callListed, then number. This is the opposite of the
   * parameter order. The placeholders in the held SQL expect that order, so swapping indexes would
   * write the values into the wrong columns.
   */
  @Override
  public int updateListedFlags(String number, String callListed, String messageListed) {
    // Same acquire, transaction and release shape as deleteAll. The count is returned only after
    // the transaction has been marked successful.
    final SupportSQLiteStatement _stmt = updateListedFlagsStatement.acquire();
    database.beginTransaction();
    try {
      // Placeholder indexes start at 1, as SQLite numbers its parameters.
      int _argIndex = 1;
      // A null argument is bound as SQL NULL, never as an empty string. The same null check guards
      // every string bind in this class.
      if (messageListed == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, messageListed);
      }
      _argIndex = 2;
      if (callListed == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, callListed);
      }
      _argIndex = 3;
      if (number == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, number);
      }
      // Number of rows the held statement changed. It is 0 when nothing matched, and that case
      // does not throw.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateListedFlagsStatement.release(_stmt);
    }
  }

  @Override
  public int updateIncomingMessage(String number, String listType, boolean restricted) {
    // Binds listType at 1, the flag at 2 and number at 3, which is not the parameter order.
    // updateOutgoingMessage, updateIncomingCall and updateOutgoingCall use this same order with
    // their own statements.
    final SupportSQLiteStatement _stmt = updateIncomingMessageStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (listType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, listType);
      }
      _argIndex = 2;
      // The boolean is stored as an integer: true binds 1 and false binds 0.
      final int _tmp = restricted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 3;
      if (number == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, number);
      }
      // The transaction is marked successful only if this executes without throwing, so a failed
      // update leaves the rows unchanged.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateIncomingMessageStatement.release(_stmt);
    }
  }

  @Override
  public int updateCallFlag(String listType, boolean restricted) {
    // No number is bound here. The flag goes to index 1 and listType to index 2, and the returned
    // count is however many rows the held statement changed.
    final SupportSQLiteStatement _stmt = updateCallFlagStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // Bound through a long rather than the int used elsewhere. The stored value is the same 1 or
      // 0 either way.
      final long _tmp = restricted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (listType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, listType);
      }
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateCallFlagStatement.release(_stmt);
    }
  }

  /**
   * Returns the value that insertAdapter.insertAndReturnId yields for the single contact. Only the step after a
   * successful insert runs before the finally block.
   */
  @Override
  public long insert(BlackListContact blackListContact) {
    // No statement is acquired here. insertAdapter acquires and releases its own statement inside
    // insertAndReturnId, and this method only wraps that call in a transaction.
    database.beginTransaction();
    try {
      // The id of the row just inserted, as reported by the insert adapter.
      final long _result = insertAdapter.insertAndReturnId(blackListContact);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // Rolls the insert back if insertAndReturnId threw before setTransactionSuccessful was
      // reached.
      database.endTransaction();
    }
  }

  @Override
  public CallDetails findByNumber(String number) {
    // LIKE makes % and _ in number act as wildcards, and SQLite compares ASCII letters
    // case-insensitively. A null number binds NULL, which matches no row, so the method then
    // returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT contact_number,call_listed,message_listed,incoming_call_restriction_type,outgoing_call_restriction_type,incoming_message_restriction_type,outgoing_message_restriction_type FROM BlackListContact WHERE contact_number LIKE ?", 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    // The cursor starts positioned before the first row.
    final Cursor _cursor = database.query(_statement);
    try {
      // Indexes are looked up by column name, so the select list can be reordered without touching
      // the reads below. A name that is missing from the select list throws
      // IllegalArgumentException here.
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
      final int _cursorIndexOfCallListed = _cursor.getColumnIndexOrThrow("call_listed");
      final int _cursorIndexOfMessageListed = _cursor.getColumnIndexOrThrow("message_listed");
      final int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
      final int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
      final int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
      final int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
      final CallDetails _result;
      // Only the first row is read. The query has no ORDER BY, so when a pattern such as 555%
      // matches several numbers, SQLite decides which row comes first.
      if(_cursor.moveToFirst()) {
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final String _tmpCallListed;
        _tmpCallListed = _cursor.getString(_cursorIndexOfCallListed);
        final String _tmpMessageListed;
        _tmpMessageListed = _cursor.getString(_cursorIndexOfMessageListed);
        final boolean _tmpIncomingCallRestrictionType;
        final int _tmp;
        // Each restriction column is read as an int, and any nonzero value becomes true: 1 gives
        // true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType);
        _tmpIncomingCallRestrictionType = _tmp != 0;
        final boolean _tmpOutgoingCallRestrictionType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType);
        _tmpOutgoingCallRestrictionType = _tmp_1 != 0;
        final boolean _tmpIncomingMessageRestrictionType;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType);
        _tmpIncomingMessageRestrictionType = _tmp_2 != 0;
        final boolean _tmpOutgoingMessageRestrictionType;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType);
        _tmpOutgoingMessageRestrictionType = _tmp_3 != 0;
        // Argument order is number, call_listed and message_listed, then the incoming-call,
        // outgoing-call, incoming-message and outgoing-message flags. Swapping two of the booleans
        // would still compile but would mix up the restrictions.
        _result = new CallDetails(_tmpNumber,_tmpCallListed,_tmpMessageListed,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
      } else {
        // No match returns null rather than throwing, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first, then the query is released. Release returns the query to
      // RoomSQLiteQuery's shared pool, where it may be reused, so it must not be touched
      // afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteByNumber(String number) {
    // number is the only argument, and a null number is bound as NULL.
    final SupportSQLiteStatement _stmt = deleteByNumberStatement.acquire();
    database.beginTransaction();
    try {
      final int _result;
      int _argIndex = 1;
      if (number == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, number);
      }
      // Rows removed. When nothing matched the result is 0 and the transaction still commits.
      _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByNumberStatement.release(_stmt);
    }
  }

  /**
   * Same binding order as updateCallFlag: flag first, listType second. Only the statement holder
   * differs.
   */
  @Override
  public int updateMessageFlag(String listType, boolean restricted) {
    final SupportSQLiteStatement _stmt = updateMessageFlagStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      final long _tmp = restricted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (listType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, listType);
      }
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateMessageFlagStatement.release(_stmt);
    }
  }

  @Override
  public Cursor getAll() {
    // The cursor is returned open and the caller must close it. ORDER BY id DESC puts the highest
    // id first, for example ids 3, 2, 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact ORDER BY id DESC", 0);
    return database.query(_statement);
  }

  @Override
  public Cursor queryByNumberAndCall(String number, String listType, boolean restricted) {
    // Placeholders run number, listType, flag, the same order as the parameters. All three are
    // matched with LIKE and joined by AND, so a row must satisfy every one of them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE contact_number LIKE ? AND call_listed LIKE ? AND incoming_call_restriction_type LIKE ?", 3);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    _argIndex = 2;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    _argIndex = 3;
    // true binds 1 and false binds 0, compared against incoming_call_restriction_type.
    final int _tmp = restricted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Returned open, so the caller closes the cursor.
    return database.query(_statement);
  }

  /**
   * Same listType, flag, number binding order as updateIncomingMessage.
   */
  @Override
  public int updateOutgoingMessage(String number, String listType, boolean restricted) {
    final SupportSQLiteStatement _stmt = updateOutgoingMessageStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (listType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, listType);
      }
      _argIndex = 2;
      final int _tmp = restricted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 3;
      if (number == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, number);
      }
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateOutgoingMessageStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CallDetails>> observeAll() {
    // Selects the same seven columns as findByNumber, with no filter and no order. The query is
    // passed with this DAO to BlackListContactLiveData and is not released here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT contact_number,call_listed,message_listed,incoming_call_restriction_type,outgoing_call_restriction_type,incoming_message_restriction_type,outgoing_message_restriction_type FROM BlackListContact", 0);
    return new BlackListContactLiveData(this, _statement).getLiveData();
  }

  @Override
  public Cursor queryMessageListed(String listType) {
    // Filters on message_listed alone and puts the highest id first. The caller closes the
    // returned cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE message_listed LIKE ? ORDER BY id DESC", 1);
    int _argIndex = 1;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    return database.query(_statement);
  }

  @Override
  public List<BlackListContact> findOutgoingCall(String listType, boolean restricted) {
    // Filters call_listed by listType and outgoing_call_restriction_type by the flag. The double
    // space in the SQL has no effect.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE call_listed LIKE ?  AND outgoing_call_restriction_type LIKE ? ORDER BY id DESC", 2);
    int _argIndex = 1;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    _argIndex = 2;
    final int _tmp = restricted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = database.query(_statement);
    try {
      // id is looked up here, unlike in findByNumber, because each row becomes a BlackListContact
      // that keeps its id.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
      final int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
      final int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
      final int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
      final int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
      final int _cursorIndexOfCallListed = _cursor.getColumnIndexOrThrow("call_listed");
      final int _cursorIndexOfMessageListed = _cursor.getColumnIndexOrThrow("message_listed");
      // getCount sizes the list up front. A query with no rows gives an empty list, never null.
      final List<BlackListContact> _result = new ArrayList<BlackListContact>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // returns false after the last one.
      while(_cursor.moveToNext()) {
        final BlackListContact _item;
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final boolean _tmpIncomingCallRestrictionType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType);
        _tmpIncomingCallRestrictionType = _tmp_1 != 0;
        final boolean _tmpOutgoingCallRestrictionType;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType);
        _tmpOutgoingCallRestrictionType = _tmp_2 != 0;
        final boolean _tmpIncomingMessageRestrictionType;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType);
        _tmpIncomingMessageRestrictionType = _tmp_3 != 0;
        final boolean _tmpOutgoingMessageRestrictionType;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType);
        _tmpOutgoingMessageRestrictionType = _tmp_4 != 0;
        final String _tmpCallListed;
        _tmpCallListed = _cursor.getString(_cursorIndexOfCallListed);
        final String _tmpMessageListed;
        _tmpMessageListed = _cursor.getString(_cursorIndexOfMessageListed);
        // The constructor takes number, callListed and messageListed first, then the four flags,
        // even though the columns are read in a different order just above.
        _item = new BlackListContact(_tmpNumber,_tmpCallListed,_tmpMessageListed,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // id is not a constructor argument, so it is set after construction from the id column.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // The list keeps the cursor's order, so the highest id comes first.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor queryAll() {
    // Returns the same rows as getAll but without ORDER BY, so SQLite chooses the order. The
    // caller closes the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact", 0);
    return database.query(_statement);
  }

  @Override
  public Cursor queryCallListed(String listType) {
    // Filters on call_listed alone and puts the highest id first. The caller closes the returned
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE call_listed LIKE ? ORDER BY id DESC", 1);
    int _argIndex = 1;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    return database.query(_statement);
  }

  @Override
  public Cursor queryByNumberOutgoingMessage(String number, String listType, boolean restricted) {
    // The placeholder order here is number, flag, listType. The flag sits second, unlike in
    // queryByNumberAndCall where it is third, so the binds follow the SQL text rather than the
    // parameter list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE contact_number LIKE ? AND outgoing_message_restriction_type LIKE ? AND message_listed LIKE ?", 3);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    _argIndex = 2;
    final int _tmp = restricted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    // Returned open, so the caller closes the cursor.
    return database.query(_statement);
  }

  /**
   * Same row mapping as findOutgoingCall, filtered on message_listed and the incoming
   * message restriction instead.
   */
  @Override
  public List<BlackListContact> findByIncomingMessage(String listType, boolean restricted) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE message_listed LIKE ?  AND incoming_message_restriction_type LIKE ? ORDER BY id DESC", 2);
    int _argIndex = 1;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    _argIndex = 2;
    final int _tmp = restricted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
      final int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
      final int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
      final int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
      final int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
      final int _cursorIndexOfCallListed = _cursor.getColumnIndexOrThrow("call_listed");
      final int _cursorIndexOfMessageListed = _cursor.getColumnIndexOrThrow("message_listed");
      final List<BlackListContact> _result = new ArrayList<BlackListContact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlackListContact _item;
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final boolean _tmpIncomingCallRestrictionType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType);
        _tmpIncomingCallRestrictionType = _tmp_1 != 0;
        final boolean _tmpOutgoingCallRestrictionType;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType);
        _tmpOutgoingCallRestrictionType = _tmp_2 != 0;
        final boolean _tmpIncomingMessageRestrictionType;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType);
        _tmpIncomingMessageRestrictionType = _tmp_3 != 0;
        final boolean _tmpOutgoingMessageRestrictionType;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType);
        _tmpOutgoingMessageRestrictionType = _tmp_4 != 0;
        final String _tmpCallListed;
        _tmpCallListed = _cursor.getString(_cursorIndexOfCallListed);
        final String _tmpMessageListed;
        _tmpMessageListed = _cursor.getString(_cursorIndexOfMessageListed);
        _item = new BlackListContact(_tmpNumber,_tmpCallListed,_tmpMessageListed,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor queryByNumberIncomingMessage(String number, String listType, boolean restricted) {
    // Same number, flag, listType bind order as queryByNumberOutgoingMessage, matched against
    // incoming_message_restriction_type instead. The extra space before LIKE changes nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE contact_number LIKE ? AND incoming_message_restriction_type  LIKE ? AND message_listed LIKE ?", 3);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    _argIndex = 2;
    final int _tmp = restricted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    return database.query(_statement);
  }

  @Override
  public List<BlackListContact> findMessageListedByOutgoing(String listType, boolean restricted) {
    // Filters message_listed and outgoing_message_restriction_type. Rows map exactly as in
    // findOutgoingCall, with the highest id first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE message_listed LIKE ?  AND outgoing_message_restriction_type LIKE ? ORDER BY id DESC", 2);
    int _argIndex = 1;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    _argIndex = 2;
    final int _tmp = restricted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
      final int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
      final int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
      final int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
      final int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
      final int _cursorIndexOfCallListed = _cursor.getColumnIndexOrThrow("call_listed");
      final int _cursorIndexOfMessageListed = _cursor.getColumnIndexOrThrow("message_listed");
      final List<BlackListContact> _result = new ArrayList<BlackListContact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlackListContact _item;
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final boolean _tmpIncomingCallRestrictionType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType);
        _tmpIncomingCallRestrictionType = _tmp_1 != 0;
        final boolean _tmpOutgoingCallRestrictionType;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType);
        _tmpOutgoingCallRestrictionType = _tmp_2 != 0;
        final boolean _tmpIncomingMessageRestrictionType;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType);
        _tmpIncomingMessageRestrictionType = _tmp_3 != 0;
        final boolean _tmpOutgoingMessageRestrictionType;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType);
        _tmpOutgoingMessageRestrictionType = _tmp_4 != 0;
        final String _tmpCallListed;
        _tmpCallListed = _cursor.getString(_cursorIndexOfCallListed);
        final String _tmpMessageListed;
        _tmpMessageListed = _cursor.getString(_cursorIndexOfMessageListed);
        _item = new BlackListContact(_tmpNumber,_tmpCallListed,_tmpMessageListed,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean containsNumber(String number) {
    // The number is matched with the same LIKE rules as findByNumber, so a null number matches no
    // row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE contact_number LIKE ?", 1);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final boolean _result;
      // With no matching row the result is false. Otherwise the result is whether the integer in
      // column 0 of the first row is nonzero.
      if (_cursor.moveToFirst()) {
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(0);
        _result = _tmp_1 != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateIncomingCall(String number, String listType, boolean restricted) {
    // Same listType, flag, number bind order as updateIncomingMessage, run on the incoming-call
    // statement.
    final SupportSQLiteStatement _stmt = updateIncomingCallStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (listType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, listType);
      }
      _argIndex = 2;
      final int _tmp = restricted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 3;
      if (number == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, number);
      }
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateIncomingCallStatement.release(_stmt);
    }
  }

  /**
   * Filters on call_listed and the incoming call restriction. Each row becomes a BlackListContact
   * with its id set.
   */
  @Override
  public List<BlackListContact> findByIncomingCall(String listType, boolean restricted) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE call_listed LIKE ?  AND incoming_call_restriction_type LIKE ? ORDER BY id DESC", 2);
    int _argIndex = 1;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    _argIndex = 2;
    final int _tmp = restricted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
      final int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
      final int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
      final int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
      final int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
      final int _cursorIndexOfCallListed = _cursor.getColumnIndexOrThrow("call_listed");
      final int _cursorIndexOfMessageListed = _cursor.getColumnIndexOrThrow("message_listed");
      final List<BlackListContact> _result = new ArrayList<BlackListContact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlackListContact _item;
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfContactNumber);
        final boolean _tmpIncomingCallRestrictionType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType);
        _tmpIncomingCallRestrictionType = _tmp_1 != 0;
        final boolean _tmpOutgoingCallRestrictionType;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType);
        _tmpOutgoingCallRestrictionType = _tmp_2 != 0;
        final boolean _tmpIncomingMessageRestrictionType;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType);
        _tmpIncomingMessageRestrictionType = _tmp_3 != 0;
        final boolean _tmpOutgoingMessageRestrictionType;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType);
        _tmpOutgoingMessageRestrictionType = _tmp_4 != 0;
        final String _tmpCallListed;
        _tmpCallListed = _cursor.getString(_cursorIndexOfCallListed);
        final String _tmpMessageListed;
        _tmpMessageListed = _cursor.getString(_cursorIndexOfMessageListed);
        _item = new BlackListContact(_tmpNumber,_tmpCallListed,_tmpMessageListed,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same listType, flag, number binding order as updateIncomingMessage.
   */
  @Override
  public int updateOutgoingCall(String number, String listType, boolean restricted) {
    final SupportSQLiteStatement _stmt = updateOutgoingCallStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (listType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, listType);
      }
      _argIndex = 2;
      final int _tmp = restricted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 3;
      if (number == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, number);
      }
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateOutgoingCallStatement.release(_stmt);
    }
  }

  @Override
  public Cursor queryByNumberOutgoingCall(String number, String listType, boolean restricted) {
    // Same number, listType, flag order as queryByNumberAndCall, but the flag is matched against
    // outgoing_call_restriction_type. The caller closes the returned cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BlackListContact WHERE contact_number LIKE ? AND call_listed LIKE ? AND outgoing_call_restriction_type LIKE ?", 3);
    int _argIndex = 1;
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    _argIndex = 2;
    if (listType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, listType);
    }
    _argIndex = 3;
    final int _tmp = restricted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return database.query(_statement);
  }
}
