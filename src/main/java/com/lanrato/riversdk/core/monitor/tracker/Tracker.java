/*
 * The implementations keep no fields. isEnable reads configuration on each call, and
 * getDataProcessor returns a new processor per call in the trackers shown.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dataprocess.IDataProcessor;

/**
 * 数据分析平台：是否启用、初始化、默认的上报方式和数据处理器
 */
public interface Tracker {

    boolean isEnable();

    String getName();

    void init(Context context);

    IRiverDataAnalytics provideDefaultAnalytics();

    IDataProcessor getDataProcessor(boolean needPublicData);
}
