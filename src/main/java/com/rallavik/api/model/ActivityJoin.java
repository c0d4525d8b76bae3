/*
 * Holds one join record that links a joiner to an activity post. It is parsed from a JSON string
 * and written back to JSON by toString. The nested endpoint class gives the join and cancel URLs
 * under the server base URL.
 */
package com.rallavik.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

public class ActivityJoin {

    private long joinId;
    private long postId;
    private long joinerId;

    /**
     * The String constructor does not read this value, and it has no setter. toString still writes
     * it under activity_start_schedule.
     */
    private long activityStartSchedule;

    public ActivityJoin() {}

    /**
     * A malformed string throws JSONException from the JSONObject constructor, before the try is
     * reached. A missing id, post_id or joiner_id key leaves that field at 0.
     */
    public ActivityJoin(String jsonString) {
        JSONObject json = new JSONObject(jsonString);
        try {
            setJoinId(json.optLong("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPostId(json.optLong("post_id"));
        setJoinerId(json.optLong("joiner_id"));
    }

    public long getJoinId() {
        return joinId;
    }

    public void setJoinId(long joinId) {
        this.joinId = joinId;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getJoinerId() {
        return joinerId;
    }

    public void setJoinerId(long joinerId) {
        this.joinerId = joinerId;
    }

    public long getActivityStartSchedule() {
        return activityStartSchedule;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        // Writes four keys, one more than the String constructor reads, so activity_start_schedule
        // goes out but is not parsed back in.
        json.put("id", getJoinId());
        json.put("post_id", getPostId());
        json.put("joiner_id", getJoinerId());
        json.put("activity_start_schedule", getActivityStartSchedule());
        return json.toString();
    }

    public static class ActivityJoinEndpoints {
        /**
         * Concatenated once when this nested class is initialized, so the URL keeps the base URL
         * value from that moment.
         */
        public static final String joinPath = ServerConfig.baseUrl + "/join";
        public static final String joinCancelPath = ServerConfig.baseUrl + "/join/cancel";
    }

}
