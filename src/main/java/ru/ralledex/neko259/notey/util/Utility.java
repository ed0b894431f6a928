package ru.ralledex.neko259.notey.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats dates for display in the default locale.
 */
public class Utility {

    public static String getDateString(Date date) {
        return DateFormat.getDateInstance().format(date);
    }

    /**
     * Hours and minutes only.
     */
    public static String getTimeString(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /**
     * The time alone for a date of today. Any other day gives its date, followed by the time when
     * full is true.
     */
    public static String getDateOrTimeString(Date date, boolean full) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return getTimeString(date);
        }
        String result = getDateString(date);
        if (full) {
            result += " " + getTimeString(date);
        }
        return result;
    }
}
