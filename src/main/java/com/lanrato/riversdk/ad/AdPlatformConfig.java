/*
 * Holds one ad platform's settings: the token and enabled flag are fixed at construction, and the
 * conversion listener can be set afterwards.
 */
package com.lanrato.riversdk.ad;

/**
 * 广告平台配置：平台token（key）、是否启用、转化数据监听
 */
public class AdPlatformConfig {

    private final String token;
    private final boolean enabled;
    /**
     * Null until it is set; AppsFlyerSdk reads it once in init, so it must be set before that
     * call.
     */
    private AdConversionListener conversionListener;

    public AdPlatformConfig(String token, boolean enabled) {
        this.token = token;
        this.enabled = enabled;
    }

    public String getToken() {
        return token;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdConversionListener getConversionListener() {
        return conversionListener;
    }

    public void setConversionListener(AdConversionListener conversionListener) {
        this.conversionListener = conversionListener;
    }
}
