/*
 * Forwards each of the four Application callbacks unchanged to one RiverSDKApplicationProxy held
 * by this listener, and returns the proxy's Context and Resources as the results. Because there is
 * only one proxy per listener, any state it keeps is shared across all four calls.
 */
package com.gm99.dzg;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.u8.sdk.IApplicationListener;

/**
 * The channel's application hook, named in assets/plugin_config.xml: U8Application passes the
 * game Application's callbacks to RiverSDKApplicationProxy through it.
 */
public class paoyou37Application implements IApplicationListener {

	private final RiverSDKApplicationProxy proxy = new RiverSDKApplicationProxy();

	@Override
	public Context onProxyAttachBaseContext(Application application, Context base) {
		// Whatever the proxy returns is passed back as the context to attach, so it may be base
		// itself or a wrapper around it.
		return proxy.attachBaseContext(application, base);
	}

	@Override
	public void onProxyCreate(Application application) {
		proxy.onCreate(application);
	}

	@Override
	public void onProxyConfigurationChanged(Application application, Configuration newConfig) {
		proxy.onConfigurationChanged(application, newConfig);
	}

	@Override
	public Resources onProxyGetResources(Application application, Resources resources) {
		return proxy.getResources(application, resources);
	}
}
