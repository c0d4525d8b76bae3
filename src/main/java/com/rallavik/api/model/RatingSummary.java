/*
 * Holds one user's average rating together with its own id. It is parsed from a JSONObject and
 * written back under the same three keys.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

public class RatingSummary {

    private long id;
    private long userId;
    private float averageRating;

    public RatingSummary() {}

    /**
     * id and user_id are required and throw JSONException when absent; a missing average_rating
     * becomes 0, as for a user with no ratings.
     */
    public RatingSummary(JSONObject json) {
        setId(json.getLong("id"));
        setUserId(json.getLong("user_id"));
        // optDouble yields a double that is narrowed to float, so 4.333333333 is kept as about
        // 4.3333335 and serialized with that reduced precision.
        setAverageRating((float) json.optDouble("average_rating", 0));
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

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("user_id", getUserId());
        json.put("average_rating", averageRating);
        return json;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }

}
