/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the channel's parameters by name.
 */
package com.u8.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

    private final Map<String, String> params = new HashMap<String, String>();

    public String getString(String key) {
        return params.get(key);
    }
}
