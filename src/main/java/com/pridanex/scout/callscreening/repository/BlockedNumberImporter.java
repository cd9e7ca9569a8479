/*
 * Copies numbers from the platform's blocked-number provider into the local blacklist table, but
 * only when the app may read that provider and is the default SMS package. run() collects each
 * non-empty original_number into a CallDetails list, closes the cursor, and then walks the list
 * against the blacklist and whitelist DAOs taken from the LocalRepository singleton. A number the
 * blacklist already holds keeps its row and only has its call and message listed values rewritten.
 * A new number gets a fresh row built from its CallDetails. Every context it needs comes from the
 * owning MessageRepository.
 */
package com.pridanex.scout.callscreening.repository;

import android.database.Cursor;
import android.provider.BlockedNumberContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.pridanex.scout.callscreening.blacklist.BlackListContact;
import com.pridanex.scout.callscreening.blacklist.WhiteListContactDao;
import com.pridanex.scout.callscreening.blacklist.BlackListContactDao;
import com.pridanex.scout.callscreening.model.CallDetails;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

import java.util.ArrayList;

/**
 * Imports the numbers of the system block list.
 * Runs only when this app is the default SMS application.
 */
class BlockedNumberImporter implements Runnable {
    /**
     * Supplies the context used for the permission check, the content resolver and the database
     * singleton.
     */
    final MessageRepository owner;

    BlockedNumberImporter(MessageRepository messageRepository) {
        owner = messageRepository;
    }

    @Override
    public void run() {
        ArrayList<CallDetails> blockedNumbers = new ArrayList<>();

        // Both conditions must hold. Otherwise run() returns with nothing read and no table
        // touched.
        if (CallScreeningUtils.canReadBlockedNumbers(owner.context) && owner.context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(owner.context))) {

            {

                Cursor cursor = owner.context.getContentResolver().query(BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                        null, null, null, null);

                // A null cursor or zero rows skips the import. The count check matters because
                // moveToFirst followed by a do-while would otherwise read from a row that does not
                // exist.
                if ((cursor != null) && (cursor.getCount() > 0)) {

                    cursor.moveToFirst();

                    do {

                        // Only the original_number column is read. Null or empty values are
                        // dropped by the check below.
                        String number = cursor.getString(cursor.getColumnIndex("original_number"));

                        if (!TextUtils.isEmpty(number)) {
                            // Every entry is built with the same fixed "B" strings and four true
                            // flags, so imported entries differ only by number.
                            blockedNumbers.add(new CallDetails(number, "B", "B", true, true, true, true));

                        }

                    } while (cursor.moveToNext());

                    if (cursor != null) {
                        cursor.close();
                    }

                    // Existing numbers only get their two list values updated. New numbers are
                    // first taken out of the whitelist table, so a number is not left in both
                    // tables.
                    BlackListContactDao blackListDao = LocalRepository.getInstance(owner.context).blackListContactDao();
                    WhiteListContactDao whiteListDao = LocalRepository.getInstance(owner.context).whiteListContactDao();
                    // If the provider lists the same number twice, the first pass inserts it and
                    // the second only updates its listed values, so this loop never adds a
                    // duplicate row for it.
                    for (CallDetails callDetails : blockedNumbers) {
                        if (blackListDao.containsNumber(callDetails.getNumber())) {
                            blackListDao.updateListedFlags(callDetails.getNumber(), callDetails.getCallListed(), callDetails.getMessageListed());
                            continue;
                        }
                        // A newly imported number is removed from the whitelist table first
                        if (whiteListDao.findByNumber(callDetails.getNumber()) != null) {
                            whiteListDao.deleteByNumber(callDetails.getNumber());
                        }
                        blackListDao.insert(new BlackListContact(callDetails));

                    }

                } else if (cursor != null) {
                    cursor.close();
                }

            }
        }
    }
}
