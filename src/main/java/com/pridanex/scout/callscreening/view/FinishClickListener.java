package com.pridanex.scout.callscreening.view;

import android.content.DialogInterface;

/**
 * Dialog button that closes the whole compose activity.
 */
class FinishClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    FinishClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
