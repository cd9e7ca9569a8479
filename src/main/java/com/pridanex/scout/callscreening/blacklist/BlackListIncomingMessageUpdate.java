package com.pridanex.scout.callscreening.blacklist;

import a.a.b.b.g;
import a.a.b.b.k;

/**
 * Write statement that sets the incoming-message flag on BlackListContact rows by message_listed.
 */
class BlackListIncomingMessageUpdate extends k {
    final BlackListDatabase database;

    BlackListIncomingMessageUpdate(BlackListDatabase blackListDatabase, g roomDatabase) {
        super(roomDatabase);
        database = blackListDatabase;
    }

    @Override
    public String c() {
        // Uses = rather than LIKE, so wildcard characters in the value are matched literally.
        return "UPDATE BlackListContact SET incoming_message_restriction_type = ? WHERE message_listed = ? AND contact_number is NOT NULL";
    }
}
