package com.pridanex.scout.callscreening.view;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * On any change, reloads the canonical addresses before telling visible fragments, so they read
 * fresh data.
 */
class DataChangeObserver extends ContentObserver {
    final ConversationListFragment fragment;

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        fragment.repository.refreshCanonicalAddresses();
        fragment.notifyVisibleFragments();
    }

    DataChangeObserver(ConversationListFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }
}
