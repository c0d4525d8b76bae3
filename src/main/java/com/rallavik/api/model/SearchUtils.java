/*
 * Normalizes search query text and holds the search URL.
 */
package com.rallavik.api.model;

import com.rallavik.api.ServerConfig;

public class SearchUtils {

    /**
     * Removes all whitespace and lowercases, so "Hong Kong Hike" becomes "hongkonghike".
     */
    public static String normalizeQuery(String query) {
        return query.replaceAll("\\s+", "").toLowerCase();
    }

    public static class SearchEndpoints {
        public static final String searchUrl = ServerConfig.baseUrl + "/search";
    }

}
