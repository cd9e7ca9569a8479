/*
 * Shows the whitelist toast when the outgoing whitelist loop blocks on a row that the dialed
 * number does not contain. CallStateHandler posts it to the main looper.
 */
package com.pridanex.scout.callscreening.receiver;

import android.widget.Toast;

import com.pridanex.scout.callscreening.R;

class WhitelistToastRunnable implements Runnable{
    final CallStateHandler owner;
    WhitelistToastRunnable(CallStateHandler outer){
        this.owner = outer;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context, owner.context.getString(R.string.outgoing_call_screening_whitelist_toast),Toast.LENGTH_SHORT).show();
    }
}
