/*
 * Gson is thread-safe, so both getters hand every caller the same static instance.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}
