/*
 * Receives Firebase Cloud Messaging events for the app: a refreshed registration token is stored
 * in the "user" preferences, and data messages are sent on by their "type" field. For "chat"
 * messages the data map is broadcast inside the app under two actions, and then a system
 * notification is posted unless the message came from the signed-in user or belongs to the room
 * recorded as open. For "chat_invite" messages an invite notification is posted. The notification
 * builders use the room number as the channel id, the PendingIntent request code and the
 * notification id, so each room holds at most one notification at a time.
 */
package melmemex.com.sym.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import melmemex.com.sym.Model.Chat_Sentence_List;
import melmemex.com.sym.R;
import melmemex.com.sym.chat.chat_room.Activity_Chat_Room;
import melmemex.com.sym.share.chat.Activity_Share_Chat_Room;
import melmemex.com.sym.share.option.Activity_Invite_Popup;

public class WayeFirebaseMessagingService extends FirebaseMessagingService {
    static Chat_Sentence_List.Data item;

    public WayeFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        // Each new token goes to saveToDB, which keeps it under "deviceFCM" in the same "user"
        // preferences that onMessageReceived reads.
        super.onNewToken(token);
        Log.e("TOKEN", token);
        saveToDB(token);

        SharedPreferences sf = getSharedPreferences("user", MODE_PRIVATE);
        String jwt = sf.getString("jwt", "");
        if (!jwt.equals("")) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        remoteMessage.getData();

        // These preferences supply the signed-in user's "id" and the "chat_id" of the open room,
        // which are compared with the message below; a missing key reads as an empty string.
        SharedPreferences sf = getSharedPreferences("user", MODE_PRIVATE);


