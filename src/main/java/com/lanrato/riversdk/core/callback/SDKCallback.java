/*
 * Redeclaring the inherited onResult as abstract makes every subclass supply its own body.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * SDK接口的结果回调，只需实现onResult
 */
public abstract class SDKCallback extends SDKCallback2 {

    @Override
    public abstract void onResult(int statusCode, Map<String, String> params);
}
