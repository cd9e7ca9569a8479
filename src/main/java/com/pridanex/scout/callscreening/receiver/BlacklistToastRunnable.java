/*
 * Shows a short toast saying an outgoing call was blocked by the blacklist. CallStateHandler posts
 * it to the main looper because its check runs on a worker thread.
 */
package com.pridanex.scout.callscreening.receiver;

import android.widget.Toast;

import com.pridanex.scout.callscreening.R;

class BlacklistToastRunnable implements Runnable{
    final CallStateHandler owner;
    BlacklistToastRunnable(CallStateHandler outer){
        this.owner = outer;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context, owner.context.getString(R.string.outgoing_call_screening_blacklist_toast),Toast.LENGTH_SHORT).show();
    }
}
