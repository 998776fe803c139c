/*
 * Router creates each implementation by class name with its no-argument constructor and calls
 * loadInto once per init.
 */
package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

import java.util.Map;

/**
 * 一个模块的一组路由，把路径与RouteInfo放入atlas
 */
public interface IRouteGroup {

    void loadInto(Map<String, RouteInfo> atlas);
}
