/*
 * Singleton route table. init loads the route group classes of the modules on the classpath into
 * routes, skipping any that are absent. navigation lazily creates the destination of a path,
 * initialises it if it is a ComponentHandler, and caches it. clear drops the cached instances but
 * keeps the routes, so the next navigation builds new ones. All three methods are synchronized on
 * the instance.
 */
package com.lanrato.riversdk.router;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the handler of a path ("/facebook/auth", "/googleplay/purchase", ...) in the route groups
 * of the modules that are present, and keeps one initialised instance per path.
 */
public class Router {

    private static final String TAG = "Router";

    /**
     * A group class name is this prefix plus one GROUPS entry, e.g. the prefix followed by
     * facebook$$riversdk_facebook_sdk.
     */
    private static final String GROUP_PREFIX = "com.lanrato.riversdk.router.routes.RiverRouter$$Group$$";

    private static final String[] GROUPS = {"facebook$$riversdk_facebook_sdk", "googleplay$$riversdk_googleplay_sdk"};

    private static volatile Router instance;

    private final Map<String, RouteInfo> routes = new HashMap<>();

    private final Map<String, Object> services = new HashMap<>();

    private Context context;

    public static Router getInstance() {
        if (instance == null) {
            synchronized (Router.class) {
                if (instance == null) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Only the application context is kept, so the cached handlers never hold an Activity.
        this.context = context.getApplicationContext();
        for (String group : GROUPS) {
            try {
                ((IRouteGroup) Class.forName(GROUP_PREFIX + group).newInstance()).loadInto(routes);
            } catch (Exception e) {
                // A module that is not packaged fails in Class.forName. Its paths then stay
                // unrouted, and navigation returns null for them.
                LogHelper.w(TAG, "route group " + group + " not loaded: " + e);
            }
        }
    }

    /**
     * @return the handler of path, or null when no module routes it
     */
    public synchronized Object navigation(String path) {
        Object service = services.get(path);
        RouteInfo info = routes.get(path);
        // Before init, or for an unknown path, routes has no entry, and the method returns null.
        if (service == null && info != null) {
            try {
                // newInstance needs an accessible no-argument constructor. A failure returns null
                // and caches nothing, so the next call tries again.
                service = info.getDestination().newInstance();
            } catch (Exception e) {
                LogHelper.e(TAG, "create " + path + " failed: " + e);
                return null;
            }
            if (service instanceof ComponentHandler) {
                ((ComponentHandler) service).init(context);
            }
            services.put(path, service);
        }
        return service;
    }

    public synchronized void clear() {
        services.clear();
    }
}
