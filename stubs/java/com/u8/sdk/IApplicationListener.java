/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: a channel's application hooks, named in assets/plugin_config.xml and driven by
 * U8Application.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public interface IApplicationListener {
    Context onProxyAttachBaseContext(Application application, Context base);
    void onProxyCreate(Application application);
    void onProxyConfigurationChanged(Application application, Configuration newConfig);
    Resources onProxyGetResources(Application application, Resources resources);
}
