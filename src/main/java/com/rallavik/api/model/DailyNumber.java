/*
 * Wraps the single integer "number" from a JSON response; a missing key reads as 0. toJson writes
 * the value back under the same key, and toString returns that JSON text.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

/**
 * How many daily messages the user has not opened yet.
 */
public class DailyNumber {

    private int number;

    public DailyNumber(String jsonString) {
        // Malformed text throws JSONException from new JSONObject.
        this(new JSONObject(jsonString));
    }

    public DailyNumber(JSONObject json) {
        setNumber(json.optInt("number"));
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("number", getNumber());
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
