package com.lanrato.riversdk.core.monitor.handler;

/**
 * 广告事件（custom_sdk_ad），暂无具体事件
 */
public interface ISDKAdEventHandler {
}
