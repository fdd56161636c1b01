package com.ixderex.commons.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * The same day at 00:00:00.000, in the device's time zone.
     */
    public static Date removeTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Adds amount (negative to subtract) of a Calendar field, e.g. Calendar.HOUR.
     */
    public static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * True when date lies within start and end, both included.
     */
    public static boolean isBetween(Date date, Date start, Date end) {
        return !date.before(start) && !date.after(end);
    }

    /**
     * Relative text such as "5 minutes ago" or "in 2 days".
     */
    public static CharSequence fromNow(Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Milliseconds from the first date to the second; negative when the second is earlier.
     */
    public static long diff(Date from, Date to) {
        return to.getTime() - from.getTime();
    }
}
