/*
 * Passes the caller's own data map back, adding public params into it in place when the flag set
 * at construction is true. Both overloads behave the same way and ignore eventType and eventName;
 * subclasses override them to reshape the output.
 */
package com.lanrato.riversdk.core.monitor.dataprocess;

import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;

import java.util.Map;

/**
 * 默认的DataProcessor，不修改数据内容，仅需要公共参数的加入
 */
public class DefaultDataProcessor implements IDataProcessor {
    /**
     * Fixed at construction and read by subclasses to decide whether public params are added.
     */
    protected final boolean needPublicParams;

    public DefaultDataProcessor(boolean needPublicParams) {
        this.needPublicParams = needPublicParams;
    }

    @Override
    public Map<String, Object> process(String eventType, String eventName, Map<String, Object> data) {
        // 添加公共参数
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(data);
        }
        return data;
    }

    @Override
    public Map<String, Object> process(String eventType, Map<String, Object> data) {
        // 添加公共参数
        if (needPublicParams) {
            TrackEventUtil.addPublicParams(data);
        }
        return data;
    }
}
