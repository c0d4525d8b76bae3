package com.rallavik.api;

/**
 * Where the app finds its backend. Each value is a setting read from a Java system property,
 * defaulting to a server on this machine.
 */
public class ServerConfig {

    public static final String baseUrl = System.getProperty("baseUrl", "http://localhost:8080");

    /** Where uploaded photos are served. */
    public static final String storageUrl = System.getProperty("storageUrl", baseUrl + "/storage/");

    /** Base of the profile pictures loaded by Facebook id. */
    public static final String pictureUrl = System.getProperty("pictureUrl", baseUrl + "/picture/");

    /** User id of the team's own account. */
    public static long getProjectNumber() {
        return Long.parseLong(System.getProperty("projectNumber", "1"));
    }

    /** Base of the links the app shares. */
    public static String getWebsiteUrl() {
        return System.getProperty("websiteUrl", baseUrl);
    }
}
