/*
 * Opens the contact behind a conversation row's avatar. The clicked view's tag must be that row's
 * ConversationHolder. Its adapter position is stored in the adapter's shared selectedPosition and
 * picks the conversation. That conversation's name is looked up among the contacts and opened by
 * id when a match exists, or else by number.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.view.View;

import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

class AvatarClickListener implements View.OnClickListener {

    final ConversationAdapter adapter;

    AvatarClickListener(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final ConversationAdapter.ConversationHolder selectedHolder
                = (ConversationAdapter.ConversationHolder) v.getTag();
        adapter.selectedPosition = selectedHolder.getAdapterPosition();
        final int contactId =
                MessageRepository.findContactId(adapter.context,
                        adapter.conversations.get(adapter.selectedPosition)
                                .getName());
        // -1 means no matching contact was found
        if (contactId != -1) {
            CallScreeningUtils.openContact(adapter.context, contactId);
        } else {
            CallScreeningUtils.openContactByNumber(adapter.context,
                    adapter.conversations.get(
                            adapter.selectedPosition).getName());
        }
    }

}
