/*
 * Decides, for each WebView request, whether to answer from local storage and from which source. A
 * request must first pass showIntercept. A listed HTML page is then served from its hashed cache
 * file, and any other resource from a matching bundled asset or from the URL file cache. On a miss
 * the item is queued for download and null is returned, so the WebView loads it from the network.
 * The constructor creates the cache directory, registers it with the URL file cache and, when an
 * asset directory is set, scans the assets.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.UrlFileCache;
import com.lanrato.riversdk.core.webveiew.utils.CacheFileReader;
import com.lanrato.riversdk.core.webveiew.utils.CacheLogger;
import com.lanrato.riversdk.core.webveiew.utils.CacheTimeTracker;
import com.lanrato.riversdk.core.webveiew.utils.UrlUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * h5缓存拦截器
 */
public abstract class WebViewCacheInterceptor implements WebCacheInterceptor {
    public static final String TAG = WebViewCacheInterceptor.class.getSimpleName();

    /**
     * Holds page URLs without query strings; a request counts as target HTML only when the part
     * before "?" equals an entry.
     */
    private List<String> mHtmList = new ArrayList<>();
    protected Context mContext;
    protected WebResourceFilter mWebResourceInterceptor;
    protected CacheExtensionConfig mCacheExtensionConfig;

    /**
     * 缓存路径
     */
    protected String mCachePath;

    /**
     * assets 目录
     */
    protected String mAssetsDir;

    /**
     * Once closeIntercept sets this, it stays true, since nothing here clears it, and each later
     * request goes to the network.
     */
    protected boolean mCloseIntercept;

    /**
     * Reads cachePath, the extension config, the asset directory, the filter and the context from
     * the builder; the builder's debug flag is not read here.
     */
    public WebViewCacheInterceptor(Builder builder) {
        this.mCachePath = builder.cachePath;
        this.mCacheExtensionConfig = builder.cacheExtensionConfig;
        this.mAssetsDir = builder.assetDir;
        this.mContext = builder.context;
        this.mWebResourceInterceptor = builder.webResourceInterceptor;
        // cachePath must be set on the builder, because new File(null) throws
        // NullPointerException.
        File cacheFile = new File(mCachePath);
        if (cacheFile != null && !cacheFile.exists()) {
            cacheFile.mkdirs();// （保证多级目录）
        }
        UrlFileCache.getInstance().setCacheDir(mCachePath);
        // Asset lookups are on only when an asset directory was given, and the scan runs once,
        // here.
        if (isEnableAssets()) {
            AssetCacheManager.getInstance().init(mContext).setAssetDir(mAssetsDir);
        }
    }

    private boolean isEnableAssets() {
        return mAssetsDir != null;
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Reduces the request to its URL string, so headers and method do not affect the decision.
        return interceptRequest(request.getUrl().toString());
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        long start = System.currentTimeMillis();
        if (!showIntercept(url)) {
            CacheLogger.log("no interceptRequest url=" + url);
            // 打印时间
            CacheTimeTracker.printTime("no interceptRequest:" + url);
            return null;
        }

        // 1、 加载拦截html 资源文件
        if (isTargetHtml(url)) {
            CacheLogger.log("intercept html url=" + url);
            String html = url.substring(0, url.indexOf("?"));
            String fileName = EncryptUtil.hashString(html) + ".html";
            // 1、 根据键值从SD卡获取缓存
            CacheEntry cacheEntry = new CacheEntry(html);
            cacheEntry.setFileName(fileName);
            cacheEntry.setFilePath(UrlFileCache.getInstance().getCacheDir());
            InputStream inputStream = CacheFileReader.getInputStream(cacheEntry);
            if (inputStream != null) {
                CacheLogger.log("interceptRequest by SD Cache，url=" + url);
                // Cached pages are served as UTF-8 HTML.
                WebResourceResponse webResourceResponse = new WebResourceResponse("text/html", "utf-8", inputStream);
                CacheTimeTracker.printCost("加载html缓存花费：", start);// 打印时间
                return webResourceResponse;
            }
            // 2、 缓存不存在，加入下载队列
            CacheLogger.log("interceptRequest by net，url=" + url);
            // The page is queued under the same hashed name read above, and null lets this request
            // go to the network.
            downloadHtml(html);
            return null;
        }
        // 2、拦截静态资源文件

        String mimeType = UrlUtils.getMimeType(url);
        // 过滤assets
        if (isEnableAssets()) {
            // Assets are checked before the file cache, so a bundled copy wins over a downloaded
            // one.
            InputStream inputStream = AssetCacheManager.getInstance().openMatchingAsset(url);
            if (inputStream != null) {
                CacheLogger.log("interceptRequest by Assets，url=" + url);
                // An empty encoding string is passed for static resources; the MIME type comes
                // from UrlUtils for this URL.
                return new WebResourceResponse(mimeType, "", inputStream);
            }
        }
        // 过滤SD卡缓存
        CacheEntry cacheEntry = ResourceCacheManager.getInstance().getResource(mContext, url);
        InputStream inputStream = CacheFileReader.getInputStream(cacheEntry);
        if (inputStream != null) {
            CacheLogger.log("interceptRequest by SD Cache，url=" + url);
            WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, "", inputStream);
            CacheTimeTracker.printCost("加载静态资源缓存花费：", start);// 打印时间
            return webResourceResponse;
        }

