/*
 * Minimal contract every routed handler meets: a name plus init with a context.
 */
package com.lanrato.riversdk.component.handler;

import android.content.Context;

/**
 * 功能模块（登录、分享、支付）的处理器，由Router按路径创建
 */
public interface ComponentHandler {

    String getName();

    void init(Context context);
}
