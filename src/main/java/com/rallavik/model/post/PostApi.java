/*
 * Holds the full server URL for fetching the people who viewed a post.
 */
package com.rallavik.model.post;

import com.rallavik.api.ServerConfig;

public class PostApi {

    public static class PostEndpoints {
        public final static String PEOPLE_WHO_VIEWED = ServerConfig.baseUrl + "/post/get-people-who-viewed";
    }
}
