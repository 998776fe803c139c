/*
 * Holds two fixed sets of lowercase file extensions and tells whether a given extension is in
 * either set.
 */
package com.lanrato.riversdk.core.webveiew.config;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 可缓存（白名单）与不可缓存（黑名单）的资源扩展名
 */
public class CacheExtensionConfig {
    private Set<String> whitelist = new HashSet<>(Arrays.asList("html", "htm", "js", "css", "png",
            "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg", "ttf", "otf", "woff", "woff2", "eot"));
    private Set<String> blacklist = new HashSet<>(Arrays.asList("php", "jsp", "asp", "aspx", "do",
            "action", "json"));

    public boolean isInWhitelist(String ext) {
        // Null or empty input gives false. The input is lowercased first, so "PNG" matches "png".
        // An extension in neither set gets false from both checks.
        return !TextUtils.isEmpty(ext) && whitelist.contains(ext.toLowerCase());
    }

    public boolean isInBlacklist(String ext) {
        return !TextUtils.isEmpty(ext) && blacklist.contains(ext.toLowerCase());
    }
}
