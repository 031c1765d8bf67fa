// Stand-in for the host platform's JSON helper: a custom parameter read as a long.
package kd.hr.hbp.common.util;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    public static Long getLongValOfCustomParam(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
    }
}
