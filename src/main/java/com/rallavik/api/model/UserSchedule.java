/*
 * Holds one record: an id, a user id and three "opened" timestamps for Rallavik, chats and
 * notifications. It converts that record to and from JSON with snake_case keys. The nested
 * endpoints are full server URLs built from ServerConfig.baseUrl. The String and JSONObject
 * constructors read the same keys that toJson writes, so toString output can be parsed back into a
 * record with the same values.
 */
package com.rallavik.api.model;

import com.rallavik.api.ServerConfig;

import org.json.JSONObject;

public class UserSchedule {

    /**
     * Each URL is fixed when the class is first loaded, using baseUrl's value at that moment.
     */
    public static class UserEndpoints {
        public final static String OPENED_RALLAVIK = ServerConfig.baseUrl + "/user/opened-rallavik";
        public final static String OPENED_NOTIFICATIONS = ServerConfig.baseUrl + "/user/opened-notifications";
        public final static String OPENED_CHATS = ServerConfig.baseUrl + "/user/opened-chats";
        public final static String GET_STATUS = ServerConfig.baseUrl + "/user/get-status";
    }

    private long id;
    private long userId;
    private long openedRallavikSchedule;
    private long openedChatSchedule;
    private long openedNotificationSchedule;

    public UserSchedule() {
    }

    /**
     * Parses raw JSON text; malformed text makes the JSONObject constructor throw.
     */
    public UserSchedule(String json) {
        this(new JSONObject(json));
    }

    public UserSchedule(JSONObject json) {
        // optLong yields 0 for a missing or non-numeric key, so absent fields read as 0 rather
        // than failing.
        setId(json.optLong("id"));
        setUserId(json.optLong("user_id"));
        setOpenedRallavikSchedule(json.optLong("opened_rallavik_schedule"));
        setOpenedNotificationSchedule(json.optLong("opened_notification_schedule"));
        setOpenedChatSchedule(json.optLong("opened_chat_schedule"));
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getOpenedRallavikSchedule() {
        return openedRallavikSchedule;
    }

    public void setOpenedRallavikSchedule(long openedRallavikSchedule) {
        this.openedRallavikSchedule = openedRallavikSchedule;
    }

    public long getOpenedChatSchedule() {
        return openedChatSchedule;
    }

    public void setOpenedChatSchedule(long openedChatSchedule) {
        this.openedChatSchedule = openedChatSchedule;
    }

    public long getOpenedNotificationSchedule() {
        return openedNotificationSchedule;
    }

    public void setOpenedNotificationSchedule(long openedNotificationSchedule) {
        this.openedNotificationSchedule = openedNotificationSchedule;
    }
    
    @Override
    public String toString() {
        // Serialises through toJson, so the text uses the same keys the constructors read.
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("user_id",  getUserId());
        json.put("opened_rallavik_schedule", getOpenedRallavikSchedule());
        json.put("opened_notification_schedule", getOpenedNotificationSchedule());
        json.put("opened_chat_schedule", getOpenedChatSchedule());
        return json;
    }
}
