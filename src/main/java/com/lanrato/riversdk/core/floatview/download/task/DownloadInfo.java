/*
 * Immutable pair of an icon name and its download URL; toString prints both for logging.
 */
package com.lanrato.riversdk.core.floatview.download.task;

/**
 * 需要下载的图标：名称与地址
 */
public class DownloadInfo {
    private String name;
    private String url;

    public DownloadInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{name=" + name + ", url=" + url + "}";
    }
}
