/*
 * Each overload takes an event's type and data, optionally its name, and returns the map to report
 * for one channel.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import java.util.Map;

/**
 * 预处理数据（事件前）有些数据需要经过处理才能进行事件上报，每个渠道对于数据的要求不一样，需要预处理
 */
public interface IDataProcessor {
    Map<String,Object> process(String eventType, String eventName, Map<String,Object> data);

    Map<String,Object> process(String eventType, Map<String,Object> data );
}
