/*
 * Concrete user that stores the fields BaseUser serializes and adds local data: a score, a query
 * and an upcoming activity count. It is built empty or from JSON. When parsed, missing text
 * becomes "" and missing numbers become 0, except location_id, which defaults to -1. ActivityPost
 * builds its creator through the JSONObject constructor and matches interested users by getId.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

/**
 * score, query and upcomingActivityCount are local only and never serialized, since
 * BaseUser.toJson uses the abstract getters alone.
 */
public class User extends BaseUser {

    private long id;
    private String firstName;
    private String lastName;
    private String email;
    private String gender;
    private boolean emailVerified;
    private long facebookId;
    private long timestamp;
    /**
     * Is -1 after JSON parsing and 0 after the no-arg constructor, until setUpcomingActivityCount
     * assigns a value.
     */
    private int upcomingActivityCount;
    private String query;
    private float score;
    private long locationId;

    public User() {

    }

    public User(String jsonString) {
        this(new JSONObject(jsonString));
    }

    public User(JSONObject json) {
        setId(json.optLong("id"));
        setFirstName(json.optString("first_name"));
        setLastName(json.optString("last_name"));
        setEmail(json.optString("email"));
        setEmailVerified(json.optBoolean("is_email_verified"));
        setFacebookId(json.optLong("facebook_id"));
        // With -1 as the default, a missing location_id stays distinguishable from an explicit 0.
        // The other numeric fields cannot make that distinction.
        setLocationId(json.optLong("location_id", -1L));
        setGender(json.optString("gender"));
        setTimestamp(json.optLong("timestamp"));
        setQuery(json.optString("query"));
        upcomingActivityCount = -1;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Joins the two names with one space and does no trimming. A JSON user with first_name "Mei"
     * and no last_name gives "Mei ", since optString returned "". On a no-arg instance, unset
     * names appear as "null".
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Set only through setScore; JSON parsing leaves it at 0.
     */
    public float getScore() {
        return score;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    @Override
    public long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(long facebookId) {
        this.facebookId = facebookId;
    }

    @Override
    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getUpcomingActivityCount() {
        return upcomingActivityCount;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setUpcomingActivityCount(int upcomingActivityCount) {
        this.upcomingActivityCount = upcomingActivityCount;
    }

}
