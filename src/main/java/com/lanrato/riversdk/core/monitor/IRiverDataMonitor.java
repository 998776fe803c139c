/*
 * Public face of the data monitor. On top of the IEventHandler tracking calls, it exposes the play
 * id, the game version, network-event interceptors, and the class-name fragments whose screens
 * trackUIShow leaves out.
 */
package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;

import java.util.Set;

/**
 * 数据监控对外接口
 */
public interface IRiverDataMonitor extends IEventHandler {

    String getPlayId();

    void addTrackNetworkInterceptor(TrackNetworkInterceptor networkInterceptor);

    /**
     * Classes whose name contains one of these strings are not reported by trackUIShow.
     */
    void addIgoreUIShowList(Set<String> igoreList);

    void setGameVersion(String gameVersion);

    String getGameVersion();
}
