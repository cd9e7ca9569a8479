package com.pridanex.scout.callscreening.blacklist;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.util.List;

/**
 * Whitelist access keyed by contact number. Lookups by number use LIKE, so they are
 * case-insensitive and honour wildcards.
 */
public interface WhiteListContactDao {

    LiveData<List<CallDetails>> observeAll();

    /**
     * Callers own any returned Cursor and must close it.
     */
    Cursor queryAll();

    /**
     * Returns the new row id.
     */
    long insert(WhiteListRecord contact);

    /**
     * Delete and update methods return the number of rows they affected. A result of 0 means
     * nothing matched.
     */
    int deleteAll();

    int updateListedFlags(String number, String callListed, String messageListed);

    CallDetails findByNumber(String contactNumber);

    Cursor queryCallListed(String number);

    Cursor queryMessageListed(String number);


    Cursor getAll();


    int updateCallFlag(String number, boolean truValue);

    int updateOutgoingCall(String number, String s, boolean truValue);


    int updateMessageFlag(String number, boolean truValue);

    int updateOutgoingMessage(String number, String s, boolean truValue);

    int deleteByNumber(String number);


    int updateIncomingCall(String incomingCall, String unknown, boolean b);


    /**
     * The find and query methods filter by a restriction type together with a listed flag; the
     * boolean is the flag value to match.
     */
    List<CallDetails> findByIncomingMessage(String anyUnknown, boolean b);


    Cursor queryByNumberIncomingMessage(String whiteListMessage, String incomingMessageRestrictionType, boolean messageListed);

    List<CallDetails> findByIncomingCall(String anyUnknown, boolean b);


    int updateIncomingMessage(String anyValue, String whiteListMessage, boolean b);

    List<CallDetails> findOutgoingCall(String anyValues, boolean b);

    List<CallDetails> findMessageListedByOutgoing(String anyValues, boolean b);

    Cursor queryByNumberOutgoingMessage(String anyValues, String whiteListMessage, boolean b);

    Cursor queryByNumberOutgoingCall(String anyValues, String whiteListCall, boolean b);



    Cursor queryByNumberAndCall(String anyValues, String whiteListCall, boolean b);
}
