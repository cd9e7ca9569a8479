/*
 * Deletes the call log entry of a blocked incoming call. CallStateTask registers it after a block,
 * and it acts on the first change to the call log.
 */
package com.pridanex.scout.callscreening.receiver;

import android.database.ContentObserver;
import android.os.Handler;

import com.pridanex.scout.callscreening.repository.MessageRepository;

class CallLogObserver extends ContentObserver {
    final CallStateHandler.CallStateTask owner;
    final MessageRepository settings;
    CallLogObserver(CallStateHandler.CallStateTask task, Handler handler, MessageRepository messageRepository) {
        super(handler);
        this.owner = task;
        this.settings = messageRepository;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Unregistering before the delete makes the observer act only once, so later call log
        // changes do not trigger more deletes.
        owner.outer.context.getContentResolver().unregisterContentObserver(this);
        settings.deleteCallLogByNumber(owner.number);
    }
}
