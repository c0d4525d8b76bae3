/*
 * Enumerates notification kinds. Each has a numeric code, a key string, title and body format
 * strings, a channel name and a lifetime given in days. The codes are not ordered like the
 * constants (GROUP is 101 and JOIN is 1), so the code, not the ordinal, is what
 * Notification.toJson writes.
 */
package com.rallavik.api.model;

import java.util.concurrent.TimeUnit;

public enum NotificationType {

    GROUP(101, "","","", "com.rallavik.android.GROUP", 28),
    JOIN(1, "join",
            "%s joined your activity",
            "",
            "com.rallavik.android.ACTIVITY", 28),
    POSTED(4, "posted",
            "%s posted an activity",
            "",
            "com.rallavik.android.ACTIVITY", 28), // 4 weeks
    CHAT(20, "chat",
            "%s sent a message", "",  "com.rallavik.android.CHAT", 28),
    JOINED_CHAT(21, "",
            "%s joined the chat", "",  "com.rallavik.android.CHAT", 28),
    RATING(3, "rating",
            "%s sent a rating", "", "com.rallavik.android.RATING", 28), // 4 weeks
    DAILY(5,"daily", "", "", "", 1),
    TOP_TEN_USERS(60, "top_ten_user",
            "Top 10 Users of Rallavik",
            "We're excited to introduce them",
            "com.rallavik.android.POINTS", 1),
    REWARDED_VIDEO_POINTS(61,
            "rewarded_video_points",
            "You received %d points",
            "Thank you for watching rewarded videos on Rallavik!",
            "com.rallavik.android.POINTS", 28), //4 weeks
    HAPPY_MONDAY(7, "happy_monday",
            "Happy Monday, Rallavik!",
            "View %d upcoming %s",
            "com.rallavik.android.HOME", 1),
    FRIDAY_NA(8, "friday_na",
            "Happy Friday, Rallavik!",
            "View %s this weekend",
            "com.rallavik.android.HOME", 2),
    SOMEONE_VIEWED_YOUR_POST(9, "someone_viewed_your_post",
            "",
            "%s viewed your activity",
            "com.rallavik.android.ACTIVITY", 28),
    QUOTE_OF_THE_DAY(10, "quote_of_the_day",
            "Quote of the Day",
            "",
            "com.rallavik.android.QUOTE", 28)
    ;

    private int code;
    private String key;
    /**
     * The format strings take %s or %d placeholders in order. HAPPY_MONDAY's body "View %d
     * upcoming %s" needs an integer and then a string. Some constants leave a format empty.
     */
    private String titleFormat;
    private String bodyFormat;
    private String channel;
    /**
     * Derived once in the constructor: 28 days gives 28 × 86,400 = 2,419,200 seconds, and 1 day
     * gives 86,400.
     */
    private long expirySeconds;

    /**
     * days is converted through TimeUnit.DAYS.toSeconds, which saturates at Long.MAX_VALUE instead
     * of overflowing.
     */
    NotificationType(int code, String key, String titleFormat, String bodyFormat, String channel, int days) {
        this.code = code;
        this.key = key;
        this.titleFormat = titleFormat;
        this.bodyFormat = bodyFormat;
        this.channel = channel;
        this.expirySeconds = TimeUnit.DAYS.toSeconds(days);
    }

    public int getCode() {
        return code;
    }

    public String getChannel() {
        return channel;
    }
}
