/*
 * Receives an ad platform's attribution results: install conversion data, app-open attribution,
 * and a failure message for each.
 */
package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * 广告平台转化（归因）数据监听
 */
public interface AdConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMsg);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMsg);
}
