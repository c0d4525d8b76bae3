/*
 * Models an activity post that is read from and written to JSON with org.json, plus in-memory
 * lists of interested users and buddy ids. The JSONObject constructor fills the fields through the
 * setters, toJson writes most of them back, and toString returns that JSON text. Interested users
 * are matched by user id and buddies by value. The add methods therefore skip duplicates, and the
 * remove methods drop only the first match. Both lists may stay null until an add or get call
 * creates them, and the nested class holds the post endpoint URLs.
 */
package com.rallavik.api.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.rallavik.api.ServerConfig;
import com.rallavik.date.HongKongDates;

public class ActivityPost {

    private long id;
    private String title;
    private String filepath;
    private long groupId;
    private long creatorId;
    private String place;
    private String address;
    private double latitude;
    private double longitude;
    private int category;
    private boolean active;
    private long startSchedule;
    private long endSchedule;
    private String details;
    private long scheduleUpdated;
    /**
     * Not read from JSON and not written by toJson. It is filled only through addInterestedUser or
     * through the live list that getInterestedUsers returns.
     */
    private List<User> interestedUsers;
    /**
     * Stays null when buddies_ids is absent or empty. getBuddyIds and addBuddyId create it on
     * demand.
     */
    private List<Long> buddyIds;
    private User creator;


    private long views;
    private long joins;
    private boolean blasted;
    private boolean shared;



    public ActivityPost() {}

    /**
     * Delegates so that string and object input share one parsing path. A malformed string throws
     * JSONException before any field is set.
     */
    public ActivityPost(String jsonString) {
        this(new JSONObject(jsonString));
    }

