/*
 * Delayed action that shows the helper's dialog if one still exists when it runs.
 */
package com.pridanex.scout.callscreening.util;

/**
 * @hide
 */

class ShowDialogRunnable implements Runnable {
    final ProgressDialogHelper host;

    ShowDialogRunnable(ProgressDialogHelper host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.dialog != null) {
            host.dialog.show();
        }
    }
}
