/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the game's access to the loaded user plug-in.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IUser;
import com.u8.sdk.U8SDK;

public class U8User {

    private static U8User instance;

    public static U8User getInstance() {
        if (instance == null) {
            instance = new U8User();
        }
        return instance;
    }

    public boolean isSupport(String method) {
        IUser plugin = U8SDK.getInstance().getUserPlugin();
        return plugin != null && plugin.isSupportMethod(method);
    }

    public void queryAntiAddiction() {
        U8SDK.getInstance().getUserPlugin().queryAntiAddiction();
    }
}
