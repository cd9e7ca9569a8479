/*
 * Keeps a LiveData list of CallDetails in step with the WhiteListContact table. compute registers
 * a table observer on first use, runs the stored query on the DAO's database and turns every row
 * into a CallDetails. WhiteListObserver calls invalidate after writes to the table, which makes
 * the list compute again. The query is released only in finalize, when this object is collected.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;

import android.arch.lifecycle.ComputableLiveData;
import android.database.Cursor;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.util.ArrayList;
import java.util.List;

class WhiteListLiveData extends ComputableLiveData<List<CallDetails>> {
  WhiteListLiveData(WhiteListContactDaoImpl dao, RoomSQLiteQuery query) {
    this.dao = dao;
    this.query = query;
  }

  /**
   * The observer is set on the first compute and held here because the tracker keeps only a weak
   * reference. Without this field the observer could be collected, and updates would stop.
   */
  private InvalidationTracker.Observer observer;

  final WhiteListContactDaoImpl dao;

  final RoomSQLiteQuery query;

  @Override
  protected List<CallDetails> compute() {
    if (observer == null) {
      observer = new WhiteListObserver(this, "WhiteListContact");
      dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    // The query runs again on each compute, so every result is a freshly built list rather than a
    // change to the last one.
    final Cursor _cursor = dao.database.query(query);
    try {
      // Columns are found by name, so their order in the query does not matter. A missing column
      // throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("contact_number");
      final int _cursorIndexOfCallListed = _cursor.getColumnIndexOrThrow("call_listed");
      final int _cursorIndexOfMessageListed = _cursor.getColumnIndexOrThrow("message_listed");
      final int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
      final int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
      final int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
      final int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
      // The list is presized to the row count. An empty table gives an empty list, not null.
      final List<CallDetails> _result = new ArrayList<CallDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallDetails _item;
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmpCallListed;
        _tmpCallListed = _cursor.getString(_cursorIndexOfCallListed);
        final String _tmpMessageListed;
        _tmpMessageListed = _cursor.getString(_cursorIndexOfMessageListed);
        final boolean _tmpIncomingCallRestrictionType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType);
        // Each flag column holds an integer that becomes a boolean through != 0. For example, 1
        // gives true and 0 gives false.
        _tmpIncomingCallRestrictionType = _tmp != 0;
        final boolean _tmpOutgoingCallRestrictionType;
        final int _tmp_1;
        // The outgoing-call column is read into the outgoingCallRestricted position.
        _tmp_1 = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType);
        _tmpOutgoingCallRestrictionType = _tmp_1 != 0;
        final boolean _tmpIncomingMessageRestrictionType;
        final int _tmp_2;
        // The incoming-message column is read into the incomingMessageRestricted position.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType);
        _tmpIncomingMessageRestrictionType = _tmp_2 != 0;
        final boolean _tmpOutgoingMessageRestrictionType;
        final int _tmp_3;
        // The outgoing-message column is read into the outgoingMessageRestricted position.
        _tmp_3 = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType);
        _tmpOutgoingMessageRestrictionType = _tmp_3 != 0;
        _item = new CallDetails(_tmpNumber,_tmpCallListed,_tmpMessageListed,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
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
