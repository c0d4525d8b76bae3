/*
 * Maps the server's numeric error codes to constants, each with a message for the user. fromCode
 * scans the constants in declaration order and returns code 1 for any number it does not know.
 */
package com.rallavik.api;

/**
 * Error codes the server answers with, as {"error_code": n}.
 */
public enum ErrorCode {
    OOPS_THERES_SOMETHING_WRONG(1, "Oops, there's something wrong. Please try again."),
    AUTHENTICATION_IS_NOT_VALID(2, "Your login is no longer valid. Please log in again."),
    UPDATE_REQUIRED(3, "Please update the app to continue."),
    LINK_IS_NO_LONGER_VALID(4, "This link is no longer valid."),
    NO_ACTIVITIES_YET(5, "There are no activities yet."),
    NO_MORE_ACTIVITIES(6, "There are no more activities."),
    NO_UPCOMING_ACTIVITIES(7, "There are no upcoming activities."),
    NO_PREVIOUS_ACTIVITIES(8, "There are no previous activities."),
    NO_MORE_MESSAGES(9, "There are no more messages."),
    NO_MORE_CHATS(10, "There are no more chats."),
    NO_MORE_DAILIES(11, "There are no more daily messages."),
    NO_MORE_NOTIFICATIONS(12, "There are no more notifications.");

    /**
     * Each code is used once, so the first match in fromCode is the only one.
     */
    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Example: fromCode(9) returns NO_MORE_MESSAGES, while fromCode(0) or fromCode(42) returns
     * OOPS_THERES_SOMETHING_WRONG, so callers never get null.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return OOPS_THERES_SOMETHING_WRONG;
    }
}
