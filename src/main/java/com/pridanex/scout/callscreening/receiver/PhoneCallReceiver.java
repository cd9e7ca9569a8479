/*
 * Entry point for three broadcasts: phone state changes, new outgoing calls and delivered SMS.
 * Phone state strings are mapped to TelephonyManager codes and passed to CallStateHandler.
 * Outgoing calls are checked synchronously and cancelled by clearing the result data. Delivered
 * PDUs are rebuilt into SmsMessage objects and handed to SmsNotifier.
 */
package com.pridanex.scout.callscreening.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.repository.MessageRepository;

public class PhoneCallReceiver extends BroadcastReceiver {
    private final static String TAG = PhoneCallReceiver.class.getSimpleName();
    private MessageRepository settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched again on every broadcast from the application object.
        settings = ((CallScreeningApp)context.getApplicationContext()).getMessageRepository();
        if(intent !=null && intent.getAction()!=null ) {
            Log.i(TAG, "onReceive: Action :- "+intent.getAction());
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
                String state = intent.getStringExtra(CallScreeningConstants.EXTRA_STATE);
                int callStateCode;
                // An unrecognized state maps to -1, which is never dispatched.
                if (CallScreeningConstants.STATE_RINGING.equalsIgnoreCase(state)) {
                    callStateCode = TelephonyManager.CALL_STATE_RINGING;
                }else if(CallScreeningConstants.STATE_IDLE.equalsIgnoreCase(state)){
                    callStateCode = TelephonyManager.CALL_STATE_IDLE;
                }else if(CallScreeningConstants.STATE_OFFHOOK.equalsIgnoreCase(state)){
                    callStateCode = TelephonyManager.CALL_STATE_OFFHOOK;
                }else{
                    callStateCode = -1;
                }

                String number = intent.getStringExtra(CallScreeningConstants.EXTRA_INCOMING_NUMBER);
                // A state that arrives without a number is dropped. IDLE is dispatched, but
                // CallStateHandler takes no action on it.
                if (callStateCode != -1 && !TextUtils.isEmpty(number)) {
                    CallStateHandler.dispatchCallState(context.getApplicationContext(), callStateCode, number);
                }
            }else if(Intent.ACTION_NEW_OUTGOING_CALL.equalsIgnoreCase(intent.getAction())){
                String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

                // Emergency numbers and the outgoing setting are checked here before the blocking
                // call; isBlockedWithToast repeats both checks.
                if(!(PhoneNumberUtils.isEmergencyNumber(number) || PhoneNumberUtils.isLocalEmergencyNumber(context,number)) && settings.isScreeningOutgoingCalls()){
                    if(CallStateHandler.isBlocked(context.getApplicationContext(), number)){
                        // Clearing the result data of the ordered NEW_OUTGOING_CALL broadcast
                        // cancels the outgoing call.
                        setResultData(null);
                        Log.d(TAG, "onReceive: OutGoing call made to an Unknown number. Terminating the call");
                    }else{
                        Log.d(TAG, "Outgoing Call Wasn't Blocked ");
                    }
                }
            }
            else if(Telephony.Sms.Intents.SMS_DELIVER_ACTION.equalsIgnoreCase(intent.getAction())){
                Bundle bundle = intent.getExtras();
                // Each entry of the "pdus" extra is a byte array, rebuilt below with the
                // broadcast's format.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    String format = bundle.getString("format");
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                }
                // The subscription defaults to -1 when the extra is missing.
                int subscriptionId = bundle.getInt("subscription", -1);
                SmsNotifier.notifyMessages(context.getApplicationContext(), messages, subscriptionId);
            }
        }
    }
}
