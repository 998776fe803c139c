/*
 * Server-provided list of resources to cache: the html page urls, the CacheEntry items and a
 * version number.
 */
package com.lanrato.riversdk.core.webveiew.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端返回的静态资源列表：html页面、静态文件及其版本号
 */
public class CacheEntryData {
    /**
     * Both lists start empty and the getters return them directly, so editing a returned list
     * changes this object.
     */
    private List<String> htmls = new ArrayList<>();
    private List<CacheEntry> lists = new ArrayList<>();
    private int version;

    public List<String> getHtmls() {
        return htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }

    public int getVersion() {
        return version;
    }
}
