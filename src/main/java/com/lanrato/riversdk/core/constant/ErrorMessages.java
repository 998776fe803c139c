/*
 * Static table from error code to a Chinese hint, filled once when the class loads.
 */
package com.lanrato.riversdk.core.constant;

import android.util.SparseArray;

/**
 * 调试模式下错误码对应的排查提示
 */
public class ErrorMessages {

    public static final SparseArray<String> messages = new SparseArray<>();

    static {
        messages.put(10001, "网络异常，请检查网络后重试");
        messages.put(10002, "未登录，请先登录");
        messages.put(10003, "Google Play 初始化失败，请检查 Google 服务");
        messages.put(10004, "查询商品失败，请检查商品ID");
        messages.put(10005, "购买失败");
        messages.put(10006, "消耗商品失败");
        // The key is read when this class initializes, so a later change to maxErrorCode does not
        // move this entry.
        messages.put(ErrorConfig.maxErrorCode, "未知错误，请查看日志");
    }
}
