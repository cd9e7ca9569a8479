/*
 * Posts one notification per sender, grouped under one summary, with each sender's texts shown as
 * inbox lines. The static activeNotifications map is shared by all instances and holds each
 * number's notification id and lines, and the static nextNotificationId counter hands out ids to
 * new senders. showNotification builds the summary, finds or creates the sender's group, applies
 * the repository's vibration or sound setting, then posts the sender entry and the summary.
 * cancelAllNotifications cancels every tracked id and empties the map, while clearNotificationsFor
 * only forgets one sender.
 */
package com.pridanex.scout.callscreening.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.pridanex.scout.callscreening.CallScreeningApp;
import com.pridanex.scout.callscreening.R;
import com.pridanex.scout.callscreening.model.MessageGroup;
import com.pridanex.scout.callscreening.repository.MessageRepository;
import com.pridanex.scout.callscreening.view.SendSMSActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @hide
 */

public class MessageNotifier {
    /**
     * Keyed by the number exactly as passed, so one sender written two ways gets two separate
     * entries.
     */
    static HashMap<String, MessageGroup> activeNotifications = new HashMap<String, MessageGroup>();
    private MessageRepository repository;
    private NotificationCompat.Builder bundleBuilder;
    private String bundleTag;
    /**
     * Starts equal to bundleId, and the first new sender skips it, so sender ids begin at 101 and
     * never collide with the summary's 100.
     */
    static int nextNotificationId = 100;
    /**
     * Serves as the summary's notification id, its PendingIntent request code and part of its
     * group tag.
     */
    private int bundleId = 100;
    private Intent intent;
    private PendingIntent pendingIntent;


    /**
     * Cancels sender entries only; the summary, posted under bundleId, is not in the map and
     * stays.
     */
    public static void cancelAllNotifications(NotificationManager notificationManager) {
        for (String phoneNumber : activeNotifications.keySet()) {
            notificationManager.cancel(activeNotifications.get(phoneNumber).getId());
        }
        activeNotifications.clear();
    }

    /**
     * Drops only the tracked lines; the posted notification stays, and the sender's next message
     * starts a new group with a new id.
     */
    public  static void clearNotificationsFor(String phoneNumber) {
        activeNotifications.remove(phoneNumber);
    }

    public void showNotification(Context context, String number, String message, NotificationManager notificationManager, Uri soundUri) {

        repository = ((CallScreeningApp) context.getApplicationContext()).getMessageRepository();

        final String contactName = repository.getContactDisplayNames(number);
        // bundleId never changes, so the tag is the same on each call and every sender joins one
        // group.
        bundleTag = "bundle_notification_" + bundleId;
        intent = new Intent(context, SendSMSActivity.class);
        intent.putExtra("phone_no", number);
        intent.putExtra("sender_name", contactName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code bundleId gives the summary its own PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces its extras with the latest sender's.
        pendingIntent = PendingIntent.getActivity(context, bundleId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            // Channels are created only while fewer than two exist, so they are set up once and
            // not rebuilt on later calls.
            if (notificationManager.getNotificationChannels().size() < 2) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                NotificationChannel bundleChannel = new NotificationChannel("bundle_channel_id", "bundle_channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                bundleChannel.setShowBadge(true);
                bundleChannel.setSound(null, audioAttributes);
                notificationManager.createNotificationChannel(bundleChannel);



                channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(true);
                // Both channels are silent: a channel's sound is fixed at creation, so the sound
                // set in the settings is played below for each message instead.
                channel.setSound(null, audioAttributes);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // The summary goes on the silent bundle channel with empty text; the sender entries carry
        // the content.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "bundle_channel_id");
        builder.setGroup(bundleTag);
        builder.setGroupSummary(true);
        builder.setContentTitle("");
        builder.setContentText("");

        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_msg_notification);
        builder.setContentIntent(pendingIntent);
        bundleBuilder = builder;

        // A new sender advances the counter, while a known sender's message is appended to its
        // existing list under its existing id.
        if (!activeNotifications.containsKey(number)) {
            if (nextNotificationId == bundleId) {
                nextNotificationId = bundleId + 1;
            } else {
                nextNotificationId++;
            }
        } else {
            ArrayList<String> list = activeNotifications.get(number).getMessages();
            list.add(message);
            // The list was already extended in place, so this rebuild only keeps the same id and
            // lines.
            MessageGroup messageGroup = new MessageGroup(activeNotifications.get(number).getId(), list);
            activeNotifications.put(number, messageGroup);
        }
        // putIfAbsent keeps any existing group, so this group lands only for a new sender: the
        // first sender gets 101, the second 102, and a repeat from the first stays at 101.
        MessageGroup messageGroup = new MessageGroup(nextNotificationId, message);
        activeNotifications.putIfAbsent(number, messageGroup);

        intent = new Intent(context, SendSMSActivity.class);
        intent.putExtra("phone_no", number);
        intent.putExtra("sender_name", contactName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the sender's id as the request code gives each sender its own PendingIntent, so a
        // tap opens that sender's number.
        pendingIntent = PendingIntent.getActivity(context, activeNotifications.get(number).getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder senderBuilder = new NotificationCompat.Builder(context, "channel_id");
        senderBuilder.setGroup(bundleTag);
        senderBuilder.setContentText(message);
        senderBuilder.setAutoCancel(true);
        senderBuilder.setSmallIcon(R.mipmap.ic_msg_notification);
        senderBuilder.setGroupSummary(false);
        senderBuilder.setContentIntent(pendingIntent);
        // Falls back to the raw number when the repository returns no display name.
        if (contactName != null) {
            senderBuilder.setContentTitle(contactName);
        } else {
            senderBuilder.setContentTitle(number);
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Each stored message becomes one inbox line, in the order appended.
        for (String msg : activeNotifications.get(number).getMessages()) {
            inboxStyle.addLine(msg);
        }
        senderBuilder.setStyle(inboxStyle);
        // Vibration takes precedence: when it is on, no sound is set or played.
        if (repository.isVibrationOn()) {

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);

        } else if (!repository.getNotificationSound().equals("")) {
            senderBuilder.setSound(soundUri);
            // From Android O the channel is silent and ignores the builder's sound, so the
            // ringtone is played directly; below O the builder's sound is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, soundUri);
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        }
        // The sender entry is posted before the summary, so the group already has a child when the
        // summary appears.
        notificationManager.notify(activeNotifications.get(number).getId(), senderBuilder.build());
        notificationManager.notify(bundleId, bundleBuilder.build());
    }
}
