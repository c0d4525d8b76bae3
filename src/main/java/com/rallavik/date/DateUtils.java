/*
 * Date helpers fixed to Hong Kong time: year, month and day of now or of a given instant, several
 * SimpleDateFormat renderings, and English month names. Month values follow Calendar's zero-based
 * numbering throughout, so currentMonth and monthOf feed monthName directly. The current* methods
 * reuse one static calendar, while the *Of methods each make a fresh one. Each format method
 * builds a new SimpleDateFormat per call and sets the Hong Kong zone on it.
 */
package com.rallavik.date;

import com.rallavik.api.model.ActivityPost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * This shared calendar uses Hong Kong time. Its month field is zero-based, which matches what
     * monthName expects. Each current* method sets it to the present moment before reading it.
     */
    private static Calendar calendar = Calendar.getInstance(HongKongDates.HONG_KONG_TIME_ZONE);

    public static int currentYear() {
        // Resets the shared calendar to now on every call, so a value set by an earlier call is
        // not read here.
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.YEAR);
    }

    public static int yearOf(long timeMillis)  {
        // Uses its own calendar, leaving the shared one untouched.
        Calendar calendar = Calendar.getInstance(HongKongDates.HONG_KONG_TIME_ZONE);
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR);
    }


    public static int currentMonth() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.MONTH);
    }

    public static int monthOf(long timeMillis) {
        Calendar calendar = Calendar.getInstance(HongKongDates.HONG_KONG_TIME_ZONE);
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.MONTH);
    }

    public static int currentDay() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int dayOf(long timeMillis)  {
        Calendar calendar = Calendar.getInstance(HongKongDates.HONG_KONG_TIME_ZONE);
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String formatFullDate(long timeStamp) {
        // Month name, two-digit day, four-digit year and short weekday in parentheses; month and
        // weekday names come from the default locale.
        DateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy (EEE)");
        simpleDateFormat.setTimeZone(HongKongDates.HONG_KONG_TIME_ZONE);
        return simpleDateFormat.format(new Date(timeStamp));
    }

    public static String formatMonthDayYear(int month, int day, int year) {
        // The month is zero-based and the day is not padded: month 0 and day 5 give "January 5, "
        // followed by the year.
        return String.format("%1$s %2$s, %3$d",
                monthName(month), String.valueOf(day), year);
    }

    public static String formatDateTime(Long timeStamp) {
        // Same as formatFullDate, plus a 12-hour time with an AM/PM marker.
        DateFormat format = new SimpleDateFormat("MMMM dd, yyyy (EEE) 'at' hh:mma");
        format.setTimeZone(HongKongDates.HONG_KONG_TIME_ZONE);
        return format.format(new Date(timeStamp));
    }

    public static String formatEndsOn(ActivityPost activity) {
        String startDate = formatFullDate(activity.getStartSchedule());
        String endDate = formatFullDate(activity.getEndSchedule());
        String endTime = TimeFormats.formatTime(activity.getEndSchedule());

        // Start and end fall on the same Hong Kong day when their full-date strings match, and
        // then "the same day" replaces the end date.
        if (startDate.equals(endDate)) {
            return String.format("Ends on %s at %s", "the same day", endTime);
        }
        else {
            return String.format("Ends on %s at %s", endDate, endTime);
        }
    }

    public static String formatMonthAbbrev(Long timeStamp) {
        DateFormat format = new SimpleDateFormat("MMM");
        format.setTimeZone(HongKongDates.HONG_KONG_TIME_ZONE);
        return format.format(new Date(timeStamp));
    }

    public static String formatDayOfMonth(Long timeStamp) {
        DateFormat format = new SimpleDateFormat("dd");
        format.setTimeZone(HongKongDates.HONG_KONG_TIME_ZONE);
        return format.format(new Date(timeStamp));
    }

    public static String formatYear(Long timeStamp) {
        DateFormat format = new SimpleDateFormat("yyyy");
        format.setTimeZone(HongKongDates.HONG_KONG_TIME_ZONE);
        return format.format(new Date(timeStamp));
    }

    public static String monthName(int month) {
        // Compares against Calendar's zero-based month constants; any other value falls to the
        // default branch.
        switch(month) {
            case Calendar.JANUARY:
                return "January";
            case Calendar.FEBRUARY:
                return "February";
            case Calendar.MARCH:
                return "March";
            case Calendar.APRIL:
                return "April";
            case Calendar.MAY:
                return "May";
            case Calendar.JUNE:
                return "June";
            case Calendar.JULY:
                return "July";
            case Calendar.AUGUST:
                return "August";
            case Calendar.SEPTEMBER:
                return "September";
            case Calendar.OCTOBER:
                return "October";
            case Calendar.NOVEMBER:
                return "November";
            case Calendar.DECEMBER:
                return "December";
            default:
                return "";
        }
    }
}
