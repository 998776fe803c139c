/*
 * Every platform code, even null, yields null here, so callers must handle a missing proxy.
 */
package com.lanrato.riversdk.core.platform;

import com.lanrato.riversdk.core.base.ApplicationProxy;

/**
 * 按PTCODE创建渠道的ApplicationProxy；gm99渠道没有，返回null
 */
public class ApiFactory {

    public static ApplicationProxy createApplicationProxy(String ptCode) {
        return null;
    }
}
