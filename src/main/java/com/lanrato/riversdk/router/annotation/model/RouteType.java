/*
 * The single route kind, passed to RouteInfo.create.
 */
package com.lanrato.riversdk.router.annotation.model;

public enum RouteType {
    CUSTOM_SERVICE
}
