/*
 * Contract for a WebView cache layer. It answers resource requests from the cache, decides per url
 * whether to intercept or preload, takes the list of html pages, can be closed, and fetches the
 * server's list of static resources.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.List;

public interface WebCacheInterceptor {

    /**
     * Returning null lets the WebView load the resource itself, as with
     * WebViewClient.shouldInterceptRequest.
     */
    WebResourceResponse interceptRequest(WebResourceRequest request);

    WebResourceResponse interceptRequest(String url);

    boolean showIntercept(String url);

    boolean showPreload(String url);

    void setHtmlList(List<String> htmList);

    void closeIntercept();

    /**
     * 获取需要缓存的静态资源列表
     */
    void getStaticResourceList(ResultCallback<CacheEntryData> callback);
}
