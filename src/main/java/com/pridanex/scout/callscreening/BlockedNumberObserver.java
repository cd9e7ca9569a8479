/*
 * Reacts to changes in the content it is registered for by asking the application's message
 * repository to start a blocked-provider update. Only the two-argument onChange does this; the
 * one-argument form just calls the superclass.
 */
package com.pridanex.scout.callscreening;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class BlockedNumberObserver extends ContentObserver {

    final CallScreeningApp app;

    BlockedNumberObserver(CallScreeningApp app, Handler handler) {
        super(handler);
        this.app = app;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        app.getMessageRepository().startBlockedProviderUpdate();
    }
}
