// Stand-in for the host platform's date helpers.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** Whether the day of a comes after the day of b. */
    public static boolean dayAfter(Date a, Date b) {
        return truncateDate(a).after(truncateDate(b));
    }

    public static String format(Date date, String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(date);
    }

    /** The date at the start of its day. */
    public static Date truncateDate(Date date) {
        try {
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
            return day.parse(day.format(date));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the first day is before the second (by day). */
    public static boolean dayBefore(java.util.Date a, java.util.Date b) {
        return truncateDate(a).before(truncateDate(b));
    }

    public static java.util.Date parseDate(String text) throws java.text.ParseException {
        return new java.text.SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
    }

    /** The number of whole days from a to b ("d"; calendar days, negative when b is earlier). */
    public static long dateDiff(String unit, java.util.Date a, java.util.Date b) {
        return java.time.temporal.ChronoUnit.DAYS.between(truncateDate(a).toInstant(), truncateDate(b).toInstant());
    }
}
