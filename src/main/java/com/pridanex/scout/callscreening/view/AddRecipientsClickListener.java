package com.pridanex.scout.callscreening.view;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Set;

/**
 * Dialog button that adds the pending recipients left over beyond the initial count, at most
 * batchSize by name.
 */
class AddRecipientsClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final int total;
    final int batchSize;
    final Bundle extras;
    final Set selectedIds;
    final Set pendingIds;
        @Override
    public void onClick(DialogInterface dialog, int which) {
            // If total is at or below the initial recipient count, there is nothing left to add
            // and the method returns.
            int unassigned = total - activity.initialRecipientCount;
            if (unassigned <= 0) {
                return;
            }

        if (unassigned >= batchSize) {
            activity.appendRecipientNames(extras, selectedIds, batchSize);
                // The compound assignment reduces unassigned before it is passed on. For example,
                // with total 30, an initial count of 5 and batchSize 20: 25 becomes 5, and those 5
                // also reach addRecipients below.
                activity.addUriRecipients(activity.toContactUris(pendingIds, unassigned -= batchSize));
            } else {
            activity.appendRecipientNames(extras, selectedIds, unassigned);
            }

        activity.addRecipients(pendingIds, unassigned);
        }
    AddRecipientsClickListener(ComposeMessageActivity activity, int total, int batchSize, Bundle extras, Set selectedIds, Set pendingIds) {
        this.activity = activity;
        this.total = total;
        this.batchSize = batchSize;
        this.extras = extras;
        this.selectedIds = selectedIds;
        this.pendingIds = pendingIds;
    }
}
