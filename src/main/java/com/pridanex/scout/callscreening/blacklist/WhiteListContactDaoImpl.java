/*
 * Implements the whitelist DAO for the WhiteListContact table on a Room database. Writes other
 * than insert go through prebuilt SharedSQLiteStatement objects: each call acquires a statement,
 * binds its numbered slots, runs it inside a transaction, commits and hands the statement back.
 * Reads build a fresh RoomSQLiteQuery per call and do one of four things: return the raw Cursor,
 * map the first row to a CallDetails, map every row into a list, or wrap the query in a
 * WhiteListLiveData. Every SELECT filter here uses LIKE, so string arguments act as patterns, and
 * null strings are bound as SQL NULL.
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

public class WhiteListContactDaoImpl implements WhiteListContactDao {
    /**
     * Every method runs its transactions and queries against this one database, and each statement
     * built in the constructor is tied to it.
     */
    final RoomDatabase database;
    /**
     * Used only by insert, which wraps it in its own transaction.
     */
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Each shared statement is compiled from its class's SQL on acquire and reused across calls.
     * The slot numbers each method binds must match that SQL's placeholders.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByNumberStatement;
    private final SharedSQLiteStatement updateIncomingCallStatement;
    private final SharedSQLiteStatement updateOutgoingCallStatement;
    private final SharedSQLiteStatement updateIncomingMessageStatement;
    private final SharedSQLiteStatement updateOutgoingMessageStatement;
    private final SharedSQLiteStatement updateListedFlagsStatement;
    private final SharedSQLiteStatement spareListedFlagsStatement;
    private final SharedSQLiteStatement updateCallFlagStatement;
    private final SharedSQLiteStatement updateMessageFlagStatement;
    /**
     * Builds every helper once per DAO. Each helper gets this DAO and the same database.
     */
    public WhiteListContactDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new WhiteListContactInsertAdapter(this, database);
        this.deleteAdapter = new WhiteListContactDeleteAdapter(this, database);
        this.deleteAllStatement = new WhiteListDeleteAllQuery(this, database);
        this.deleteByNumberStatement = new WhiteListDeleteByNumberQuery(this, database);
        // Through these fields, updateIncomingCall runs UpdateCallListedQuery and
        // updateIncomingMessage runs UpdateMessageListedQuery. The class assigned here, not the
        // field name, decides which SQL a method executes.
        this.updateIncomingCallStatement = new UpdateCallListedQuery(this, database);
        this.updateOutgoingCallStatement = new UpdateOutgoingCallRestrictionQuery(this, database);
        this.updateIncomingMessageStatement = new UpdateMessageListedQuery(this, database);
        this.updateOutgoingMessageStatement = new UpdateOutgoingMessageRestrictionQuery(this, database);
        // updateListedFlags runs UpdateListedFlagsAltQuery, while updateCallFlag and
        // updateMessageFlag run the two incoming-restriction queries.
        this.updateListedFlagsStatement = new UpdateListedFlagsAltQuery(this, database);
        this.spareListedFlagsStatement = new UpdateListedFlagsQuery(this, database);
        this.updateCallFlagStatement = new UpdateIncomingCallRestrictionQuery(this, database);
        this.updateMessageFlagStatement = new UpdateIncomingMessageRestrictionQuery(this, database);
    }

    @Override
    public int deleteAll() {
        // The statement is acquired before beginTransaction and released after endTransaction in
        // the finally block, so it goes back to the shared helper even when the update throws.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete returns how many rows the statement changed, and that count is
            // the method's result.
            int _result = statement.executeUpdateDelete();
            // Marked successful only after the update has run. If it throws first, endTransaction
            // rolls the change back.
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // Releasing lets the next call reuse the same compiled statement instead of building
            // another.
            deleteAllStatement.release(statement);
        }
    }

    @Override
    public int updateListedFlags( String contactNumber,  String callListed,  String messageListed) {
        SupportSQLiteStatement statement = updateListedFlagsStatement.acquire();
        database.beginTransaction();
        try {
            // Binding order follows the placeholders in the SQL: messageListed is 1, callListed is
            // 2, contactNumber is 3, regardless of parameter order.
            if (messageListed == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, messageListed);
            }
            if (callListed == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, callListed);
            }
            if (contactNumber == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, contactNumber);
            }
            int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateListedFlagsStatement.release(statement);
        }
    }

    @Override
    public int updateIncomingMessage( String contactNumber,  String messageListed, boolean incomingMessageRestrictionType) {
        SupportSQLiteStatement statement = updateIncomingMessageStatement.acquire();
        database.beginTransaction();
        try {
            if (messageListed == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, messageListed);
            }
            statement.bindLong(2, incomingMessageRestrictionType ? 1 : 0);
            if (contactNumber == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, contactNumber);
            }
            int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateIncomingMessageStatement.release(statement);
        }
    }

    @Override
    public int updateCallFlag( String callListed, boolean incomingCallRestrictionType) {
        SupportSQLiteStatement statement = updateCallFlagStatement.acquire();
        database.beginTransaction();
        try {
            // Booleans are stored as integers: true binds 1 and false binds 0.
            statement.bindLong(1, incomingCallRestrictionType ? 1 : 0);
            if (callListed == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, callListed);
            }
            int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateCallFlagStatement.release(statement);
        }
    }

    @Override
    public long insert(WhiteListRecord contact) {
        database.beginTransaction();
        try {
            long _result = insertAdapter.insertAndReturnId(contact);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public CallDetails findByNumber( String number) {
        // LIKE makes number a pattern. For example, "555%" matches every number starting with 555,
        // and an argument without % or _ still matches ASCII letters case-insensitively.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT contact_number,call_listed,message_listed,incoming_call_restriction_type,outgoing_call_restriction_type,incoming_message_restriction_type,outgoing_message_restriction_type FROM WhiteListContact WHERE contact_number LIKE ? ", 1);
        // A null number binds SQL NULL. LIKE NULL is never true, so no row matches and the method
        // returns null.
        if (number == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, number);
        }
        Cursor _cursor = database.query(_statement);
        try {
            int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
            int _cursorIndexOfCallListed = _cursor.getColumnIndexOrThrow("call_listed");
            int _cursorIndexOfMessageListed = _cursor.getColumnIndexOrThrow("message_listed");
            int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
            int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
            int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
            int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
            final CallDetails _result;
            // Only the first row is mapped. With several matches and no ORDER BY, this query does
            // not fix which row comes first.
            if(_cursor.moveToFirst()) {
                final String _tmpContactNumber;
                _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
                final String _tmpCallListed;
                _tmpCallListed = _cursor.getString(_cursorIndexOfCallListed);
                final String _tmpMessageListed;
                _tmpMessageListed = _cursor.getString(_cursorIndexOfMessageListed);
                final boolean _tmpIncomingCallRestrictionType;
                _tmpIncomingCallRestrictionType = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType) != 0;
                final boolean _tmpOutgoingCallRestrictionType;
                _tmpOutgoingCallRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType) != 0;
                final boolean _tmpIncomingMessageRestrictionType;
                _tmpIncomingMessageRestrictionType = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType) != 0;
                final boolean _tmpOutgoingMessageRestrictionType;
                _tmpOutgoingMessageRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType) != 0;
                _result = new CallDetails(_tmpContactNumber,_tmpCallListed,_tmpMessageListed,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Both the cursor and the query are freed here because the returned CallDetails needs
            // neither.
            _statement.release();
        }
    }

    @Override
    public int deleteByNumber( String contactNumber) {
        SupportSQLiteStatement statement = deleteByNumberStatement.acquire();
        database.beginTransaction();
        try {
            if (contactNumber == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, contactNumber);
            }
            int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteByNumberStatement.release(statement);
        }
    }

    @Override
    public int updateMessageFlag( String messageListed, boolean incomingMessageRestrictionType) {
        SupportSQLiteStatement statement = updateMessageFlagStatement.acquire();
        database.beginTransaction();
        try {
            statement.bindLong(1, incomingMessageRestrictionType ? 1 : 0);
            if (messageListed == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, messageListed);
            }
            int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateMessageFlagStatement.release(statement);
        }
    }

    @Override
    public Cursor getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact ORDER BY id DESC", 0);
        return database.query(_statement);
    }

    @Override
    public Cursor queryByNumberAndCall( String phone,  String callListed, boolean incomingCallFlag) {
        // The flag is bound as the integer 1 or 0 and compared with LIKE, which works on the text
        // form. A stored 1 matches when incomingCallFlag is true, and a stored 0 matches when it
        // is false.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact WHERE contact_number LIKE ? AND call_listed LIKE ? AND incoming_call_restriction_type LIKE ?", 3);
        if (phone == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, phone);
        }
        if (callListed == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, callListed);
        }
        _statement.bindLong(3, incomingCallFlag ? 1 : 0);
        return database.query(_statement);
    }

    @Override
    public int updateOutgoingMessage( String contactNumber,  String messageListed, boolean outgoingMessageRestrictionType) {
        SupportSQLiteStatement statement = updateOutgoingMessageStatement.acquire();
        database.beginTransaction();
        try {
            if (messageListed == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, messageListed);
            }
            statement.bindLong(2, outgoingMessageRestrictionType ? 1 : 0);
            if (contactNumber == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, contactNumber);
            }
            int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateOutgoingMessageStatement.release(statement);
        }
    }

    @Override
    public LiveData<List<CallDetails>> observeAll() {
        // Selects the same seven columns that findByNumber reads. Each call builds a new query and
        // a new WhiteListLiveData, and the query is handed to that object rather than released
        // here, so callers that want one shared stream should keep the returned LiveData.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT contact_number,call_listed,message_listed,incoming_call_restriction_type,outgoing_call_restriction_type,incoming_message_restriction_type,outgoing_message_restriction_type FROM WhiteListContact ", 0);
        return new WhiteListLiveData(this,_statement).getLiveData();
    }

    @Override
    public Cursor queryMessageListed( String messageListed) {
        // Returns rows whose message_listed matches the pattern, highest id first. The caller must
        // close the cursor.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact WHERE message_listed LIKE ? ORDER BY id DESC", 1);
        if (messageListed == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, messageListed);
        }
        return database.query(_statement);
    }

    @Override
    public List<CallDetails> findMessageListedByOutgoing( String messageListed, boolean outgoingMessageRestrictionType) {
        // SELECT * returns every column, so the mapper looks up only the seven it needs, by name.
        // ORDER BY id DESC puts the highest id first in the list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact WHERE message_listed LIKE ? AND outgoing_message_restriction_type LIKE ? ORDER BY id DESC", 2);
        if (messageListed == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, messageListed);
        }
        _statement.bindLong(2, outgoingMessageRestrictionType ? 1 : 0);
        // A null messageListed binds NULL, which LIKE never matches, so the result is then an
        // empty list.
        Cursor _cursor = database.query(_statement);
        try {
            int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
            int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
            int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
            int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
            int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
            int _cursorIndexOfCallPhoneModel = _cursor.getColumnIndexOrThrow("call_listed");
            int _cursorIndexOfMessagePhoneModel = _cursor.getColumnIndexOrThrow("message_listed");
            // The list is presized to the row count. No matches gives an empty list, not null.
            List<CallDetails> _result = new ArrayList<CallDetails>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CallDetails _item;
                final String _tmpContactNumber;
                _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
                final boolean _tmpIncomingCallRestrictionType;
                _tmpIncomingCallRestrictionType = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType) != 0;
                final boolean _tmpOutgoingCallRestrictionType;
                _tmpOutgoingCallRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType) != 0;
                final boolean _tmpIncomingMessageRestrictionType;
                _tmpIncomingMessageRestrictionType = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType) != 0;
                final boolean _tmpOutgoingMessageRestrictionType;
                _tmpOutgoingMessageRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType) != 0;
                final String _tmpCallPhoneModel;
                _tmpCallPhoneModel = _cursor.getString(_cursorIndexOfCallPhoneModel);
                final String _tmpMessagePhoneModel;
                _tmpMessagePhoneModel = _cursor.getString(_cursorIndexOfMessagePhoneModel);
                // The call_listed and message_listed values go second and third, ahead of the four
                // flags, in the same constructor order findByNumber uses.
                _item = new CallDetails(_tmpContactNumber,_tmpCallPhoneModel,_tmpMessagePhoneModel,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Cursor queryAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact", 0);
        return database.query(_statement);
    }

    @Override
    public Cursor queryCallListed( String callListed) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact WHERE call_listed LIKE ? ORDER BY id DESC", 1);
        if (callListed == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, callListed);
        }
        return database.query(_statement);
    }

    @Override
    public Cursor queryByNumberOutgoingMessage( String contactNumber,  String messageListed, boolean messageFlag) {
        // WHITELISTCONTACT is the same table as WhiteListContact because SQLite ignores case in
        // table names. Here the flag takes slot 2, between the number and messageListed, unlike
        // queryByNumberAndCall where it is bound last.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WHITELISTCONTACT WHERE contact_number LIKE ? AND outgoing_message_restriction_type LIKE ? AND message_listed LIKE ?", 3);
        if (contactNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, contactNumber);
        }
        _statement.bindLong(2, messageFlag ? 1 : 0);
        if (messageListed == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, messageListed);
        }
        return database.query(_statement);
    }

    @Override
    public List<CallDetails> findByIncomingMessage( String messageListed, boolean incomingMessageRestrictionType) {
        // Uses the same mapping as findMessageListedByOutgoing but filters on
        // incoming_message_restriction_type. For example, passing true keeps only matching rows
        // whose stored flag reads 1.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact WHERE message_listed LIKE ? AND incoming_message_restriction_type LIKE ? ORDER BY id DESC", 2);
        if (messageListed == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, messageListed);
        }
        _statement.bindLong(2, incomingMessageRestrictionType ? 1 : 0);
        Cursor _cursor = database.query(_statement);
        try {
            int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
            int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
            int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
            int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
            int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
            int _cursorIndexOfCallPhoneModel = _cursor.getColumnIndexOrThrow("call_listed");
            int _cursorIndexOfMessagePhoneModel = _cursor.getColumnIndexOrThrow("message_listed");
            List<CallDetails> _result = new ArrayList<CallDetails>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CallDetails _item;
                final String _tmpContactNumber;
                _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
                final boolean _tmpIncomingCallRestrictionType;
                _tmpIncomingCallRestrictionType = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType) != 0;
                final boolean _tmpOutgoingCallRestrictionType;
                _tmpOutgoingCallRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType) != 0;
                final boolean _tmpIncomingMessageRestrictionType;
                _tmpIncomingMessageRestrictionType = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType) != 0;
                final boolean _tmpOutgoingMessageRestrictionType;
                _tmpOutgoingMessageRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType) != 0;
                final String _tmpCallPhoneModel;
                _tmpCallPhoneModel = _cursor.getString(_cursorIndexOfCallPhoneModel);
                final String _tmpMessagePhoneModel;
                _tmpMessagePhoneModel = _cursor.getString(_cursorIndexOfMessagePhoneModel);
                _item = new CallDetails(_tmpContactNumber,_tmpCallPhoneModel,_tmpMessagePhoneModel,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Cursor queryByNumberIncomingMessage( String contactNumber,  String messageListed, boolean messageFlag) {
        // The incoming counterpart of queryByNumberOutgoingMessage, with the same slot order:
        // number in 1, flag in 2, messageListed in 3.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WHITELISTCONTACT WHERE contact_number LIKE ? AND incoming_message_restriction_type  LIKE ? AND message_listed LIKE ?", 3);
        if (contactNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, contactNumber);
        }
        _statement.bindLong(2, messageFlag ? 1 : 0);
        if (messageListed == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, messageListed);
        }
        return database.query(_statement);
    }

    @Override
    public List<CallDetails> findByIncomingCall( String callListed, boolean incomingCallRestrictionType) {
        // Filters by the call_listed pattern and the incoming call flag, highest id first. A null
        // callListed matches no rows and gives an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact WHERE call_listed LIKE ? AND incoming_call_restriction_type LIKE ?  ORDER BY id DESC", 2);
        if (callListed == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, callListed);
        }
        _statement.bindLong(2, incomingCallRestrictionType ? 1 : 0);
        Cursor _cursor = database.query(_statement);
        try {
            int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
            int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
            int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
            int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
            int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
            int _cursorIndexOfCallPhoneModel = _cursor.getColumnIndexOrThrow("call_listed");
            int _cursorIndexOfMessagePhoneModel = _cursor.getColumnIndexOrThrow("message_listed");
            List<CallDetails> _result = new ArrayList<CallDetails>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CallDetails _item;
                final String _tmpContactNumber;
                _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
                final boolean _tmpIncomingCallRestrictionType;
                _tmpIncomingCallRestrictionType = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType) != 0;
                final boolean _tmpOutgoingCallRestrictionType;
                _tmpOutgoingCallRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType) != 0;
                final boolean _tmpIncomingMessageRestrictionType;
                _tmpIncomingMessageRestrictionType = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType) != 0;
                final boolean _tmpOutgoingMessageRestrictionType;
                _tmpOutgoingMessageRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType) != 0;
                final String _tmpCallPhoneModel;
                _tmpCallPhoneModel = _cursor.getString(_cursorIndexOfCallPhoneModel);
                final String _tmpMessagePhoneModel;
                _tmpMessagePhoneModel = _cursor.getString(_cursorIndexOfMessagePhoneModel);
                _item = new CallDetails(_tmpContactNumber,_tmpCallPhoneModel,_tmpMessagePhoneModel,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updateIncomingCall( String contactNumber,  String callListed, boolean incomingCallRestrictionType) {
        SupportSQLiteStatement statement = updateIncomingCallStatement.acquire();
        database.beginTransaction();
        try {
            if (callListed == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, callListed);
            }
            statement.bindLong(2, incomingCallRestrictionType ? 1 : 0);
            if (contactNumber == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, contactNumber);
            }
            int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateIncomingCallStatement.release(statement);
        }
    }

    @Override
    public List<CallDetails> findOutgoingCall( String callListed, boolean outgoingCallRestrictionType) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact WHERE call_listed LIKE ? AND outgoing_call_restriction_type LIKE ? ORDER BY id DESC", 2);
        if (callListed == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, callListed);
        }
        _statement.bindLong(2, outgoingCallRestrictionType ? 1 : 0);
        Cursor _cursor = database.query(_statement);
        try {
            int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
            int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
            int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
            int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
            int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");
            int _cursorIndexOfCallPhoneModel = _cursor.getColumnIndexOrThrow("call_listed");
            int _cursorIndexOfMessagePhoneModel = _cursor.getColumnIndexOrThrow("message_listed");
            List<CallDetails> _result = new ArrayList<CallDetails>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CallDetails _item;
                final String _tmpContactNumber;
                _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
                final boolean _tmpIncomingCallRestrictionType;
                _tmpIncomingCallRestrictionType = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType) != 0;
                final boolean _tmpOutgoingCallRestrictionType;
                _tmpOutgoingCallRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType) != 0;
                final boolean _tmpIncomingMessageRestrictionType;
                _tmpIncomingMessageRestrictionType = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType) != 0;
                final boolean _tmpOutgoingMessageRestrictionType;
                _tmpOutgoingMessageRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType) != 0;
                final String _tmpCallPhoneModel;
                _tmpCallPhoneModel = _cursor.getString(_cursorIndexOfCallPhoneModel);
                final String _tmpMessagePhoneModel;
                _tmpMessagePhoneModel = _cursor.getString(_cursorIndexOfMessagePhoneModel);
                _item = new CallDetails(_tmpContactNumber,_tmpCallPhoneModel,_tmpMessagePhoneModel,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updateOutgoingCall( String number,  String callListed, boolean outgoingCallRestrictionType) {
        SupportSQLiteStatement statement = updateOutgoingCallStatement.acquire();
        database.beginTransaction();
        try {
            if (callListed == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, callListed);
            }
            statement.bindLong(2, outgoingCallRestrictionType ? 1 : 0);
            if (number == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, number);
            }
            int _result = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            updateOutgoingCallStatement.release(statement);
        }
    }

    @Override
    public Cursor queryByNumberOutgoingCall( String contactNumber,  String callListed, boolean callFlag) {
        // Unlike the two message variants, the flag is bound last here, after contactNumber and
        // callListed. The returned cursor stays open for the caller to close.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WhiteListContact WHERE contact_number LIKE ? AND call_listed LIKE ? AND outgoing_call_restriction_type LIKE ?", 3);
        if (contactNumber == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, contactNumber);
        }
        if (callListed == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, callListed);
        }
        _statement.bindLong(3, callFlag ? 1 : 0);
        return database.query(_statement);
    }
}
