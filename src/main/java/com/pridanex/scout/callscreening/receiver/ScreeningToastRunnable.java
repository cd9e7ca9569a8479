/*
 * Shows the toast for an outgoing call to an unknown contact. CallStateHandler posts it to the
 * main looper when the unknown-contact rule blocks a call.
 */
package com.pridanex.scout.callscreening.receiver;

import android.widget.Toast;

import com.pridanex.scout.callscreening.R;

class ScreeningToastRunnable implements Runnable{
    final CallStateHandler owner;
    ScreeningToastRunnable(CallStateHandler outer){
        this.owner= outer;
    }
    @Override
    public void run() {
        Toast.makeText(owner.context, owner.context.getString(R.string.outgoing_call_screening_toast),Toast.LENGTH_SHORT).show();
    }
}
