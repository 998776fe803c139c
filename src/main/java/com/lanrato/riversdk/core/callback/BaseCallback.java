/*
 * Status code and a map of String keys to String values arrive in one call, with no separate
 * success or failure method.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * 返回状态码与String map的回调
 */
public interface BaseCallback {

    void onResult(int statusCode, Map<String, String> params);
}
