/*
 * Runs Runnables on the thread pool and shows a spinner dialog only if the work lasts longer than
 * half a second. Each call creates a BackgroundTask, which reuses or creates the shared dialog and
 * posts ShowDialogRunnable with a 500 ms delay. When the work ends, that post is removed, and
 * onPostExecute dismisses the dialog and runs the completion callback.
 */
package com.pridanex.scout.callscreening.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

public class ProgressDialogHelper {

    private final Activity activity;
    /**
     * Package-visible so ShowDialogRunnable can show it; overlapping tasks share this one dialog.
     */
    ProgressDialog dialog;
    private final Handler handler;
    private Runnable showRunnable = new ShowDialogRunnable(this);

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
        // new Handler() binds to the current thread's looper, so the helper must be created on a
        // thread that has one.
        handler = new Handler();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Removing the pending show stops a delayed post from reopening the dialog after it has
        // been dismissed.
        handler.removeCallbacks(showRunnable);
        dialog = null;
    }

    public void runWithProgress(Runnable run, Runnable onComplete, int message) {
        // executeOnExecutor lets tasks run in parallel instead of on the default serial executor.
        new BackgroundTask(message, onComplete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, run);
    }

    private class BackgroundTask extends AsyncTask<Runnable, Void, Void> {


        final Runnable onComplete;

        private BackgroundTask(int message, Runnable onComplete) {
            this.onComplete = onComplete;

            if (dialog == null) {
                dialog = createDialog();
            }

            // message is a string resource id, resolved against the activity on each run.
            dialog.setMessage(activity.getText(message));

        }

        private ProgressDialog createDialog() {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
                //noinspection deprecation
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The dialog cannot be cancelled by the user, so it closes only through
                // onPostExecute or dismissDialog.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                return progressDialog;
        }

        @Override
        protected Void doInBackground(Runnable... runnables) {
            if (runnables != null) {
                try {
                    for (int i = 0; i < runnables.length; i++) {
                        runnables[i].run();
                    }
                } finally {
                    // If the work ends within 500 ms, the show is removed before it fires, so no
                    // dialog appears at all.
                    handler.removeCallbacks(showRunnable);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A finishing activity skips both the dismiss and onComplete.
            if (activity.isFinishing()) {
                return;
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (onComplete != null) {
                onComplete.run();
            }
        }

        @Override
        protected void onPreExecute() {
            // Posted before the work starts, so any task running past 500 ms shows the dialog.
            handler.postDelayed(showRunnable, 500L);
        }
    }
}
