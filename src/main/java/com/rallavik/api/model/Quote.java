/*
 * Represents a quote: message, person, credentials, an integer status and a timestamp. It is read
 * from a JSONObject and written back with the same six keys, and toString returns that JSON text.
 * The nested class holds the URLs for saving, listing pending quotes, listing quotes and fetching
 * the quote of the day.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

public class Quote {

    private long id;
    private String message;
    private String person;
    private String credentials;
    /**
     * Kept as the raw int from JSON, with no mapping to named states in this class.
     */
    private int status;
    private long timestamp;

    public Quote() {}

    /**
     * Every key is optional. Missing strings become "" and missing numbers become 0, so a quote
     * built from {} has no null fields.
     */
    public Quote(JSONObject json) {
        setId(json.optLong("id"));
        setMessage(json.optString("message"));
        setPerson(json.optString("person"));
        setCredentials(json.optString("credentials"));
        setStatus(json.optInt("status"));
        setTimestamp(json.optLong("timestamp"));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * A null string field, possible only on an instance built without JSON, leaves its key out
     * because org.json put with null removes it. Reading that JSON back then yields "".
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", getId());
        json.put("message", getMessage());
        json.put("person", getPerson());
        json.put("credentials", getCredentials());
        json.put("status", getStatus());
        json.put("timestamp", getTimestamp());
        return json;
    }

    public static class QuoteEndpoints {
        public static final String saveUrl = ServerConfig.baseUrl + "/quotes/save";
        public static final String pendingQuotesUrl = ServerConfig.baseUrl + "/quotes/get-pending-quotes";
        public static final String getQuotesUrl = ServerConfig.baseUrl + "/quotes/get-quotes";
        public static final String quoteOfTheDayUrl = ServerConfig.baseUrl + "/quotes/get-quote-of-the-day";
    }

}
