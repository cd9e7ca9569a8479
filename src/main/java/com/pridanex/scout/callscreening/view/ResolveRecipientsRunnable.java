package com.pridanex.scout.callscreening.view;

import android.app.ProgressDialog;
import android.os.Handler;

import java.util.Set;

/**
 * Resolves contact ids to recipients, then hands the UI update to the handler's thread.
 */
class ResolveRecipientsRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final Set ids;
    final int count;
    final Handler handler;
    final Runnable showProgress;
    final ProgressDialog dialog;

    ResolveRecipientsRunnable(ComposeMessageActivity activity, Set ids, int count, Handler handler, Runnable showProgress, ProgressDialog dialog) {
        this.activity = activity;
        this.ids = ids;
        this.count = count;
        this.handler = handler;
        this.showProgress = showProgress;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
        // Only the first count ids are converted.
        activity.addUriRecipients(activity.toContactUris(ids, count));
        } finally {
            // In the finally block, the pending callback is removed even if resolution throws. A
            // throw still skips the update below.
            handler.removeCallbacks(showProgress);
        }

    // The update is posted to the handler instead of run here, because it touches views and the
    // dialog.
        handler.post(new UpdateRecipientsRunnable(this));
    }
}
