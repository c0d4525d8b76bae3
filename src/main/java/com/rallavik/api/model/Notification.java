/*
 * Read-only view of a notification: sender, receiver and action ids, a timestamp, an opened flag
 * and a NotificationType. toJson turns it into a JSON object, and toString returns that text.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

public class Notification {

    private long notificationId;
    private long senderId;
    private long receiverId;
    private long actionId;
    private long timestamp;
    private boolean opened;
    /**
     * Serialized as its numeric code, so it must be non-null before toJson or toString is called.
     * Otherwise getType().getCode() throws NullPointerException.
     */
    private NotificationType type;

    public long getNotificationId() {
        return notificationId;
    }

    public long getSenderId() {
        return senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public long getActionId() {
        return actionId;
    }

    public NotificationType getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    /**
     * The keys differ from those of NotificationDetails, which uses notification_id instead of id.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getNotificationId());
        json.put("sender_id", getSenderId());
        json.put("receiver_id", getReceiverId());
        // A JOIN type, for example, writes "type": 1.
        json.put("type", getType().getCode());
        json.put("action_id", getActionId());
        json.put("timestamp", getTimestamp());
        json.put("opened", isOpened());
        return json;
    }

    public static class NotificationEndpoints {
        public static final String notificationsPath = ServerConfig.baseUrl + "/notification/get-notifications";
        public static final String openedPath = ServerConfig.baseUrl + "/notification/opened";
    }

}
