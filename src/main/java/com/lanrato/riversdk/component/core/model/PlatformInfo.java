/*
 * Keeps one PlatformConfig per platform in a shared EnumMap, filled with unconfigured entries at
 * class load; the public setters mark a platform configured and store one key string.
 */
package com.lanrato.riversdk.component.core.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * 各平台的配置；未初始化的平台也有一条未配置的记录
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY,
        ONESTORE,
        HUAWEI,
        FACEBOOK,
        KAKAO,
        LINE,
        TWITTER,
        NAVER,
        THIRD_PARTY
    }

    public static final Map<Platform, PlatformConfig> configs = new EnumMap<>(Platform.class);

    static {
        // Filling the map on class load means configure always finds an entry for every platform.
        init();
    }

    public static synchronized void init() {
        for (Platform platform : Platform.values()) {
            // Existing entries are kept, so calling init again never resets a configured platform.
            if (!configs.containsKey(platform)) {
                configs.put(platform, new PlatformConfig());
            }
        }
    }

    public static void initFacebook(String appId) {
        configure(Platform.FACEBOOK, appId);
    }

    public static void setGoogleApiKey(String apiKey) {
        configure(Platform.GOOGLEPLAY, apiKey);
    }

    public static void setOneStoreConfig(String appId, String apiKey) {
        configure(Platform.ONESTORE, apiKey);
    }

    public static void initNaver(String cafeId, String clientId, String clientSecret, String appName) {
        configure(Platform.NAVER, clientId);
    }

    public static void initTwitter(String consumerKey, String consumerSecret, boolean debug) {
        configure(Platform.TWITTER, consumerKey);
    }

    public static void initLine() {
        configure(Platform.LINE, null);
    }

    public static void initKakao() {
        configure(Platform.KAKAO, null);
    }

    private static synchronized void configure(Platform platform, String apiKey) {
        PlatformConfig config = configs.get(platform);
        // LINE and KAKAO pass null, so configured can be true with no key.
        config.apiKey = apiKey;
        config.configured = true;
    }

    /**
     * Its fields are set only through configure, so outside code can read them but not change
     * them.
     */
    public static class PlatformConfig {
        private String apiKey;
        private boolean configured;

        public String getApiKey() {
            return apiKey;
        }

        public boolean isConfigured() {
            return configured;
        }
    }
}
