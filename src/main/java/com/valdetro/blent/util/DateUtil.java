package com.valdetro.blent.util;

import java.util.Calendar;

public class DateUtil {

    /**
     * Local midnight (00:00:00.000 in the device time zone) of the day holding the given instant,
     * in milliseconds.
     */
    public static long startOfDayFromLongDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
