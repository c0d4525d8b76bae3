/*
 * Holds a notification as delivered, with the sender's facebook id and content text, read from a
 * JSONObject. toJson writes it back with the same eight keys the constructor reads, so new
 * NotificationDetails(d.toJson()) rebuilds the same values, except that a null content comes back
 * as "". Unlike Notification, the type here is a plain int code rather than a NotificationType.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

public class NotificationDetails {

    private long notificationId;
    private long senderId;
    private long facebookId;
    private String content;
    private int type;
    private long actionId;
    private long timestamp;
    private boolean opened;

    public NotificationDetails () {}

    /**
     * Every key except opened is optional and defaults to 0 or "".
     */
    public NotificationDetails(JSONObject json) {
        setNotificationId(json.optLong("notification_id"));
        setSenderId(json.optLong("sender_id"));
        setFacebookId(json.optLong("facebook_id"));
        setContent(json.optString("content"));
        setType(json.optInt("type"));
        setActionId(json.optLong("action_id"));
        setTimestamp(json.optLong("timestamp"));
        // getBoolean is the one required read. A missing or non-boolean opened value throws
        // JSONException, and the constructor fails.
        setOpened(json.getBoolean("opened"));
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(long facebookId) {
        this.facebookId = facebookId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    /**
     * The code is stored as given, with no check against the NotificationType codes, so 20 and 999
     * are both accepted.
     */
    public void setType(int type) {
        this.type = type;
    }

    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("notification_id", getNotificationId());
        json.put("sender_id", getSenderId());
        json.put("facebook_id", getFacebookId());
        json.put("content", getContent());
        json.put("type", getType());
        json.put("action_id", getActionId());
        json.put("timestamp", getTimestamp());
        json.put("opened", isOpened());
        return json;
    }
}
