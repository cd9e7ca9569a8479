package com.pridanex.scout.callscreening.view;

import android.view.View;

/**
 * When the reply field gains focus, item selection is cleared and the menu rebuilt so
 * selection actions disappear.
 */
class ReplyFocusListener implements View.OnFocusChangeListener {
    final ConversationFragment conversation;
        @Override
    public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                conversation.isItemSelected = false;
                conversation.getActivity().invalidateOptionsMenu();
            }
        }
    ReplyFocusListener(ConversationFragment conversation) {
        this.conversation = conversation;
    }
}
