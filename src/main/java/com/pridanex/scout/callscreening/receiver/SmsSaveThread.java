/*
 * Updates the stored status of a delivered SMS off the broadcast thread, using the settings held
 * by the SmsDeliverReceiver that started it.
 */
package com.pridanex.scout.callscreening.receiver;

import android.telephony.SmsMessage;

class SmsSaveThread extends Thread {
    final SmsDeliverReceiver receiver;
    final String address;
    final SmsMessage message;
    SmsSaveThread(SmsDeliverReceiver receiver, String address, SmsMessage message) {
        super();
        this.receiver = receiver;
        this.address = address;
        this.message = message;
    }

    @Override
    public void run() {
        receiver.settings.updateSmsStatus(address, message);
    }
}
