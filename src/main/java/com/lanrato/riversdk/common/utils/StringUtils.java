/*
 * Null-tolerant checks and conversions that turn objects, bundles and JSON into text, with several
 * names forwarding to the same few methods.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

/**
 * Text helpers, mostly for log lines.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        // Null and a zero-length string are both empty; whitespace is not.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static String valueOf(Object o) {
        return String.valueOf(o);
    }

    public static String toString(Object o) {
        // Like String.valueOf, null becomes the text "null"; toSafeString gives "" instead.
        return String.valueOf(o);
    }

    /** Never null: null gives "". */
    public static String toSafeString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String toStringSafe(Object o) {
        return toSafeString(o);
    }

    /** JSON of the object; a JSONObject gives its own text. */
    public static String toJson(Object o) {
        // A JSONObject returns its own JSON text rather than going through Gson.
        if (o instanceof JSONObject) {
            return o.toString();
        }
        try {
            return GsonUtils.getGson().toJson(o);
        } catch (Throwable t) {
            // Framework objects Gson cannot walk are shown with their own toString.
            return String.valueOf(o);
        }
    }

    public static String toJsonString(Object o) {
        return toJson(o);
    }

    public static String objectToString(Object o) {
        return toJson(o);
    }

    public static String toLogString(Object o) {
        return toJson(o);
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length above 1 means an entry already follows the opening brace, so the separator
            // goes before every entry but the first: keys a=1 and b=x give {a=1, b=x}.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    /** Element count of a collection, map or array; 0 for null or anything else. */
    public static int sizeOf(Object o) {
        if (o instanceof Collection) {
            return ((Collection<?>) o).size();
        } else if (o instanceof Map) {
            return ((Map<?, ?>) o).size();
        } else if (o != null && o.getClass().isArray()) {
            // Array.getLength works for primitive arrays too, e.g. an int[3] gives 3.
            return Array.getLength(o);
        }
        return 0;
    }
}
