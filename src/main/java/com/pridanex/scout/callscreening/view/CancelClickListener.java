package com.pridanex.scout.callscreening.view;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels the dialog. The activity reference is kept but not used.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
        @Override
    public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    CancelClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }
}
