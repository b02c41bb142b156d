/*
 * Wraps one timestamp parsed from a text string in a Calendar and formats it as a zero-padded
 * 24-hour time, a day-month-year string or AM/PM. Text that cannot be parsed falls back to the
 * current moment. Static helpers work apart from any instance: they compute local midnight, an
 * expiry a given number of days after it, the current time as text or milliseconds, and a rounded
 * duration built from string resources.
 */
package com.alvemex.Helpers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.alvemex.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Date implements Serializable {
    /**
     * Starts at the current time and the constructor moves it to the parsed instant, so it matches
     * date; every getter reads its fields in the device's default time zone.
     */
    private Calendar calendar = Calendar.getInstance();
    private java.util.Date date;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd KK:mm:ss");

    /**
     * A parse failure is logged and replaced by the current time, so the object is always usable
     * but then reports now instead of the input.
     */
    public Date(String date_string) {
        try {
            date = df.parse(date_string);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            date = new java.util.Date();
        }
        calendar.setTime(date);
    }

    public String getReadableTime() {
        // Reads the 0-23 hour field and pads both parts, so 7 hours and 5 minutes gives 07:05.
        return padToTwoDigits(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY))) + ":" + padToTwoDigits(Integer.toString(calendar.get(Calendar.MINUTE)));
    }

    private String padToTwoDigits(String date) {
        if (date.length() == 1)
            date = "0" + date;

        return date;
    }

    public String getReadableDate() {
        // The day is not padded and the short month name comes from the device locale,
        // capitalised, so day 5 gives "5", a space, that month name, a space and the year.
        return getDayOfMonth() + " " + getMonthName() + " " + Integer.toString(calendar.get(Calendar.YEAR));
    }

    public String getAmPm() {
        if (calendar.get(calendar.AM_PM) == 1) {
            return "PM";
        } else {
            return "AM";
        }
    }

    public Integer getYear() {
        return calendar.get(calendar.YEAR);
    }

    private String getDayName() {
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
    }

    private String getMonthName() {
        DateFormat df = new SimpleDateFormat("MMM");

        return StringUtils.capitalize(df.format(calendar.getTime()));
    }

    /**
     * Casting to long before multiplying keeps large spans exact: 30 days is 2,592,000,000 ms,
     * above the int maximum. It counts from today's local midnight, not from now, and days must be
     * non-null because it is unboxed.
     */
    public static long generateExpireDate(Integer days) {
        return getEpochTime() + ((long) days * 24 * 60 * 60 * 1000);
    }

    /**
     * Returns today's local midnight in epoch milliseconds, not the current instant.
     */
    public static long getEpochTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
    }

    public static long getCurrentTime() {
        Calendar calendar = Calendar.getInstance();

        return calendar.getTimeInMillis();
    }

    private int getDayOfMonth() {
        return calendar.get(Calendar.DATE);
    }

    /**
     * Rounds to the nearest minute by adding 0.5 before truncating, so 89 s gives 1 and 90 s gives
     * 2. Hours split off only above 60 minutes and days only above 24 hours, so exactly 60 minutes
     * stays 60 followed by the minutes label. Example: 90000 s is 1500 minutes, which is 25 hours,
     * then 1 day, 1 hour and 0 minutes. Labels are appended with no separators added.
     */
    public static String convertSecondsToString(Integer seconds, Context context) {
        Integer minutes = (int)((seconds/60.0)+0.5);
        Integer hours;

        if (minutes > 60) {
            hours = minutes / 60;
            minutes = minutes - (hours * 60);

            if (hours > 24) {
                Integer days = hours / 24;

                return String.valueOf(days) + context.getString(R.string.date_days) + String.valueOf(hours - (days * 24)) + context.getString(R.string.date_hours) + String.valueOf(minutes) + context.getString(R.string.date_minutes);
            } else {
                return String.valueOf(hours) + context.getString(R.string.date_hours) + String.valueOf(minutes) + context.getString(R.string.date_minutes);
            }
        } else {
            return String.valueOf(minutes) + context.getString(R.string.date_minutes);
        }
    }
}
