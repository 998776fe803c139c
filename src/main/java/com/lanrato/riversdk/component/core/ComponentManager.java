/*
 * Caches a ComponentHandler per platform, resolving it lazily through the Router the first time a
 * Checker asks about that platform.
 */
package com.lanrato.riversdk.component.core;

import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.router.Router;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the handler of each platform for one kind of component, found through the Router.
 */
public class ComponentManager {

    protected final Map<PlatformInfo.Platform, ComponentHandler> handlers = new HashMap<>();

    /**
     * The checker looks the platform's handler up at "/<platform>/<type>" and tells whether its
     * module is present.
     */
    protected Checker getChecker(final ComponentType type) {
        return new Checker() {
            @Override
            public boolean checked(PlatformInfo.Platform platform) {
                if (handlers.get(platform) == null) {
                    // Locale.US keeps lowercasing stable, e.g. GOOGLEPLAY with PURCHASE gives
                    // /googleplay/purchase even on a Turkish-locale device.
                    Object handler = Router.getInstance().navigation("/" + platform.name().toLowerCase(Locale.US)
                            + "/" + type.name().toLowerCase(Locale.US));
                    // Only found handlers are cached, so a platform with no route is looked up
                    // again on every check; a result that is not a ComponentHandler throws
                    // ClassCastException.
                    if (handler != null) {
                        handlers.put(platform, (ComponentHandler) handler);
                    }
                }
                return handlers.get(platform) != null;
            }
        };
    }

    public interface Checker {
        boolean checked(PlatformInfo.Platform platform);
    }
}
