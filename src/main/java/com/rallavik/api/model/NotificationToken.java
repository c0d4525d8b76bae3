/*
 * Pairs a user id with a push notification token string. It is parsed from a JSON string and
 * written back with the same three keys: id, user_id and notification_token. The nested class
 * gives the URLs for setting and deleting the token.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

public class NotificationToken {

    private long id;
    private long userId;
    /**
     * Read from and written to the notification_token key. A missing key leaves "" rather than
     * null.
     */
    private String token;

    public NotificationToken() {}

    public NotificationToken(String jsonString) {
        // A malformed string throws JSONException before any field is set.
        JSONObject json = new JSONObject(jsonString);
        setId(json.optLong("id"));
        setUserId(json.optLong("user_id"));
        setToken(json.optString("notification_token"));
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("user_id", getUserId());
        json.put("notification_token", getToken());
        return json;
    }

    public static class NotificationTokenEndpoints {
        public static final String setTokenUrl = ServerConfig.baseUrl + "/notification/set-token";
        public static final String deleteKeyUrl = ServerConfig.baseUrl + "/notification/delete-key";
    }

}
