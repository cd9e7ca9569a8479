package com.pridanex.scout.callscreening.view;

import com.pridanex.scout.callscreening.util.MessageCleaner;

/**
 * Deletes old messages when MessageCleaner reports that this is enabled for the fragment's
 * context.
 */
class AutoDeleteRunnable implements Runnable {
    final ConversationListFragment fragment;
        @Override
    public void run() {
        if (MessageCleaner.shouldDeleteOldMessages(fragment.getActivity())) {
            fragment.messageCleaner.deleteOldMessages(fragment.getActivity());
        }
    }
    AutoDeleteRunnable(ConversationListFragment fragment) {
        this.fragment = fragment;
    }
}
