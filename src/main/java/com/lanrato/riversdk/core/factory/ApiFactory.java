/*
 * Maps the key "gm99" to a new GM99SDKApi on each call; any other key, null included, gives null.
 */
package com.lanrato.riversdk.core.factory;

import com.lanrato.riversdk.core.base.BaseApi;
import com.lanrato.riversdk.gm99.GM99SDKApi;

/**
 * 按gameKey创建渠道的接口实现
 */
public class ApiFactory {

    public static BaseApi createApi(String gameKey) {
        if ("gm99".equals(gameKey)) {
            return new GM99SDKApi();
        }
        return null;
    }
}
