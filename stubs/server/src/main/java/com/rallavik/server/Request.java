package com.rallavik.server;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.User;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the backend's view of one call: query parameters, body, caller (header
 * "X-User-Id") and app version (header "X-App-Version").
 */
class Request {

    private final Store store;
    private final Map<String, String> params = new HashMap<>();
    private final String contentType;
    private final String userIdHeader;
    private final String appVersionHeader;
    final byte[] body;

    Request(HttpExchange exchange, byte[] body, Store store) {
        this.store = store;
        this.body = body;
        this.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        this.userIdHeader = exchange.getRequestHeaders().getFirst("X-User-Id");
        this.appVersionHeader = exchange.getRequestHeaders().getFirst("X-App-Version");
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                } else if (!pair.isEmpty()) {
                    params.put(decode(pair), "");
                }
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    int appVersion() {
        try {
            return appVersionHeader == null ? 0 : Integer.parseInt(appVersionHeader.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The calling user; AUTHENTICATION_IS_NOT_VALID when the header names nobody known. */
    User caller() {
        long id = 0;
        try {
            id = userIdHeader == null ? 0 : Long.parseLong(userIdHeader.trim());
        } catch (NumberFormatException e) {
            // stays 0
        }
        User user = store.users.get(id);
        if (user == null) {
            throw new ApiException(ErrorCode.AUTHENTICATION_IS_NOT_VALID);
        }
        return user;
    }

    String param(String name) {
        String value = params.get(name);
        if (value == null) {
            throw new ApiException(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
        return value;
    }

    long longParam(String name) {
        return Long.parseLong(param(name).trim());
    }

    /** The "offset" parameter, 0 when absent. */
    int offset() {
        String value = params.get("offset");
        return value == null ? 0 : Math.max(0, Integer.parseInt(value.trim()));
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** A body that is just a number (an id). */
    long idBody() {
        return Long.parseLong(text().trim());
    }

    JSONObject json() {
        return new JSONObject(text());
    }

    Map<String, Multipart.Part> parts() {
        return Multipart.parse(contentType, body);
    }
}
