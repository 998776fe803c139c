/*
 * Both settings stay strings as they appear in the JSON, so callers compare isWork with "1" and
 * must parse base into a number themselves.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 一元事件：isWork为"1"时开启，base为每次上报对应的美元数
 */
public class DollarEvent {

    private String isWork;
    private String base;

    public String getIsWork() {
        return isWork;
    }

    public String getBase() {
        return base;
    }
}
