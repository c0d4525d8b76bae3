/*
 * A search hit with an id and name read from JSON, plus a rank that the caller supplies rather
 * than the JSON.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

public class SearchResult {

    private long id;
    private String name;
    private int rank;

    /**
     * A missing id or name becomes 0 or "".
     */
    public SearchResult(JSONObject json, int rank) {
        setId(json.optLong("id"));
        setName(json.optString("name"));
        setRank(rank);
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

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
