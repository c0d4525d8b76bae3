/*
 * Reads hour and minute fields in Hong Kong time and renders times as zero-padded 12-hour strings
 * with an AM or PM suffix. formatClock builds such a string from a 24-hour hour and a minute by
 * combining formatHour, padTwo and amPmOf.
 */
package com.rallavik.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Like DateUtils and HongKongDates, these methods use Hong Kong's time zone.
 */
public class TimeFormats {

    public static int hourOf(long timeMillis) {
        Calendar cal = Calendar.getInstance(HongKongDates.HONG_KONG_TIME_ZONE);
        cal.setTimeInMillis(timeMillis);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int minuteOf(long timeMillis) {
        Calendar cal = Calendar.getInstance(HongKongDates.HONG_KONG_TIME_ZONE);
        cal.setTimeInMillis(timeMillis);
        return cal.get(Calendar.MINUTE);
    }

    public static int currentHour() {
        // A fresh calendar already holds the current moment, so no time needs setting.
        Calendar cal = Calendar.getInstance(HongKongDates.HONG_KONG_TIME_ZONE);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static String formatTime(long timeMillis) {
        // Two-digit 12-hour time with a marker, e.g. 03:05PM.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mma");
        sdf.setTimeZone(HongKongDates.HONG_KONG_TIME_ZONE);
        return sdf.format(new Date(timeMillis));
    }

    public static String formatClock(int hour, int minute) {
        // Hour 15 and minute 5 give 03:05PM.
        return String.format("%1$s:%2$s%3$s", formatHour(hour), padTwo(minute), amPmOf(hour));
    }

    public static String formatHour(int hour) {
        // Midnight maps to 12, hours 1 to 9 get a leading zero, and 10 to 12 print as they are; 13
        // to 23 drop 12 and are padded, so 21 becomes 09.
        if (hour == 0) {
            return "12";
        }
        else if (hour < 10) {
            return "0" + hour;
        }
        else {
            if (hour > 12) {
                String hourStr;
                int clockHour = hour - 12;

                if (clockHour < 10) {
                    hourStr = "0" + clockHour;
                }
                else {
                    hourStr = String.valueOf(clockHour);
                }

                return hourStr;
            }
            else {
                return String.valueOf(hour);
            }
        }
    }

    public static String padTwo(int number) {
        if (number < 10) {
            return "0" + number;
        }
        else {
            return String.valueOf(number);
        }
    }

    public static String amPmOf(int hour) {
        // Only 12 through 23 are PM; 0 to 11 and any other value give AM.
        if (hour >= 12 && hour <= 23) {
            return "PM";
        }
        else {
            return "AM";
        }
    }
}
