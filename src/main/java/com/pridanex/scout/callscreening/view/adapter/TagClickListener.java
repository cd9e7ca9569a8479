/*
 * Opens the contact for a phone number stored as the clicked view's tag, which must be a String.
 * The number is looked up among the contacts and opened by id when found; otherwise it is opened
 * by the number itself.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.view.View;

import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

class TagClickListener implements View.OnClickListener {
    final ConversationAdapter adapter;

    TagClickListener(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        String phone = (String) v.getTag();
        int contactId = MessageRepository.findContactId(adapter.context, phone);

        // -1 means no matching contact was found
        if (contactId != -1) {
            CallScreeningUtils.openContact(adapter.context, contactId);
        } else {
            CallScreeningUtils.openContactByNumber(adapter.context, phone);
        }
    }
}
