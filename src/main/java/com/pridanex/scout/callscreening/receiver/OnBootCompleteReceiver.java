/*
 * After boot or an app update, and only when message screening is on, makes this app the default
 * SMS app through a DefaultSmsManager module. When another package held the role, that package
 * name is saved with setDefaultMessagingApp.
 */
package com.pridanex.scout.callscreening.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.util.Log;

import app.alrivex.state.SpccClient;
import app.sms.role.DefaultSmsManager;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;

public class OnBootCompleteReceiver extends BroadcastReceiver {
    private final static String TAG = OnBootCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions are compared case-insensitively; any other action, or a missing intent, is
        // ignored.
        if (intent != null && intent.getAction() != null && (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED))) {
            Log.d(TAG, "Action-->" + intent.getAction());
            MessageRepository settings = ((CallScreeningApp) context.getApplicationContext()).getMessageRepository();
            if (settings.isScreeningIncomingMessages() || settings.isScreeningOutgoingMessages()) {

                // The module created for index 10 is cast to DefaultSmsManager.
                DefaultSmsManager defaultSmsManager = (DefaultSmsManager) SpccClient.getInstance(context).createModule(10);


                String defaultSMSPackage = Telephony.Sms.getDefaultSmsPackage(context);
                Log.d(TAG, "Default sms app-->" + defaultSMSPackage);
                // Both branches prepare the SMS role and set this package as the default. Only the
                // else branch stores the previous default, and that value is null when the
                // platform reports no default.
                if (defaultSMSPackage != null && context.getPackageName().equalsIgnoreCase(defaultSMSPackage)) {

                    CallScreeningUtils.prepareSmsRole(context);
                    defaultSmsManager.setDefaultSmsApplication(context.getPackageName());
                    Log.d(TAG, "Default app --> " + Telephony.Sms.getDefaultSmsPackage(context));
                } else {
                    CallScreeningUtils.prepareSmsRole(context);
                    defaultSmsManager.setDefaultSmsApplication(context.getPackageName());
                    Log.d(TAG, "Default app --> " + Telephony.Sms.getDefaultSmsPackage(context));
                    settings.setDefaultMessagingApp(defaultSMSPackage);
                }
            }
        }
    }
}
