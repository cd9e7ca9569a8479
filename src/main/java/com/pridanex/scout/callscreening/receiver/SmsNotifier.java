/*
 * Screens an incoming SMS and, when it is allowed, stores and announces it. notifyMessages lazily
 * creates a shared instance and starts NotifySmsTask. That task checks the sender against the
 * message rule and the carrier allowance, stores the messages, and then either posts a
 * notification or only vibrates or plays a sound. The task assigns the settings field before it
 * calls isBlocked, which reads that field.
 */
package com.pridanex.scout.callscreening.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Vibrator;
import android.telephony.SmsMessage;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.util.CallScreeningUtils;
import com.pridanex.scout.callscreening.util.MessageNotifier;

public class SmsNotifier {
    /**
     * Keeps the context from the first call for all later tasks.
     */
    private static SmsNotifier instance;
    private MessageNotifier messageNotifier = new MessageNotifier();
    private final Context context;
    private MessageRepository settings;

    private SmsNotifier(Context context) {
        this.context = context;
    }

    public static void notifyMessages(Context context, SmsMessage[] messages, int subscriptionId) {
        if (instance == null) {
            instance = new SmsNotifier(context);
        }
        instance.startNotifyTask(messages, subscriptionId);
    }

    private void startNotifyTask(SmsMessage[] messages, int subscriptionId) {
        new NotifySmsTask(context, messages, subscriptionId).execute();
    }

    /**
     * Returns false when incoming message screening is off; there is no emergency-number exception
     * here. Under rule 2 the sender is blocked if any returned row occurs in the address. Under
     * rule 3 it is blocked when there are no rows, or when any returned row does not occur in the
     * address. Any other rule defers to isUnknownContact.
     */
    private boolean isBlocked(Context context,String address) {
        boolean blackListed = false;
        String normalAddress = CallScreeningUtils.normalizeNumber(address);
        if(settings.isScreeningIncomingMessages()) {
            int rule = settings.getMessageScreeningRule();
            Cursor cursor;
            // 2: blacklist, 3: whitelist, otherwise unknown contacts are blocked
            if (rule == 2) {
                CallScreeningUtils.logQuery(settings.getBlacklistRepository().findByNumber(normalAddress));
                cursor = settings.getBlacklistRepository().queryByNumberIncomingMessage(normalAddress, "B", true);
                if(cursor.getCount()>0 && cursor.moveToFirst()){
                    do{
                        String number = cursor.getString(cursor.getColumnIndex("contact_number"));
                        // Drops one leading zero so that "0612345" can match "+31612345".
                        if(String.valueOf(number.charAt(0)).equals("0")){
                            number = number.substring(1);
                        }
                        if(address.indexOf(number)!= -1){
                            blackListed =true;
                            break;
                        }
                    }while(cursor.moveToNext());
                }
            }
            else if(rule == 3){
                CallScreeningUtils.logQuery(settings.getWhitelistRepository().findByNumber(normalAddress));
                cursor = settings.getWhitelistRepository().queryByNumberIncomingMessage(normalAddress, "W", true);
                if(cursor.getCount() <=0){
                    blackListed = true;
                }else if(cursor.moveToFirst()){
                    do{
                        String number = cursor.getString(cursor.getColumnIndex("contact_number"));
                        if(String.valueOf(number.charAt(0)).equals("0")){
                            number = number.substring(1);
                        }
                        if(address.indexOf(number)== -1){
                            blackListed =true;
                            break;
                        }
                    }while(cursor.moveToNext());
                }
            }
            else{
                // Returns without closing a cursor, because this branch opened none.
                return MessageRepository.isUnknownContact(context,address);

            }
            cursor.close();
        }
        return blackListed;
    }

    /**
     * Runs the screening and storage off the main thread.
     */
    private class NotifySmsTask extends AsyncTask<Void, Void, Void> {
        final Context context;
        final SmsMessage[] messages;
        final int subscriptionId;

        NotifySmsTask(Context context, SmsMessage[] messages, int subscriptionId) {
            this.context = context;
            this.messages = messages;
            this.subscriptionId = subscriptionId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the first message's sender is checked, but every message is stored.
            SmsMessage sms = messages[0];
            settings = ((CallScreeningApp)context).getMessageRepository();

            String address = sms.getOriginatingAddress();
            boolean blackListed = isBlocked(context,address);
            // A sender that is allowed as a carrier gets through even when the list check blocks
            // it.
            boolean allowed = settings.isCarrierMessageAllowed() && settings.getCarrierContactRepository().matches(address);
            if(allowed||!blackListed) {
                // The calling identity is cleared for the storage and notification work and
                // restored after it.
                long ident = Binder.clearCallingIdentity();

                settings.storeIncomingMessage(messages, subscriptionId);
                Uri soundUri;
                // An empty sound setting falls back to the default notification sound.
                if (!settings.getNotificationSound().equals("")) {
                    soundUri = Uri.parse(settings.getNotificationSound());
                } else {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // When the display address equals the visibility setting, no notification is
                // posted. Instead, the phone vibrates for 1000 ms, or, only if a custom sound is
                // set, plays it; vibration takes precedence over sound.
                if (!settings.getVisibility().equals(sms.getDisplayOriginatingAddress())) {
                    messageNotifier.showNotification(context, sms.getDisplayOriginatingAddress(), sms.getDisplayMessageBody(), manager, soundUri);
                } else {
                    if (settings.isVibrationOn()) {
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(1000);
                    } else if (!settings.getNotificationSound().equals("")) {
                        RingtoneManager.getRingtone(context.getApplicationContext(), soundUri).play();
                    }

                }
                Binder.restoreCallingIdentity(ident);
            }
            return null;
        }
    }
}
