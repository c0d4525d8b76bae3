/*
 * Stand-in for Account Kit's LoginType: what the Account Kit login verifies.
 */
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
