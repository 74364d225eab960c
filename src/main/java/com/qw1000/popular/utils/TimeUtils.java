package com.qw1000.popular.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the back-end takes them. EndN is the last second of the day N days ago, so the time
 * presets read (End1, EndToday] for today; none of them contains "/".
 */
public class TimeUtils {

    public static String getTimeNYR() {
        return getTimeNYR(new Date());
    }

    public static String getTimeNYR(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String getTimeNYREndToday() {
        return getTimeNYREnd(0);
    }

    public static String getTimeNYREnd1() {
        return getTimeNYREnd(1);
    }

    public static String getTimeNYREnd2() {
        return getTimeNYREnd(2);
    }

    public static String getTimeNYREnd7() {
        return getTimeNYREnd(7);
    }

    private static String getTimeNYREnd(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return getTimeNYR(calendar.getTime()) + " 23:59:59";
    }

    public static String getTimeZero() {
        return getTimeNYR() + " 00:00:00";
    }

    /**
     * A "yyyy-MM-dd" day as epoch milliseconds; 0 if it does not parse.
     */
    public static long getTime(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
