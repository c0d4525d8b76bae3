/*
 * Stand-in for Account Kit's Account: the account verified by the last successful Account Kit
 * login, known by its e-mail.
 */
package com.facebook.accountkit;

public final class Account {

    private final String email;

    Account(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
