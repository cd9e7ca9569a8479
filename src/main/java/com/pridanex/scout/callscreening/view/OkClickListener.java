/*
 * Closes the owning MemoryStatusDialog through the fragment when the dialog's OK button is
 * pressed.
 */
package com.pridanex.scout.callscreening.view;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final MemoryStatusDialog owner;

    OkClickListener(MemoryStatusDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dismiss();
    }
}
