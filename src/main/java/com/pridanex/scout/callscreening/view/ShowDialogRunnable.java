package com.pridanex.scout.callscreening.view;

import android.app.ProgressDialog;

/**
 * Runnable that shows the progress dialog, so it can be posted onto the handler's thread.
 */
class ShowDialogRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final ProgressDialog dialog;

    ShowDialogRunnable(ComposeMessageActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
