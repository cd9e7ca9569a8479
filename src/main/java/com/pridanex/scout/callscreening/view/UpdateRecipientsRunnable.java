package com.pridanex.scout.callscreening.view;

import java.util.stream.Collectors;

/**
 * Posted after resolution finishes. It writes the resolved recipients back to the number field and
 * dismisses the progress dialog.
 */
class UpdateRecipientsRunnable implements Runnable {
    final ResolveRecipientsRunnable task;

    UpdateRecipientsRunnable(ResolveRecipientsRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.activity.recipientsField != null) {
            String recipientList = task.activity.recipients.values().stream().map(String::toString).collect(Collectors.joining(","));
            // A trailing comma leaves the field ready for the next number. The cursor is placed
            // after that comma.
            task.activity.recipientsField.setText(recipientList + ",");
            task.activity.recipientsField.setSelection(recipientList.length() + 1);
        }
        // Runs even when the field is null, so the dialog never stays open.
        task.dialog.dismiss();
    }
}
