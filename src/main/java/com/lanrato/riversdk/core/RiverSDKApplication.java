/*
 * Passes each application lifecycle step to a RiverSDKApplicationProxy, and lets the proxy supply
 * the base context and the Resources object this application returns.
 */
package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class RiverSDKApplication extends Application{

    private final RiverSDKApplicationProxy applicationProxy = new RiverSDKApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        // The proxy runs before super, so the context it returns becomes this application's base
        // context.
        super.attachBaseContext(applicationProxy.attachBaseContext(this, base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationProxy.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationProxy.onConfigurationChanged(this, newConfig);
    }

    @Override
    public Resources getResources() {
        // The proxy receives the framework's Resources, and its return value is what callers get.
        return applicationProxy.getResources(this, super.getResources());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        applicationProxy.onTerminate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationProxy.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationProxy.onTrimMemory(this, level);
    }
}
