/*
 * Builds an AppsFlyerSdk and a config whose conversion listener only logs what AppsFlyer reports,
 * so attribution data goes nowhere but the log.
 */
package com.lanrato.riversdk.core.adplatform;

import com.lanrato.riversdk.ad.AdConversionListener;
import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.AdSdk;
import com.lanrato.riversdk.ad.appsflyer.AppsFlyerSdk;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

/**
 * AppsFlyer 广告平台渠道，token为AppsFlyer dev key
 */
public class AppsFlyerChannel implements AdPlatformProvider {

    public static final String TAG = "AppsFlyerChannel";

    @Override
    public AdSdk createSdk() {
        return new AppsFlyerSdk();
    }

    @Override
    public AdPlatformConfig createConfig(String token, boolean isEnabled) {
        // The token and flag pass straight through to AdPlatformConfig.
        AdPlatformConfig config = new AdPlatformConfig(token, isEnabled);
        // Success callbacks log at debug and failures at warning; no state is stored, so
        // conversion and attribution data are visible only in the log.
        config.setConversionListener(new AdConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogHelper.d(TAG, "onConversionDataSuccess " + conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMsg) {
                LogHelper.w(TAG, "onConversionDataFail " + errorMsg);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                LogHelper.d(TAG, "onAppOpenAttribution " + attributionData);
            }

            @Override
            public void onAttributionFailure(String errorMsg) {
                LogHelper.w(TAG, "onAttributionFailure " + errorMsg);
            }
        });
        return config;
    }
}
