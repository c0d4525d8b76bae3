/*
 * Defines the Hong Kong time zone that the date helpers share. It also turns instants into short
 * strings that show only a time for today and a date otherwise. "Today" is decided by comparing
 * the full-date strings of the given instant and of now, both formatted in Hong Kong time.
 */
package com.rallavik.date;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HongKongDates {

    public static final TimeZone HONG_KONG_TIME_ZONE =
            TimeZone.getTimeZone("Asia/Hong_Kong");

    public static long nowMillis() {
        // The millisecond instant is the same in any zone; the zone matters only for calendar
        // fields.
        return Calendar.getInstance(HONG_KONG_TIME_ZONE).getTimeInMillis();
    }

    public static Long toMillis(int year, int month, int day, int hour, int mins) {
        Calendar cal = Calendar.getInstance(HongKongDates.HONG_KONG_TIME_ZONE);
        // The month is zero-based; seconds and milliseconds keep the values from the moment of the
        // call, since set leaves them unchanged.
        cal.set(year, month, day, hour, mins);

        return cal.getTimeInMillis();
    }

    public static String formatRelative(long timeMillis) {
        String givenDate  = DateUtils.formatFullDate(timeMillis);
        String currentDate = DateUtils.formatFullDate(HongKongDates.nowMillis());

        if (currentDate.equals(givenDate)) {
            return "Today at " + TimeFormats.formatTime(timeMillis);
        }
        else {
            // Other days show the abbreviated month, day, year and 12-hour time.
            DateFormat format = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mma");
            format.setTimeZone(HONG_KONG_TIME_ZONE);
            return format.format(new Date(timeMillis));
        }
    }

    public static String formatShortDate(long timeMillis) {
        String givenDate  = DateUtils.formatFullDate(timeMillis);
        String currentDate = DateUtils.formatFullDate(HongKongDates.nowMillis());

        if (currentDate.equals(givenDate)) {
            return TimeFormats.formatTime(timeMillis);
        }
        else {
            // Other days show only the abbreviated month and two-digit day, without the year.
            DateFormat format = new SimpleDateFormat("MMM dd");
            format.setTimeZone(HONG_KONG_TIME_ZONE);
            return format.format(new Date(timeMillis));
        }

    }
}
