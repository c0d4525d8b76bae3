/*
 * Links a user to a location id. It is parsed from a JSON string and written back with the same
 * keys: id, user_id and location_id. toString returns that JSON text, and the nested class gives
 * the URL for setting a location.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

public class UserLocation {

    private long id;
    private long userId;
    private long locationId;

    public UserLocation () {}

    public UserLocation(String jsonString) {
        // A malformed string throws JSONException. Missing keys leave 0, unlike User, whose
        // location_id defaults to -1.
        JSONObject json = new JSONObject(jsonString);
        setId(json.optLong("id"));
        setUserId(json.optLong("user_id"));
        setLocationId(json.optLong("location_id"));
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

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("user_id", getUserId());
        json.put("location_id", getLocationId());
        return json;
    }

    public static class UserLocationEndpoints {
        public static final String setLocationUrl = ServerConfig.baseUrl + "/user/location/set";
    }
}
