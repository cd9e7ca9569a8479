/*
 * Reacts to the service's connection-state broadcast. It writes the state into the owning
 * SpccClient, reconnects when the state is true and then notifies the client's listener.
 */
package app.alrivex.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectionStateReceiver extends BroadcastReceiver {

    final SpccClient owner;

    ConnectionStateReceiver(SpccClient owner) {

        this.owner = owner;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent != null) {

            // A broadcast without the extra counts as connected.
            owner.connected = intent.getBooleanExtra("state", true);

            if(owner.connected)
                owner.connect();

            if(owner.listener != null)
                owner.listener.onConnectionStateChanged(owner.connected);

        }

    }

}
