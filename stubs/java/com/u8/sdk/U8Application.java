/*
 * Part of the replacement of the U8 channel framework (com.u8.sdk), which is not served by any
 * registry: the game's Application base. It creates the channel's application hooks named by
 * <application name="..."/> in assets/plugin_config.xml and drives them.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class U8Application extends Application {

    private final List<IApplicationListener> listeners = new ArrayList<IApplicationListener>();

    @Override
    protected void attachBaseContext(Context base) {
        try (InputStream in = base.getAssets().open("plugin_config.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "application".equals(parser.getName())) {
                    listeners.add((IApplicationListener) Class.forName(parser.getAttributeValue(null, "name")).newInstance());
                }
            }
        } catch (Exception e) {
            Log.e("U8Application", "application hooks not loaded", e);
        }
        Context context = base;
        for (IApplicationListener listener : listeners) {
            context = listener.onProxyAttachBaseContext(this, context);
        }
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (IApplicationListener listener : listeners) {
            listener.onProxyCreate(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IApplicationListener listener : listeners) {
            listener.onProxyConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        for (IApplicationListener listener : listeners) {
            resources = listener.onProxyGetResources(this, resources);
        }
        return resources;
    }
}
