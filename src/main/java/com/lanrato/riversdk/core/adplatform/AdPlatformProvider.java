/*
 * Contract each ad platform implements to create its SDK object and a config from a token and
 * enabled flag.
 */
package com.lanrato.riversdk.core.adplatform;

import com.lanrato.riversdk.ad.AdPlatformConfig;
import com.lanrato.riversdk.ad.AdSdk;

/**
 * 广告平台渠道，不用管业务渠道
 * 该接口分别创建广告平台SDK对象，配置对象，后续都交由统一接口管理
 */
public interface AdPlatformProvider {

    AdSdk createSdk();

    AdPlatformConfig createConfig(String token, boolean isEnabled);

}
