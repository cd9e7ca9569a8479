/*
 * Produces a LiveData list of CallDetails from a Room query and recomputes it whenever the
 * BlackListContact table changes. The first compute registers a BlackListObserver whose callback
 * calls invalidate, which makes ComputableLiveData run compute again. Each compute runs the stored
 * query, maps every row and closes the cursor, while the query itself is kept until finalize.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.lifecycle.ComputableLiveData;
import android.database.Cursor;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.util.ArrayList;
import java.util.List;

class BlackListContactLiveData  extends ComputableLiveData<List<CallDetails>> {
    /**
     * Null until the first compute. The tracker holds the observer only weakly, so this field is
     * what keeps it alive for as long as this object lives.
     */
    private InvalidationTracker.Observer observer;
    final BlackListContactDaoImpl dao;

    /**
     * Run again on every recompute, so it is released only in finalize and not after each compute.
     */
    final RoomSQLiteQuery query;
    BlackListContactLiveData(BlackListContactDaoImpl blackListContactDao, RoomSQLiteQuery query) {
        this.dao = blackListContactDao;
        this.query = query;
    }

    @Override
    protected List<CallDetails> compute() {
        // Register once so the list is recomputed whenever BlackListContact changes
        if (this.observer == null) {
            this.observer = new BlackListObserver(this, "BlackListContact");
            this.dao.database.getInvalidationTracker().addWeakObserver(this.observer);
        }

        Cursor _cursor = dao.database.query(this.query);
        try {
            // Throws IllegalArgumentException if the query does not select this column, so the
            // query must return all seven columns read here.
            int _cursorIndexOfContactNumber = _cursor.getColumnIndexOrThrow("contact_number");
            int _cursorIndexOfCallListed = _cursor.getColumnIndexOrThrow("call_listed");
            int _cursorIndexOfMessageListed = _cursor.getColumnIndexOrThrow("message_listed");
            int _cursorIndexOfIncomingCallRestrictionType = _cursor.getColumnIndexOrThrow("incoming_call_restriction_type");
            int _cursorIndexOfOutgoingCallRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_call_restriction_type");
            int _cursorIndexOfIncomingMessageRestrictionType = _cursor.getColumnIndexOrThrow("incoming_message_restriction_type");
            int _cursorIndexOfOutgoingMessageRestrictionType = _cursor.getColumnIndexOrThrow("outgoing_message_restriction_type");

            // An empty result gives an empty list, not null.
            List<CallDetails> _result = new ArrayList<CallDetails>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final CallDetails _item;
                final String _tmpContactNumber;
                _tmpContactNumber = _cursor.getString(_cursorIndexOfContactNumber);
                final boolean _tmpIncomingCallRestrictionType;
                // Integer flags become booleans: 0 is false and any other value is true.
                _tmpIncomingCallRestrictionType = _cursor.getInt(_cursorIndexOfIncomingCallRestrictionType) != 0;
                final boolean _tmpOutgoingCallRestrictionType;
                _tmpOutgoingCallRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingCallRestrictionType) != 0;
                final boolean _tmpIncomingMessageRestrictionType;
                _tmpIncomingMessageRestrictionType = _cursor.getInt(_cursorIndexOfIncomingMessageRestrictionType) != 0;
                final boolean _tmpOutgoingMessageRestrictionType;
                _tmpOutgoingMessageRestrictionType = _cursor.getInt(_cursorIndexOfOutgoingMessageRestrictionType) != 0;
                final String _tmpCallListed;
                _tmpCallListed = _cursor.getString(_cursorIndexOfCallListed);

                final String _tmpMessageListed;
                _tmpMessageListed=_cursor.getString(_cursorIndexOfMessageListed);
                // Arguments go number, call listed, message listed, then the four flags, which is
                // not the order the columns are read above.
                _item = new CallDetails(_tmpContactNumber,_tmpCallListed,_tmpMessageListed,_tmpIncomingCallRestrictionType,_tmpOutgoingCallRestrictionType,_tmpIncomingMessageRestrictionType,_tmpOutgoingMessageRestrictionType);

                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // Returns the query to Room's pool once this object is garbage-collected.
        this.query.release();
    }
}
