/*
 * Opens the conversation contact's entry when the sender photo is tapped, looking up the contact
 * id through the owner's repository.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.view.View;

import com.pridanex.scout.callscreening.util.CallScreeningUtils;

class SenderPhotoClickListener implements View.OnClickListener {
    final ConversationMessageAdapter owner;

    SenderPhotoClickListener(ConversationMessageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int contactId = owner.repository.findContactId(owner.context, owner.contactAddress);
        // -1 means no contact id was found, so the contact is opened by the raw address instead.
        if (contactId != -1)
            CallScreeningUtils.openContact(owner.context, contactId);
        else
            CallScreeningUtils.openContactByNumber(owner.context, owner.contactAddress);
    }
}
