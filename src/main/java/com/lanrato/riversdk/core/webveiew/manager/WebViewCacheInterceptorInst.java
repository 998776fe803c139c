/*
 * Process-wide holder that forwards WebView cache calls to the interceptor given to init. Before
 * init runs, or after init(null), every call falls back: request methods return null so the
 * WebView loads normally, showPreload returns false, and the rest do nothing. init may be called
 * again and simply replaces the interceptor.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * 全局的h5缓存拦截器入口；未初始化时不拦截任何请求
 */
public class WebViewCacheInterceptorInst {
    private static volatile WebViewCacheInterceptorInst instance;
    private WebViewCacheInterceptor interceptor;

    private WebViewCacheInterceptorInst() {
    }

    /**
     * Double-checked locking on a volatile field builds exactly one instance, even when the first
     * calls come at the same time.
     */
    public static WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (instance == null) {
                    instance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return instance;
    }

    public void init(WebViewCacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }

    public boolean showPreload(String url) {
        return interceptor != null && interceptor.showPreload(url);
    }

    public void closeIntercept() {
        if (interceptor != null) {
            interceptor.closeIntercept();
        }
    }

    /**
     * Without an interceptor the callback is never invoked, for neither success nor failure.
     */
    public void getStaticResourceList(ResultCallback<CacheEntryData> callback) {
        if (interceptor != null) {
            interceptor.getStaticResourceList(callback);
        }
    }
}