    /**
     * optString gives "" for a missing text key, and optLong or optInt give 0, so parsed text
     * fields are never null. A missing latitude or longitude becomes NaN through optDouble, which
     * toJson later has to cope with.
     */
    public ActivityPost(JSONObject json) {
        // Main details
        setId(json.optLong("id"));
        setFilepath(json.optString("filepath"));
        setCreatorId(json.optLong("creator_id"));
        setGroupId(json.optLong("group_id"));
        setTitle(json.optString("title"));
        setPlace(json.optString("place"));
        setAddress(json.optString("address"));
        setLatitude(json.optDouble("latitude"));
        setLongitude(json.optDouble("longitude"));
        setCategory(json.optInt("category"));
        setActive(json.optBoolean("active"));
        setStartSchedule(json.optLong("start_schedule"));
        setEndSchedule(json.optLong("end_schedule"));
        setDetails(json.optString("details"));
        setScheduleUpdated(json.optLong("schedule_updated"));
        // A non-empty array such as [7, 12] becomes buddyIds [7, 12]. getLong throws JSONException
        // if an element cannot be read as a number.
        org.json.JSONArray buddyIdsArray = json.optJSONArray("buddies_ids");
        if (buddyIdsArray != null && buddyIdsArray.length() > 0) {
            buddyIds = new ArrayList<>();
            for (int i=0;i<buddyIdsArray.length();++i) {
                long buddyId = buddyIdsArray.getLong(i);
                buddyIds.add(buddyId);
            }
        }
        // Only the nested creator object is parsed into a User. The creator_id read above is kept
        // separately and is not checked against it.
        JSONObject creatorJson = json.optJSONObject("creator");
        if (creatorJson != null) {
            this.creator = new User(creatorJson);
        }
        // Explicit defaults keep these at false and 0 when the keys are missing.
        setBlasted(json.optBoolean("blasted", false));
        setShared(json.optBoolean("shared", false));
        setViews(json.optLong("views", 0L));
        setJoins(json.optLong("joins", 0L));

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getStartSchedule() {
        return startSchedule;
    }

    public void setStartSchedule(long startSchedule) {
        this.startSchedule = startSchedule;
    }

    public long getEndSchedule() {
        return endSchedule;
    }

    public void setEndSchedule(long endSchedule) {
        this.endSchedule = endSchedule;
    }

    /**
     * The comparison is strict, so a start equal to the current time counts as not started.
     * start_schedule must use the same unit and clock as HongKongDates.nowMillis for the result to
     * be meaningful.
     */
    public boolean isStarted() {
        return (getStartSchedule() < HongKongDates.nowMillis());
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    /**
     * Plain concatenation with no separator added. A parsed post without a filepath key holds "",
     * so the result is then storageUrl alone.
     */
    public String getFileUrl() {
        return ServerConfig.storageUrl + getFilepath();
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public long getScheduleUpdated() {
        return scheduleUpdated;
    }

    public void setScheduleUpdated(long scheduleUpdated) {
        this.scheduleUpdated = scheduleUpdated;
    }

    /**
     * Returns the live list, not a copy. Callers that add to it bypass the duplicate check in
     * addInterestedUser, and their changes stay on the post.
     */
    public List<User> getInterestedUsers() {
        if (interestedUsers == null) {
            this.interestedUsers = new ArrayList<>();
        }
        return interestedUsers;
    }

    /**
     * Equality is by getId, so two User objects with id 42 count as one and the second add is
     * ignored.
     */
    public void addInterestedUser(User user) {
        if (interestedUsers == null) {
            this.interestedUsers = new ArrayList<>();
        }
        if (!containsInterestedUser(user)) {
            this.interestedUsers.add(user);
        }
    }

    /**
     * Removes at most one entry, the first with a matching id, then returns. A null user throws
     * NullPointerException when the list is non-empty.
     */
    public void removeInterestedUser(User user) {
        if (interestedUsers == null || interestedUsers.size() == 0) {
            return;
        }
        for (int i=0;i<interestedUsers.size();++i) {
            if (interestedUsers.get(i).getId() == user.getId()) {
                interestedUsers.remove(i);
                return;
            }
        }
    }

    public boolean containsInterestedUser(User user) {
        if (interestedUsers != null) {
            for (User localUser : interestedUsers) {
                if (localUser.getId() == user.getId()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The long is autoboxed and compared through Long.equals, which matches by value, so adding 7
     * twice keeps one entry.
     */
    public void addBuddyId(long buddyId) {
        if (buddyIds == null) {
            this.buddyIds = new ArrayList<>();
        }
        if (!containsBuddyId(buddyId)) {
            this.buddyIds.add(buddyId);
        }
    }

    public void removeBuddyId(long buddyId) {
        if (buddyIds == null || buddyIds.size() == 0) {
            return;
        }
        // buddyIds.remove(i) takes an int, so it resolves to remove-by-index and removes the
        // element at position i. It does not remove the value i.
        for (int i=0;i<buddyIds.size();++i) {
            if (this.buddyIds.get(i).equals(buddyId)) {
                this.buddyIds.remove(i);
                return;
            }
        }
    }

    public boolean containsBuddyId(long buddyId) {
        if (buddyIds != null) {
            for (Long localBuddyId : buddyIds) {
                if (localBuddyId.equals(buddyId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like getInterestedUsers, this returns the live list, so changes made through it are kept and
     * appear in toJson.
     */
    public List<Long> getBuddyIds() {
        if (buddyIds == null) {
            this.buddyIds = new ArrayList<>();
        }
        return buddyIds;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public void setJoins(long joins) {
        this.joins = joins;
    }

    public void setBlasted(boolean blasted) {
        this.blasted = blasted;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * Writes views but not joins, blasted, shared or interestedUsers, so those fields do not
     * survive a toJson round trip. The creator is written in the short form from toBasicJson.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Main details
        json.put("id", getId());
        json.put("group_id", getGroupId());
        json.put("title", getTitle());
        json.put("place", getPlace());
        json.put("address", getAddress());
        // org.json rejects non-finite doubles. A NaN latitude from a missing key therefore throws
        // on the first put, and neither coordinate is written. A NaN longitude drops only the
        // longitude, since the latitude was already put.
        try {
            json.put("latitude", getLatitude());
            json.put("longitude", getLongitude());
        } catch (JSONException e) {
            // Ignore coordinates.
        }
        json.put("active", isActive());
        json.put("start_schedule", getStartSchedule());
        json.put("end_schedule", getEndSchedule());
        json.put("details", getDetails());
        json.put("category", getCategory());
        json.put("schedule_updated", getScheduleUpdated());
        json.put("views", getViews());
        // filepath is null only on an instance that never had it set, such as one from the no-arg
        // constructor. A parsed post holds "" and writes it.
        if (getFilepath() != null) json.put("filepath", getFilepath());
        json.put("creator_id", getCreatorId());
        // A null or empty list writes no buddies_ids key, and the constructor reads that back as a
        // null list.
        if (buddyIds != null && buddyIds.size() > 0) {
            org.json.JSONArray buddyIdsArray = new org.json.JSONArray();
            for (Long buddyId: buddyIds) {
                buddyIdsArray.put(buddyId);
            }
            json.put("buddies_ids", buddyIdsArray);
        }

        if (creator != null) {
            json.put("creator", creator.toBasicJson());
        }
        return json;
    }

    @Override
    public String toString() {
        // Each call builds a fresh JSONObject, so the text always reflects the current field
        // values.
        return this.toJson().toString();
    }


    public static class ActivityEndpoints {
        /**
         * Every URL is concatenated once, when this nested class is initialized.
         */
        public static final String saveUrl = ServerConfig.baseUrl + "/post/save";
        public static final String updateUrl = ServerConfig.baseUrl + "/post/update";
        public static final String getUrl = ServerConfig.baseUrl + "/post/get";
        public static final String getPostsUrl = ServerConfig.baseUrl + "/post/get-posts";
        public static final String getUpcomingUrl = ServerConfig.baseUrl + "/post/get-upcoming";
        public static final String getPreviousUrl = ServerConfig.baseUrl + "/post/get-previous";
        public static final String deleteUrl = ServerConfig.baseUrl + "/post/delete";
    }

}
