/*
 * Models a rating one user gives another, with an integer score, comments and a timestamp. It is
 * parsed from JSON text or a JSONObject and written by toJson with the same six keys. A rater User
 * may be attached through setRater, but it is neither parsed nor serialized. The nested class
 * lists the rating endpoints, including one that returns a breakdown.
 */
package com.rallavik.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

public class Rating {

    private long id;
    private long userId;
    private long raterId;
    private int rating;
    private String comments;
    private long timestamp;

    private User rater;

    public Rating() {}

    public Rating(String jsonString) {
        this(new JSONObject(jsonString));
    }

    /**
     * id, user_id and rater_id are optional and default to 0. rating and comments are required:
     * getInt and getString throw JSONException when the key is missing.
     */
    public Rating(JSONObject json) {
        setId(json.optLong("id"));
        setUserId(json.optLong("user_id"));
        setRaterId(json.optLong("rater_id"));
        // The value is stored as given with no range check, so 0 and 10 are both kept.
        setRating(json.getInt("rating"));
        setComments(json.getString("comments"));
        // timestamp is optional. A missing or unreadable value throws inside the try, the
        // exception is swallowed, and timestamp stays 0.
        try {
            setTimestamp(json.getLong("timestamp"));
        } catch (JSONException e) {}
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

    public long getRaterId() {
        return raterId;
    }

    public void setRaterId(long raterId) {
        this.raterId = raterId;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public User getRater() {
        return rater;
    }

    public void setRater(User rater) {
        this.rater = rater;
    }

    /**
     * A null comments value, possible only on a no-arg instance, leaves the comments key out of
     * the output.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("user_id", getUserId());
        json.put("rater_id", getRaterId());
        json.put("rating", getRating());
        json.put("comments", getComments());
        json.put("timestamp", getTimestamp());
        return json;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

    public static class RatingEndpoints {
        public static final String rateUrl = ServerConfig.baseUrl + "/rating/rate";
        public static final String getUrl = ServerConfig.baseUrl + "/rating/get";
        public static final String getWithBreakdownUrl = ServerConfig.baseUrl + "/rating/get-rating-with-breakdown";
        public static final String getRatingsUrl = ServerConfig.baseUrl + "/rating/get-ratings";
        public static final String deleteUrl = ServerConfig.baseUrl + "/rating/delete";
    }

}
