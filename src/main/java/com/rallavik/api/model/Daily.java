/*
 * Holds one daily message parsed from a server JSON object and writes it back with the same keys.
 * The string constructor parses the text and defers to the JSONObject one. Missing keys leave 0,
 * false or an empty string. The type is stored as a raw int, with no conversion to
 * NavigationTarget here. DailyUrls gathers the daily endpoints built from ServerConfig.baseUrl.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

/**
 * A daily message from the team. type is a NavigationTarget value saying what a tap opens;
 * actionId is the activity, user or group it opens, website the page.
 */
public class Daily {

    private long id;
    private String title;
    private String message;
    private long timestamp;
    private boolean opened;
    /**
     * A number outside NavigationTarget's 0 to 4 is stored as it comes, with no check.
     */
    private int type;
    private long actionId;
    /**
     * An empty string when the JSON has no "website".
     */
    private String website;

    public Daily(String jsonString) {
        this(new JSONObject(jsonString));
    }

    public Daily(JSONObject json) {
        setId(json.optLong("id"));
        setTitle(json.optString("title"));
        setMessage(json.optString("message"));
        setTimestamp(json.optLong("timestamp"));
        // A missing key reads as false, so the daily counts as not opened.
        setOpened(json.optBoolean("opened"));
        // optInt gives 0 for a missing key, which equals NavigationTarget.HOME's value. A daily
        // without "type" therefore reads as HOME.
        setType(json.optInt("type"));
        // 0 when absent, as for a daily whose type needs no target.
        setActionId(json.optLong("action_id"));
        setWebsite(json.optString("website"));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getActionId() {
        return actionId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("title", getTitle());
        json.put("message", getMessage());
        json.put("timestamp", getTimestamp());
        json.put("opened", isOpened());
        json.put("type", getType());
        json.put("action_id", getActionId());
        // A website set to null through the setter is dropped from the output, because put with
        // null removes the key.
        json.put("website", getWebsite());
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class DailyUrls {
        public static final String getNumberUrl = ServerConfig.baseUrl + "/daily/get-number";
        public static final String getDailiesUrl = ServerConfig.baseUrl + "/daily/get-dailies";
        public static final String openedDailiesUrl = ServerConfig.baseUrl + "/daily/opened-dailies";
        public static final String openedUrl = ServerConfig.baseUrl + "/daily/opened";
    }
}
