/*
 * Records whether a user is subscribed to quotes, parsed from JSON text or a JSONObject. Only the
 * subscribed flag has a getter. The nested class gives the subscribe and unsubscribe URLs.
 */
package com.rallavik.api.model;

import org.json.JSONObject;

import com.rallavik.api.ServerConfig;

public class QuoteSubscription {

    private long id;
    private long userId;
    private boolean subscribed;

    public QuoteSubscription(String jsonString) {
        this(new JSONObject(jsonString));
    }

    public QuoteSubscription(JSONObject json) {
        setId(json.optLong("id"));
        setUserId(json.optLong("user_id"));
        // optBoolean gives false when subscribed is missing, so absent data reads as not
        // subscribed.
        setSubscribed(json.optBoolean("subscribed"));
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public static class QuoteSubscriptionEndpoints {
        public static final String subscribeUrl = ServerConfig.baseUrl + "/quotes/subscribe";
        public static final String unsubscribeUrl = ServerConfig.baseUrl + "/quotes/unsubscribe";
    }

}
