/*
 * Supplies an AdjustSdk and a plain AdPlatformConfig with the token and enabled flag; unlike the
 * AppsFlyer channel, no listener is attached.
 */
package com.lanrato.riversdk.core.adplatform;

import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.AdSdk;
import com.lanrato.riversdk.ad.adjust.AdjustSdk;

/**
 * Adjust 广告平台渠道，token为Adjust app token
 */
public class AdjustChannel implements AdPlatformProvider {

    @Override
    public AdSdk createSdk() {
        return new AdjustSdk();
    }

    @Override
    public AdPlatformConfig createConfig(String token, boolean isEnabled) {
        return new AdPlatformConfig(token, isEnabled);
    }
}
