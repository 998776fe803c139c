/*
 * Pretty-prints JSON text for logs and flattens a JSONObject's top level into a string map.
 */
package com.lanrato.riversdk.common.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormatter {

    /** Indented JSON for logs; text that is not JSON comes back unchanged. */
    public static String format(String json) {
        if (json == null) {
            return null;
        }
        try {
            String trimmed = json.trim();
            // Only text that starts with { or [ after trimming is parsed; anything else, or a
            // parse failure, falls through to return the original untrimmed string.
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            // not JSON
        }
        return json;
    }

    /** Top-level entries as text. */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives the value's text, so a nested object comes back as its JSON,
                // e.g. {"b":{"c":2}} maps b to {"c":2}; a null json gives an empty map.
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
