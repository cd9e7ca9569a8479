package com.pridanex.scout.callscreening.view;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Reloads the conversation on any change to the observed content, whichever onChange form is
 * called.
 */
class ConversationContentObserver extends ContentObserver {
    final ConversationFragment conversation;

    ConversationContentObserver(ConversationFragment conversation, Handler handler) {
        super (handler);
        this.conversation = conversation;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        conversation.refreshConversation();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        conversation.refreshConversation();
    }
}
