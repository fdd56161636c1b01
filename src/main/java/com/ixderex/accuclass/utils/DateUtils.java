/*
 * Formats and parses dates in the server's second-precision format. Formatting always uses GMT,
 * and parsing uses a given time zone, GMT by default. isTodayGMT compares a date with the current
 * day as seen in GMT.
 */
package com.ixderex.accuclass.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils extends com.ixderex.commons.utils.DateUtils {

    private static final String SERVER_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss";

    public static final String LEAD_DATE_FORMAT = "MMM d, yyyy, h:mm:ss a";
    public static final String TEXT_DATE_FORMAT = "EEEE, MMMM d, yyyy";

    public static String formatToServer(Date date) {
        return format(date, SERVER_FORMAT);
    }

    public static String format(Date date, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        // Output is always in GMT whatever the device zone; in a UTC+2 zone, 10:49 local time is
        // written as 08:49.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    public static Date formatFromServer(String date, TimeZone timeZone) {

        if (TextUtils.isEmpty(date)) return null;
        // Keeping only the first 19 characters drops any fraction or zone suffix, so the timeZone
        // argument alone decides how the time is read.
        if (date.length() > 19) date = date.substring(0, 19);

        /**
         * Without microseconds in portion.
         * eg: 2019-04-15T10:49:49
         */
        SimpleDateFormat formatter = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
        formatter.setTimeZone(timeZone);

        try  {
            return formatter.parse(date);
        } catch (ParseException e) {
            Log.w("DateUtils", e.getMessage());
        }

        // Unparseable input returns null, the same as empty input, so callers cannot tell the two
        // apart.
        return null;
    }

    public static Date formatFromServer(String date) {
        return formatFromServer(date, TimeZone.getTimeZone("GMT"));
    }

    public static boolean isTodayGMT(Date arg) {
        Calendar argDay = Calendar.getInstance();
        argDay.setTime(arg);
        // Setting the zone after the time keeps the same instant and recomputes year and
        // day-of-year in GMT.
        argDay.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar today = Calendar.getInstance();
        today.setTimeZone(TimeZone.getTimeZone("GMT"));

        return argDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && argDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
