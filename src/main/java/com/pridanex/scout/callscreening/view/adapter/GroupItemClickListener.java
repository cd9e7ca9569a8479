/*
 * Opens the contact behind a tapped group-row avatar, first storing the row's position in the
 * adapter's selectedPosition.
 */
package com.pridanex.scout.callscreening.view.adapter;

import android.view.View;

import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

/**
 * Handles clicks on the avatar of a group list item.
 */
class GroupItemClickListener implements View.OnClickListener {
    final GroupAdapter adapter;

    GroupItemClickListener(GroupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        GroupAdapter.GroupHolder holder = (GroupAdapter.GroupHolder) view.getTag();
        adapter.selectedPosition = holder.getAdapterPosition();
        int id = MessageRepository.findContactId(adapter.context, (adapter.items.get(adapter.selectedPosition)).getNumber());
        // -1 means no contact id matched the number, so the contact is opened by getName instead.
        if (id != -1) {
            CallScreeningUtils.openContact(adapter.context, id);
        } else {
            CallScreeningUtils.openContactByNumber(adapter.context, (adapter.items.get(adapter.selectedPosition)).getName());
        }
    }
}
