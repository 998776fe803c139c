/*
 * Kinds of component that ComponentManager resolves; only purchase is defined.
 */
package com.lanrato.riversdk.component.core.model;

/**
 * 功能模块类型；路由路径为 "/<平台>/<类型>"，如 "/googleplay/purchase"
 */
public enum ComponentType {
    PURCHASE
}
