/*
 * Holds a group parsed from JSON: its id, name and photo path. toJson writes them back under the
 * same keys. A missing key gives 0 or an empty string.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

/**
 * A group with its own chat; filepath is its photo under ServerConfig.storageUrl.
 */
public class Group {

    private long id;
    private String name;
    private String filepath;

    public Group(String jsonString) {
        this(new JSONObject(jsonString));
    }

    public Group(JSONObject json) {
        setId(json.optLong("id"));
        setName(json.optString("name"));
        // An empty string when "filepath" is absent, so there is no photo path to append.
        setFilepath(json.optString("filepath"));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("name", getName());
        // A null filepath set through the setter is left out, because put with null removes the
        // key.
        json.put("filepath", getFilepath());
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public static class GroupUrls {
        public static final String createUrl = ServerConfig.baseUrl + "/group/create";
        /**
         * Both addresses are fixed once GroupUrls is initialized.
         */
        public static final String numberOfActivitiesUrl = ServerConfig.baseUrl + "/group/number-of-activities";
    }
}
