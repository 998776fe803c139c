/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: a channel's pay plug-in, loaded by U8SDK from assets/plugin_config.xml.
 */
package com.u8.sdk;

public interface IPay {
    void pay(PayParams data);
    boolean isSupportMethod(String methodName);
}
