/*
 * Registers two facebook route entries into a route map passed in by the caller. Each entry is
 * keyed by its path and names the handler class that serves that path.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler;
import com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteGroup;

import java.util.Map;

public class RiverRouter$$Group$$facebook$$riversdk_facebook_sdk implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteInfo> atlas) {
    // Each key repeats the path given to RouteInfo.create. Putting a key that is already present
    // replaces the earlier entry.
    atlas.put("/facebook/auth", RouteInfo.create(RouteType.CUSTOM_SERVICE, FacebookAuthHandler.class, "/facebook/auth", "facebook", null));
    atlas.put("/facebook/social", RouteInfo.create(RouteType.CUSTOM_SERVICE, FacebookSocialHandler.class, "/facebook/social", "facebook", null));
  }
}
