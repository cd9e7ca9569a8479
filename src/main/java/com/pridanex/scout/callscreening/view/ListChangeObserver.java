package com.pridanex.scout.callscreening.view;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Refreshes the conversation list state on any change to the observed content.
 */
class ListChangeObserver extends ContentObserver {
    final ConversationListFragment fragment;

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        fragment.refreshState();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        fragment.refreshState();
    }

    ListChangeObserver(ConversationListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }
}
