/*
 * Adds encoded name=value pairs to a base URL: the first goes after '?' and each later one after
 * '&'.
 */
package com.rallavik.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a URL with an encoded query string.
 */
public class QueryBuilder {

    private final StringBuilder url;
    private boolean hasParams;

    public QueryBuilder(String url) {
        this.url = new StringBuilder(url);
    }

    public QueryBuilder addParam(String name, Object value) {
        // Example: new QueryBuilder("u").addParam("q", "a b").addParam("n", 2) builds u?q=a+b&n=2.
        // A null value is sent as the text null.
        url.append(hasParams ? '&' : '?').append(encode(name)).append('=').append(encode(String.valueOf(value)));
        hasParams = true;
        return this;
    }

    public String build() {
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
