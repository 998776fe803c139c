/*
 * Registers three googleplay route entries into a route map passed in by the caller, binding the
 * auth path and two purchase paths to their handler classes.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayAuthHandler;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandler;
import com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteGroup;

import java.util.Map;

public class RiverRouter$$Group$$googleplay$$riversdk_googleplay_sdk implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteInfo> atlas) {
    atlas.put("/googleplay/auth", RouteInfo.create(RouteType.CUSTOM_SERVICE, GooglePlayAuthHandler.class, "/googleplay/auth", "googleplay", null));
    // purchasev9 and purchase are separate keys, so both purchase handlers stay registered side by
    // side and a caller picks one by path.
    atlas.put("/googleplay/purchasev9", RouteInfo.create(RouteType.CUSTOM_SERVICE, GooglePlayPurchaseHandlerV9.class, "/googleplay/purchasev9", "googleplay", null));
    atlas.put("/googleplay/purchase", RouteInfo.create(RouteType.CUSTOM_SERVICE, GooglePlayPurchaseHandler.class, "/googleplay/purchase", "googleplay", null));
  }
}