        // The data is copied into a HashMap, which implements Serializable, so the cast used for
        // the broadcast extras holds.
        Map<String, String> data = new HashMap<>(remoteMessage.getData());
        // A message with an empty data map, such as a notification-only payload, produces no
        // broadcast and no notification.
        if (data.size() > 0) {

            if (Objects.equals(data.get("type"), "chat")) {
                // Both broadcasts carry the same map and are limited to this package. They are
                // sent before the sender and room filter, so receivers still see the user's own
                // messages and messages for the open room.
                Intent intent_personal_talk = new Intent("personal_talk");
                intent_personal_talk.setPackage(getPackageName());
                intent_personal_talk.putExtra("data", (Serializable) data);
                sendBroadcast(intent_personal_talk);

                Intent intent_noti = new Intent("noti");
                intent_noti.setPackage(getPackageName());
                intent_noti.putExtra("data", (Serializable) data);
                sendBroadcast(intent_noti);

                // Skip the notification for own messages and for the chat room currently open
                if (!(sf.getString("id", "")).equals(data.get("sender"))) {
                    if (!(sf.getString("chat_id", "")).equals(data.get("chat_id"))) {
                        // chat_id must be present and numeric: if it is missing, requireNonNull
                        // throws, and if it is not a number, parseInt throws. For a chat_id of
                        // "42", the channel "42", request code 42 and notification id 42 are used.
                        sendNotification(data.get("title"), data.get("body"), Integer.parseInt(Objects.requireNonNull(data.get("chat_id"))), Objects.requireNonNull(data.get("type")));
                    }
                }
            } else if (Objects.equals(data.get("type"), "chat_invite")) {
                // Invites always pass 1, so a newer invite replaces the previous invite
                // notification instead of stacking.
                Share_Invite_sendNotification(data.get("title"), data.get("body"), 1);
            }
        }
    }

    /**
     * Only type "chat" does anything; for any other type nothing is posted. On Android O and later
     * the notification goes through a channel, and on older versions sound is set on the
     * notification itself.
     */
    public void sendNotification(String title, String body, int chat_id, String type) {


        if (type.equals("chat")) {
            Intent intent = new Intent(WayeFirebaseMessagingService.this, Activity_Chat_Room.class);
            // The room number is passed back to the chat room as a String extra, not as an int.
            intent.putExtra("chat_id", String.valueOf(chat_id));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // There is one channel per room, named by its number as text, and every channel has
            // the same display name.
            String channelId = String.valueOf(chat_id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(
                        channelId, "웨이", NotificationManager.IMPORTANCE_HIGH);
                // Creating a channel whose id already exists does not reset the user's settings
                // for it, so this can run for every message.
                notificationManager.createNotificationChannel(channel);
                // Using the room number as the request code keeps a separate PendingIntent for
                // each room, so a tap opens the matching room; FLAG_ONE_SHOT lets it fire once.
                PendingIntent pendingIntent = PendingIntent.getActivity(WayeFirebaseMessagingService.this, chat_id,
                        intent, PendingIntent.FLAG_ONE_SHOT);

                Notification.Builder notificationBuilder = new Notification.Builder(WayeFirebaseMessagingService.this, channelId)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setBadgeIconType(Notification.BADGE_ICON_LARGE)
                        .setSmallIcon(R.drawable.ic_stat_test2)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true);

                // Because the notification id is the room number, a later message from the same
                // room replaces the earlier notification instead of adding another.
                notificationManager.notify(chat_id, notificationBuilder.build());
            } else {
                // Below Android O there are no channels, so the default notification sound is set
                // on the builder here.
                PendingIntent pendingIntent = PendingIntent.getActivity(WayeFirebaseMessagingService.this, chat_id,
                        intent, PendingIntent.FLAG_ONE_SHOT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(WayeFirebaseMessagingService.this)
                                .setSmallIcon(R.drawable.ic_stat_test2)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo))
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(chat_id /*ID of notification*/, notificationBuilder.build());
            }
        }
    }

    /**
     * Follows the same two-branch build as sendNotification, but a tap opens the invite popup with
     * no extras. The given number serves as channel id, request code and notification id.
     */
    public void Share_Invite_sendNotification(String title, String body, int chat_id) {
        Intent intent = new Intent(WayeFirebaseMessagingService.this, Activity_Invite_Popup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String channelId = String.valueOf(chat_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(
                    channelId, "웨이", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            PendingIntent pendingIntent = PendingIntent.getActivity(WayeFirebaseMessagingService.this, chat_id,
                    intent, PendingIntent.FLAG_ONE_SHOT);

            Notification.Builder notificationBuilder = new Notification.Builder(WayeFirebaseMessagingService.this, channelId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setBadgeIconType(Notification.BADGE_ICON_LARGE)
                    .setSmallIcon(R.drawable.ic_stat_test2)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true);

            notificationManager.notify(chat_id, notificationBuilder.build());
        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(WayeFirebaseMessagingService.this, chat_id,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(WayeFirebaseMessagingService.this)
                            .setSmallIcon(R.drawable.ic_stat_test2)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo))
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(chat_id, notificationBuilder.build());
        }
    }


    /**
     * Follows the same flow as sendNotification, except that a tap opens the shared chat room
     * screen; again only type "chat" posts anything.
     */
    public void sendNotification_share(String title, String body, int chat_id, String type) {
        if (type.equals("chat")) {
            Intent intent = new Intent(WayeFirebaseMessagingService.this, Activity_Share_Chat_Room.class);
            intent.putExtra("chat_id", String.valueOf(chat_id));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String channelId = String.valueOf(chat_id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(
                        channelId, "웨이", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                PendingIntent pendingIntent = PendingIntent.getActivity(WayeFirebaseMessagingService.this, chat_id,
                        intent, PendingIntent.FLAG_ONE_SHOT);

                Notification.Builder notificationBuilder = new Notification.Builder(WayeFirebaseMessagingService.this, channelId)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setBadgeIconType(Notification.BADGE_ICON_LARGE)
                        .setSmallIcon(R.drawable.ic_stat_test2)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true);

                notificationManager.notify(chat_id, notificationBuilder.build());
            } else {
                PendingIntent pendingIntent = PendingIntent.getActivity(WayeFirebaseMessagingService.this, chat_id,
                        intent, PendingIntent.FLAG_ONE_SHOT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(WayeFirebaseMessagingService.this)
                                .setSmallIcon(R.drawable.ic_stat_test2)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo))
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(chat_id, notificationBuilder.build());
            }

        }
    }

    /**
     * apply() writes asynchronously, so the stored token may land after onNewToken returns.
     */
    private void saveToDB(String token) {
        SharedPreferences sf = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("deviceFCM", token);
        editor.apply();
    }

}
