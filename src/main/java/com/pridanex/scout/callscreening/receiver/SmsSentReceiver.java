/*
 * Records the result of a sent SMS under the intent's data address. For "SMS_SENT", success stores
 * the error code extra, each of the four listed SmsManager failures stores its result code
 * instead, and any other result stores -1.
 */
package com.pridanex.scout.callscreening.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.common.CallScreeningConstants;
import com.pridanex.scout.callscreening.repository.MessageRepository;

public class SmsSentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageRepository settings= ((CallScreeningApp) context.getApplicationContext()).getMessageRepository();
        // Defaults to 0 when the extra is missing, so a plain success is stored as 0.
        int errorCode = intent.getIntExtra(CallScreeningConstants.EXTRA_ERROR_CODE, 0);
        final String address = String.valueOf(intent.getData());

        if(intent.getAction().equalsIgnoreCase("SMS_SENT")){
            int resultCode = getResultCode();
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    // on success the error code passed with the intent is stored
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                case SmsManager.RESULT_ERROR_NULL_PDU:
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    // For example, RESULT_ERROR_RADIO_OFF replaces the extra's value, so the
                    // stored code is the radio-off constant itself.
                    errorCode=resultCode;
                    break;
                // Returns early so that the shared update below does not run a second time.
                default:
                    settings.updateSmsErrorCode(address,-1);
                    return;

            }
            settings.updateSmsErrorCode(address,errorCode);


        }

    }

}
