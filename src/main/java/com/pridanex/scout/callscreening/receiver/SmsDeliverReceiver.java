/*
 * Handles "SMS_DELIVERED" reports. On a successful result, it rebuilds the message from the "pdu"
 * and "format" extras and updates its stored status on an SmsSaveThread, using the intent data as
 * the address.
 */
package com.pridanex.scout.callscreening.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.repository.MessageRepository;

public class SmsDeliverReceiver extends BroadcastReceiver {
    /**
     * Read by SmsSaveThread, which may run after onReceive has returned.
     */
    MessageRepository settings;
    @Override
    public void onReceive(Context context, Intent intent) {
        settings= ((CallScreeningApp) context.getApplicationContext()).getMessageRepository();
        if(intent.getAction().equalsIgnoreCase("SMS_DELIVERED")) {
            if (getResultCode() == Activity.RESULT_OK) {
                // String.valueOf yields "null" when the intent carries no data URI.
                final String address = String.valueOf(intent.getData());
                byte[] pdu = intent.getByteArrayExtra("pdu");
                String format = intent.getStringExtra("format");
                final SmsMessage message = SmsMessage.createFromPdu(pdu,format);
                new SmsSaveThread(SmsDeliverReceiver.this,address, message).start();

            }
        }
    }
}
