// Stand-in for the host platform's date helper.
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static boolean isSameDay(Date a, Date b) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        return a != null && b != null && day.format(a).equals(day.format(b));
    }

    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
