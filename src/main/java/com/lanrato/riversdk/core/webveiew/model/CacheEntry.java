/*
 * One cacheable web resource. The url and the optional hash come from the constructor; the html
 * flag, filePath and fileName are set later. CacheFileReader opens the file at filePath joined
 * with fileName.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * 需要缓存的网页资源：url、期望的文件hash，以及本地保存的位置
 */
public class CacheEntry {
    private String url;
    private String hash;
    private boolean html;
    private String filePath;
    private String fileName;

    public CacheEntry(String url) {
        this.url = url;
    }

    /**
     * The single-argument constructor leaves hash null.
     */
    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "CacheEntry{url=" + url + ", hash=" + hash + ", html=" + html
                + ", filePath=" + filePath + ", fileName=" + fileName + "}";
    }
}
