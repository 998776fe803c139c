package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * 网络耗时打点过滤器
 */
public interface TrackNetworkInterceptor {

    /**
     * @return true to drop the network event of this url
     */
    boolean intercept(String url);
}
