/*
 * Receives the outcome of one event report sent to an ad platform, as string maps.
 */
package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * 广告平台事件上报结果回调
 */
public interface AdCallback {

    void onEventTrackSuccess(Map<String, String> resultInfo);

    /**
     * resultInfo carries the reason under "msg".
     */
    void onEventTrackFailure(Map<String, String> resultInfo);
}
