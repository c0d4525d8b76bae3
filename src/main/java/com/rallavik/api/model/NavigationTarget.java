package com.rallavik.api.model;

/**
 * What a daily message opens when tapped; the value is the Daily's "type".
 */
public enum NavigationTarget {
    HOME(0),
    ACTIVITY(1),
    PROFILE(2),
    WEBSITE(3),
    GROUP_CHAT(4);

    private final int value;

    NavigationTarget(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