        // 3、缓存不存在，加入下载队列
        CacheLogger.log("interceptRequest by net，url=" + url);
        // Resources are queued under their last path segment, the same name preload uses, so a
        // later request can hit the file cache.
        downloadResource(url);
        return null;
    }

    @Override
    public boolean showIntercept(String url) {
        // 是否空URL
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // 是否非http协议
        if (!url.startsWith("http")) {
            // The "http" prefix admits both http and https; other schemes such as file or data are
            // never intercepted.
            return false;
        }
        // 是否关闭拦截
        if (mCloseIntercept) {
            return false;
        }
        // 自定义过滤器
        if (mWebResourceInterceptor != null) {
            // A custom filter can only reject a URL; it cannot bypass the extension rules.
            if (!mWebResourceInterceptor.accept(url)) {
                return false;
            }
        }
        // 对所有列表中的html做拦截
        if (isTargetHtml(url)) {
            // Listed pages are accepted before the extension checks, so their extension need not
            // be whitelisted.
            return true;
        }

        String ext = UrlUtils.getExtension(url);
        // A URL with no extension is never cached unless it is listed as HTML.
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        // 是否在黑名单中
        if (mCacheExtensionConfig.isInBlacklist(ext)) {
            // The blacklist is checked first, so an extension in both lists is rejected.
            return false;
        }

        // 是否在白名单中
        if (!mCacheExtensionConfig.isInWhitelist(ext)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean showPreload(String url) {
        // 1、过滤url
        String ext = UrlUtils.getExtension(url);

        // 2、过滤后缀名
        // 是否在白名单中
        if (!mCacheExtensionConfig.isInWhitelist(ext)) {
            // Only the whitelist applies to preloading; the empty-URL, scheme, close-flag, filter
            // and blacklist checks of showIntercept are not made here.
            return false;
        }
        return true;
    }

    @Override
    public void setHtmlList(List<String> htmList) {
        // Replaces the list rather than merging into it; the list must not be null once a URL with
        // a query string is checked.
        this.mHtmList = htmList;
    }

    @Override
    public void closeIntercept() {
        mCloseIntercept = true;
    }

    /**
     * 加入资源下载队列
     */
    private void downloadResource(String url) {
        LogHelper.i(TAG, "fallback downloadResource url=" + url);
        CacheEntry cacheEntry = new CacheEntry(url);
        String filePath = UrlFileCache.getInstance().getCacheDir();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        cacheEntry.setFilePath(filePath);
        cacheEntry.setFileName(fileName);
        PreloadManager.getInstance().enqueue(mContext, cacheEntry);
    }

    /**
     * 加入html 下载队列
     */
    private void downloadHtml(String url) {
        LogHelper.i(TAG, "fallback downloadHtml url=" + url);
        CacheEntry cacheEntry = new CacheEntry(url);
        String filePath = UrlFileCache.getInstance().getCacheDir();
        // Receives the URL already stripped of its query, so this name matches the lookup in
        // interceptRequest.
        String fileName = EncryptUtil.hashString(url) + ".html";
        cacheEntry.setHtml(true);
        cacheEntry.setFilePath(filePath);
        cacheEntry.setFileName(fileName);
        PreloadManager.getInstance().enqueue(mContext, cacheEntry);
    }

    /**
     * 是否是拦截的html
     */
    private boolean isTargetHtml(String url) {
        String htmlPath = "";
        int index = url.indexOf("?");
        if (index >= 0) {
            htmlPath = url.substring(0, index);
        }
        return !TextUtils.isEmpty(htmlPath) && mHtmList.contains(htmlPath);
    }

    public static class Builder {
        private Context context;

        /**
         * 缓存扩展名称
         */
        private CacheExtensionConfig cacheExtensionConfig;

        /**
         * assets 目录
         */
        private String assetDir;

        /**
         * 缓存路径
         */
        private String cachePath;

        /**
         * 自定义资源过滤器
         */
        private WebResourceFilter webResourceInterceptor;

        /**
         * 是否开启log打印
         */
        private boolean debug = true;

        /**
         * Starts with a default extension config, so setCacheExtensionConfig is optional;
         * cachePath has no default and must be set.
         */
        public Builder(Context context) {
            this.context = context;
            this.cacheExtensionConfig = new CacheExtensionConfig();
        }

        public Builder setCachePath(String path) {
            this.cachePath = path;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            this.cacheExtensionConfig = cacheExtensionConfig;
            return this;
        }

        public Builder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        public Builder setWebResourceInterceptor(WebResourceFilter webResourceInterceptor) {
            this.webResourceInterceptor = webResourceInterceptor;
            return this;
        }

        public Builder setDebug(boolean isDebug) {
            this.debug = isDebug;
            return this;
        }
    }
}
