/*
 * Holds the destination class that Router instantiates for a path. Instances come only from
 * create, which sets that class.
 */
package com.lanrato.riversdk.router.annotation.model;

import java.util.Map;

/**
 * 一条路由：路径对应的目标类
 */
public class RouteInfo {

    private Class<?> destination;

    public static RouteInfo create(RouteType type, Class<?> destination, String path, String group, Map<String, Integer> paramsType) {
        RouteInfo info = new RouteInfo();
        info.destination = destination;
        return info;
    }

    public Class<?> getDestination() {
        return destination;
    }
}
