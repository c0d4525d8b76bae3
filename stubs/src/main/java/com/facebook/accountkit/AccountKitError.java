/*
 * Stand-in for Account Kit's AccountKitError: why an Account Kit login or request failed.
 */
package com.facebook.accountkit;

/**
 * This stub's Type holds two values; Account Kit's real enum has more.
 */
public final class AccountKitError {

    public enum Type {
        INTERNAL_ERROR("The login could not be completed"),
        LOGIN_INVALIDATED("No account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorType.getMessage();
    }
}
