/*
 * One entry of predictionEvents, with all three values kept as strings: repeat is compared as text
 * with "1", and eventName names a config item rather than holding that item's value.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 远程配置 predictionEvents 的一项：eventName为布尔配置项，为true时上报reportName，repeat为"1"时可重复上报
 */
public class SingleCondition {

    private String eventName;
    private String reportName;
    private String repeat;

    public String getEventName() {
        return eventName;
    }

    public String getReportName() {
        return reportName;
    }

    public String getRepeat() {
        return repeat;
    }
}
