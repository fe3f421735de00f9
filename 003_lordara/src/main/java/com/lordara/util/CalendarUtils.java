/*
 * Gives a new Calendar set to the start of today in the default time zone; callers may change it
 * freely.
 */
package com.lordara.util;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * 今天 00:00:00.000
     */
    public static Calendar currentDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
