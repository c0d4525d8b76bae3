/*
 * Turns incoming Firebase push messages into system notifications. The tap intent is built from
 * the message's click action plus an id copied from the data payload. Screens register through the
 * static setters: a registered home screen gets its badge counts updated, and an open chat with a
 * matching id receives the message directly instead of a notification. The notification id comes
 * from the first digits in the message tag, and showNotification creates the channel on Android O
 * and newer before posting.
 */
package com.rallavik.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rallavik.api.StringUtils;
import com.rallavik.api.model.NotificationType;
import com.rallavik.android.R;
import com.rallavik.android.screens.ChatScreen;
import com.rallavik.android.screens.HomeScreen;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Service that handles incoming push notification messages.
 */
public class NotificationService extends FirebaseMessagingService {

    /**
     * These fields are shared by the service and the screens and are set through setHomeScreen and
     * setChatScreen. They stay set until a caller passes null.
     */
    public static HomeScreen currentHomeScreen;
    public static ChatScreen currentChatScreen;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message != null) {
            // The tag gives both the notification id and the tag used to post it, so messages with
            // the same tag replace each other.
            String tag = message.getNotification().getTag();
            int notificationId = parseNotificationId(tag);

            Map<String, String> data = message.getData();
            String action = message.getNotification().getClickAction();

            if (!StringUtils.isEmpty(action)) {
                Intent intent = new Intent(action);
                // The sound plays for every message with a click action, including chat messages
                // that go to an open chat and are never shown.
                playDefaultSound(this);

                if (currentHomeScreen != null) {
                    try {
                        // Counts arrive as strings in the data map. A missing key or a non-numeric
                        // value throws and is swallowed, leaving that badge unchanged; the two
                        // counts are parsed separately, so one bad value does not block the other.
                        int count = Integer.parseInt(data.get("number_of_new_notifications").toString());
                        currentHomeScreen.setNotificationCount(count);
                    } catch (Exception ignored) {
                    }

                    try {
                        int count = Integer.parseInt(data.get("number_of_new_chats").toString());
                        currentHomeScreen.setChatCount(count);
                    } catch (Exception ignored) {
                    }
                }

                // Each known action copies its own payload key into the intent as a string extra,
                // and a missing key just leaves that extra out.
                if (action.equals(NotificationType.GROUP.getChannel())) {
                    Object id = data.get("group_id");
                    if (id != null) {
                        intent.putExtra("group_id", String.valueOf(id));
                    }
                    // The notification id is also the PendingIntent request code.
                    // FLAG_CANCEL_CURRENT drops an earlier matching PendingIntent, so the tap
                    // delivers the new extras.
                    PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    showNotification(message.getNotification(), pIntent, notificationId);
                } else if (action.equals("com.rallavik.android.ACTIVITY")) {
                    Object id = data.get("activity_id");
                    if (id != null) {
                        intent.putExtra("activity_id", String.valueOf(id));
                    }
                    PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    showNotification(message.getNotification(), pIntent, notificationId);
                } else if (action.equals("com.rallavik.android.PROFILE")) {
                    Object id = data.get("user_id");
                    if (id != null) {
                        intent.putExtra("user_id", String.valueOf(id));
                    }
                    PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    showNotification(message.getNotification(), pIntent, notificationId);
                } else if (action.equals("com.rallavik.android.CHAT")) {
                    Object chatId = data.get("chat_id");
                    if (chatId != null) {
                        String id = String.valueOf(chatId);
                        intent.putExtra("chat_id", id);

                        // the chat is already open: hand the message to it instead of notifying
                        ChatScreen chatScreen = getChatScreen();
                        // A chat id of 0 counts as no chat loaded. Otherwise the ids are compared
                        // as strings, so "12" in the payload matches chat 12.
                        if (chatScreen != null
                                && chatScreen.getChatId() != 0
                                && id.equals(String.valueOf(chatScreen.getChatId()))) {
                            chatScreen.loadMessageById(
                                    Long.parseLong(String.valueOf(data.get("id"))));
                            // Returning here skips the notification for the chat the user is
                            // viewing.
                            return;
                        }
                    }

                    // group_id is added whether or not chat_id was present.
                    Object group = data.get("group_id");
                    if (group != null) {
                        intent.putExtra("group_id", String.valueOf(group));
                    }

                    PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    showNotification(message.getNotification(), pIntent, notificationId);
                } else if (action.equals("com.rallavik.android.BROWSER")) {
                    Object website = data.get("website");
                    if (website != null) {
                        intent.putExtra("website", String.valueOf(website));
                    }
                    PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    showNotification(message.getNotification(), pIntent, notificationId);
                } else if (action.equals("com.rallavik.android.HOME")
                        || action.equals("com.rallavik.android.RATING")
                        || action.equals("com.rallavik.android.POINTS")
                        || action.equals("com.rallavik.android.QUOTE")) {
                    // These four actions open their target without any payload extras.
                    PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    showNotification(message.getNotification(), pIntent, notificationId);
                } else {
                    // An unrecognized action still posts a notification, but tapping it fires an
                    // empty Intent with no action.
                    PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
                    showNotification(message.getNotification(), pIntent, notificationId);
                }
            } else {
                // Messages without a click action are shown the same way, and playDefaultSound is
                // not called for them.
                PendingIntent pIntent = PendingIntent.getActivity(this, notificationId, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
                showNotification(message.getNotification(), pIntent, notificationId);
            }
        }
    }

    /**
     * The builder's channel id must match the channel created below, and both come from
     * R.string.rallavik.
     */
    public void showNotification(RemoteMessage.Notification notification, PendingIntent pIntent, int notificationId) {
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, getString(R.string.rallavik))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setColor(getResources().getColor(R.color.blue))
                        .setSound(notificationSound)
                        .setContentIntent(pIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel whose id already exists leaves it in
        // place, which is why this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.rallavik), getString(R.string.rallavik),
                    NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.cancel(notification.getTag(), notificationId);
        mNotificationManager.notify(notification.getTag(), notificationId, mBuilder.build());
    }

    public static void setHomeScreen(HomeScreen screen) {
        currentHomeScreen = screen;
    }

    public static ChatScreen getChatScreen() {
        return currentChatScreen;
    }

    public static void setChatScreen(ChatScreen chatScreen) {
        currentChatScreen = chatScreen;
    }

    /**
     * Takes the first run of digits in the tag: "chat_42_x" becomes 42. A tag without digits is
     * left unchanged by replaceFirst, so parseLong throws and the id stays 0, as it does for an
     * empty tag. The int cast keeps only the low 32 bits, so 4294967338 becomes 42.
     */
    public static int parseNotificationId(String tag) {
        int id = 0;

        try {
            if (!StringUtils.isEmpty(tag)) {
                id = (int) Long.parseLong(tag.replaceFirst(".*?(\\d+).*", "$1"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    public static void playDefaultSound(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            // getRingtone can return null, for example when no default sound is set. The resulting
            // exception is caught and printed, so message handling continues.
            r.play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
