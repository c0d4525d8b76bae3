/*
 * Mirrors one link between a user and a chat. Both parsing constructors fill every field from
 * JSON, and toJson writes them back under the same keys. Because every field is a primitive, a
 * ChatUser survives that round trip unchanged. A missing key reads as 0 or false. The no-argument
 * constructor leaves all fields at those defaults, for callers that fill them through setters.
 * ChatUserUrls holds the endpoints for turning this membership's notifications on and off.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

/**
 * One user's membership in a chat, with that user's own flags for it.
 */
public class ChatUser {

    /**
     * The membership's own id, read from "id" and separate from chatId and userId.
     */
    private long id;
    private long chatId;
    private long userId;
    /**
     * Read from and written back to "is_admin", not "admin".
     */
    private boolean admin;
    private boolean opened;
    private boolean notificationEnabled;
    private long scheduleOfLastUpdate;

    public ChatUser() {
    }

    public ChatUser(String jsonString) {
        // Malformed text makes new JSONObject throw JSONException.
        this(new JSONObject(jsonString));
    }

    public ChatUser(JSONObject json) {
        setId(json.optLong("id"));
        setChatId(json.optLong("chat_id"));
        setUserId(json.optLong("user_id"));
        setAdmin(json.optBoolean("is_admin"));
        setOpened(json.optBoolean("opened"));
        setNotificationEnabled(json.optBoolean("notification_enabled"));
        // A missing key gives 0 here.
        setScheduleOfLastUpdate(json.optLong("schedule_of_last_update"));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public long getScheduleOfLastUpdate() {
        return scheduleOfLastUpdate;
    }

    public void setScheduleOfLastUpdate(long scheduleOfLastUpdate) {
        this.scheduleOfLastUpdate = scheduleOfLastUpdate;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("chat_id", getChatId());
        json.put("user_id", getUserId());
        json.put("is_admin", isAdmin());
        json.put("opened", isOpened());
        json.put("notification_enabled", isNotificationEnabled());
        json.put("schedule_of_last_update", getScheduleOfLastUpdate());
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class ChatUserUrls {
        /**
         * Enabling and disabling are two separate endpoints; neither takes a flag.
         */
        public static final String enableNotificationUrl = ServerConfig.baseUrl + "/chat-user/enable-notification";
        public static final String disableNotificationUrl = ServerConfig.baseUrl + "/chat-user/disable-notification";
    }
}
