/*
 * Abstract user base that fixes the JSON shape for any subclass. Subclasses supply nine fields
 * through the abstract getters, and toBasicJson or toJson turn them into JSON objects. toString
 * returns the full form as text. The nested class lists the user endpoint URLs.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

public abstract class BaseUser {

    public abstract long getId();

    public abstract String getEmail();

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract boolean isEmailVerified();

    public abstract long getFacebookId();

    public abstract long getLocationId();

    public abstract String getGender();

    public abstract long getTimestamp();

    /**
     * Short form with only id, names and facebook_id, leaving out email, gender and the other
     * fields. ActivityPost uses it for the embedded creator.
     */
    public JSONObject toBasicJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("first_name", getFirstName());
        json.put("last_name", getLastName());
        json.put("facebook_id", getFacebookId());
        return json;
    }

    /**
     * A null string getter, such as getGender, drops that key, because org.json put with a null
     * value removes the entry.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("first_name", getFirstName());
        json.put("last_name", getLastName());
        json.put("email", getEmail());
        json.put("is_email_verified", isEmailVerified());
        json.put("facebook_id", getFacebookId());
        json.put("gender", getGender());
        json.put("timestamp", getTimestamp());
        json.put("location_id", getLocationId());
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class UserEndpoints {
        public static final String loginWithFacebookUrl = ServerConfig.baseUrl + "/user/login-with-facebook";
        public static final String registerUrl = ServerConfig.baseUrl + "/user/register";
        public static final String updateUrl = ServerConfig.baseUrl + "/user/update";
        public static final String getUrl = ServerConfig.baseUrl + "/user/get";
        public static final String getNewUsersUrl = ServerConfig.baseUrl + "/user/get-new-users";
    }

}
