package com.pridanex.scout.callscreening.blacklist;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.util.List;

/**
 * Same operations as WhiteListContactDao, but it works on BlackListContact and adds
 * containsNumber.
 */
public interface BlackListContactDao {

    LiveData<List<CallDetails>> observeAll();

    /**
     * Callers must close any Cursor returned by this interface.
     */
    Cursor queryAll();

    /**
     * Returns the id of the inserted row.
     */
    long insert(BlackListContact contact);

    /**
     * Update and delete methods return the number of rows affected. A result of 0 means no number
     * matched.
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
     * These lists hold the contacts that match both the restriction value and the listed flag.
     */
    List<BlackListContact> findByIncomingMessage(String anyUnknown, boolean b);


    Cursor queryByNumberIncomingMessage(String whiteListMessage, String incomingMessageRestrictionType, boolean messageListed);

    List<BlackListContact> findByIncomingCall(String anyUnknown, boolean b);


    int updateIncomingMessage(String anyValue, String whiteListMessage, boolean b);

    List<BlackListContact> findOutgoingCall(String anyValues, boolean b);

    List<BlackListContact> findMessageListedByOutgoing(String anyValues, boolean b);

    Cursor queryByNumberOutgoingMessage(String anyValues, String whiteListMessage, boolean b);

    Cursor queryByNumberOutgoingCall(String anyValues, String whiteListCall, boolean b);



    Cursor queryByNumberAndCall(String anyValues, String whiteListCall, boolean b);

    /**
     * Reports whether the number is present in the whitelist.
     */
    boolean containsNumber(String number);
}
