/*
 * On every broadcast, binds the scout service client held by the message repository. For the
 * APP_CONFIG action, it then hands the "json" extra to UpdateDbTask together with that client.
 */
package com.pridanex.scout.callscreening.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.common.UpdateDbTask;
import com.pridanex.scout.callscreening.repository.ScoutServiceClient;

public class ScoutCloudDataReceiver extends BroadcastReceiver {
    private ScoutServiceClient scoutService;
    private static final String TAG = ScoutCloudDataReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        scoutService = ((CallScreeningApp)context.getApplicationContext()).getMessageRepository().getScoutServiceClient();
        // Binding happens whatever the action. A null client is only logged and is still passed to
        // UpdateDbTask.
        if(scoutService!=null){
            scoutService.bindService();
        }else{
            Log.e(TAG, "Not able to bind with the scout service");
        }
        if(intent!=null && intent.getAction()!=null && "com.pridanex.scout.callscreening.APP_CONFIG".equalsIgnoreCase(intent.getAction())){
            Bundle bundle = intent.getExtras();
            Log.e(TAG, " onReceive " +bundle.getString("json"));
            new UpdateDbTask(context,scoutService).execute(bundle.getString("json"));
        }
    }
}
