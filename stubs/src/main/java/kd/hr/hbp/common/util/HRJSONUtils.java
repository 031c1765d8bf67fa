// Stand-in for the host platform's JSON helper: a custom parameter read as a long; values to JSON text and back
// to a typed value (a list or map of the given element types).
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    public static Long getLongValOfCustomParam(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
    }

    public static <V> Map<String, V> convertJSONObjectToMap(String text) {
        return JSON.parseObject(text, new com.alibaba.fastjson.TypeReference<Map<String, V>>() {
        });
    }

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(String text, Class<T> type, Class<?>... elementTypes) throws IOException {
        if (text == null) {
            return null;
        }
        try {
            return elementTypes.length == 0 ? JSON.parseObject(text, type)
                    : (T) JSON.parseObject(text, new ParameterizedTypeImpl(elementTypes, null, type));
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
