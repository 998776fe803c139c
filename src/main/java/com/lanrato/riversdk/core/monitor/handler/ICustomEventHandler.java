package com.lanrato.riversdk.core.monitor.handler;

/**
 * Combines the base and extra tracking contracts with a chainable switch for public parameters.
 */
public interface ICustomEventHandler extends IBaseEventHandler, IExtraEventHandler {

    /**
     * 是否需要获取公共参数，默认为true
     */
    ICustomEventHandler needPublicData(boolean needPublicData);
}
