/*
 * Stand-in for Firebase's RemoteMessage: a push message built from its Bundle. The keys
 * "gcm.notification.title", "gcm.notification.body", "gcm.notification.tag" and
 * "gcm.notification.click_action" make its Notification (none when all are missing); every other
 * key with a String value goes into getData().
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only keys under gcm.notification. are left out of getData here, while Firebase's
            // getData also drops reserved keys such as those starting with google. or gcm., and
            // from, message_type and collapse_key.
            if (!key.startsWith(NOTIFICATION_PREFIX) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        String title = bundle.getString(NOTIFICATION_PREFIX + "title");
        String body = bundle.getString(NOTIFICATION_PREFIX + "body");
        String tag = bundle.getString(NOTIFICATION_PREFIX + "tag");
        String clickAction = bundle.getString(NOTIFICATION_PREFIX + "click_action");
        if (title != null || body != null || tag != null || clickAction != null) {
            notification = new Notification(title, body, tag, clickAction);
        } else {
            notification = null;
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;
        private final String tag;
        private final String clickAction;

        private Notification(String title, String body, String tag, String clickAction) {
            this.title = title;
            this.body = body;
            this.tag = tag;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTag() {
            return tag;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
