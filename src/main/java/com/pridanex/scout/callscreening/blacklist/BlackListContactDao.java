/*
 * Declares the storage operations for blacklist entries. They cover reading all rows as LiveData,
 * as a Cursor or as lists, inserting one BlackListContact, deleting all rows or rows by number,
 * and updating the listed labels or a restriction flag by number or by list type. Each method that
 * returns a Cursor hands it to the caller, who must close it.
 */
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

    Cursor queryAll();

    /**
     * Takes an entry whose id is not yet set. The long result can be narrowed and stored back with
     * BlackListContact.setId.
     */
    long insert(BlackListContact contact);

    int deleteAll();

    int updateListedFlags(String number, String callListed, String messageListed);

    CallDetails findByNumber(String contactNumber);

    Cursor queryCallListed(String listType);

    Cursor queryMessageListed(String listType);


    Cursor getAll();


    int updateCallFlag(String listType, boolean restricted);

    int updateOutgoingCall(String number, String listType, boolean restricted);


    int updateMessageFlag(String listType, boolean restricted);

    int updateOutgoingMessage(String number, String listType, boolean restricted);

    int deleteByNumber(String number);


    int updateIncomingCall(String number, String listType, boolean restricted);


    /**
     * Unlike their WhiteListContactDao counterparts, the find methods here return BlackListContact
     * lists rather than CallDetails.
     */
    List<BlackListContact> findByIncomingMessage(String listType, boolean restricted);


    Cursor queryByNumberIncomingMessage(String number, String listType, boolean restricted);

    List<BlackListContact> findByIncomingCall(String listType, boolean restricted);


    int updateIncomingMessage(String number, String listType, boolean restricted);

    List<BlackListContact> findOutgoingCall(String listType, boolean restricted);

    List<BlackListContact> findMessageListedByOutgoing(String listType, boolean restricted);

    Cursor queryByNumberOutgoingMessage(String number, String listType, boolean restricted);

    Cursor queryByNumberOutgoingCall(String number, String listType, boolean restricted);



    Cursor queryByNumberAndCall(String number, String listType, boolean restricted);

    /**
     * Reports whether the number is present in the blacklist.
     */
    boolean containsNumber(String number);
}
