/*
 * Holds the DollarEvent read from that condition JSON; it exposes only a getter, so its value is
 * filled in from outside this class.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 远程配置 condition_<版本号>：{"dollarEvent":{"isWork":"1","base":"1"}}
 */
public class ConditionEvent {

    private DollarEvent dollarEvent;

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }
}
