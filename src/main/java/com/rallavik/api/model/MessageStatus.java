package com.rallavik.api.model;

/**
 * Where one of the user's own messages stands while it is not yet on the server.
 */
public enum MessageStatus {
    SENDING,
    FAILED
}
