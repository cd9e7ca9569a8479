/*
 * Declares the storage operations for whitelist entries: the same set as BlackListContactDao apart
 * from containsNumber. They cover observing or querying all rows, inserting a WhiteListRecord,
 * deleting all rows or rows by number, updating listed labels and restriction flags by number or
 * list type, and finding rows by list type and flag.
 */
package com.pridanex.scout.callscreening.blacklist;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.pridanex.scout.callscreening.model.CallDetails;

import java.util.List;

public interface WhiteListContactDao {

    LiveData<List<CallDetails>> observeAll();

    Cursor queryAll();

    long insert(WhiteListRecord contact);

    int deleteAll();

    int updateListedFlags(String number, String callListed, String messageListed);

    CallDetails findByNumber(String contactNumber);

    /**
     * This method and the other Cursor-returning methods hand the open cursor to the caller, who
     * must close it.
     */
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
     * The find methods here return CallDetails lists, while the BlackListContactDao versions
     * return BlackListContact.
     */
    List<CallDetails> findByIncomingMessage(String listType, boolean restricted);


    Cursor queryByNumberIncomingMessage(String number, String listType, boolean restricted);

    List<CallDetails> findByIncomingCall(String listType, boolean restricted);


    int updateIncomingMessage(String number, String listType, boolean restricted);

    List<CallDetails> findOutgoingCall(String listType, boolean restricted);

    List<CallDetails> findMessageListedByOutgoing(String listType, boolean restricted);

    Cursor queryByNumberOutgoingMessage(String number, String listType, boolean restricted);

    Cursor queryByNumberOutgoingCall(String number, String listType, boolean restricted);



    Cursor queryByNumberAndCall(String number, String listType, boolean restricted);
}
