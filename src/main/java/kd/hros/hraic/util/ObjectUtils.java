/*
 * Null-safe emptiness checks and value conversions for values read from records, maps and service
 * answers.
 */
package kd.hros.hraic.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    /**
     * null, an empty string, collection, map or array
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 转字符串，null 为 ""
     */
    public static String getStringValOfObject(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 转 long，null 或空串为 0
     */
    public static long getLongValOfObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        String text = getStringValOfObject(obj).trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }

    /**
     * 转 int，null 或空串为 0
     */
    public static int getIntValOfObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        String text = getStringValOfObject(obj).trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * 转 boolean：Boolean 本身，或字符串 "true"/"1"；null 为 false
     */
    public static boolean getBooleanValOfObject(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        String text = getStringValOfObject(obj).trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
