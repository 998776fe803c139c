/*
 * Bridges calls from the SDK's web pages to native actions: closing the screen, opening FAQ, chat,
 * VIP chat or other URLs in a browser, Facebook sharing, survey and popup bookkeeping, and
 * analytics tracking. Navigation-style calls check that an activity is attached, then post to the
 * UI thread before handing the activity to the single Gm99JsPresenter created with this object.
 * Tracking calls parse a JSON string from the page with Gson and forward the resulting map to
 * RiverDataMonitor or WebOperationTrackManager, swallowing any parse or cast failure.
 */
package com.lanrato.riversdk.gm99.webview;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.popup.PopupManager;
import com.lanrato.riversdk.core.share.FacebookShareHandler;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.presenter.Gm99JsPresenter;

import java.util.Map;

/**
 * 提供给js调用的接口
 */
public class GM99JSMethod extends SDKJSMethod {
    public static final String TAG = GM99JSMethod.class.getSimpleName();

    /**
     * Created once per bridge instance; the browser, web view, share, close and popup-hiding
     * actions below are delegated to it.
     */
    private Gm99JsPresenter mPresenter = new Gm99JsPresenter();

    @JavascriptInterface
    public void closeWebview() {
        // Methods annotated with @JavascriptInterface run on the WebView's background bridge
        // thread, so the UI work is posted to the UI thread; with no attached activity the call is
        // dropped silently.
        if (getActivity() == null || mPresenter == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.finishActivity(getActivity());
            }
        });
    }

    @JavascriptInterface
    public void openFaqInBrowser() {
        if (getActivity() == null || mPresenter == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.openFaqInBrowser(getActivity());
            }
        });
    }

    @JavascriptInterface
    public void openChatInBrowser(final String url, final String customBrowser) {
        if (getActivity() == null || mPresenter == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // url and customBrowser are passed through unchecked, so the presenter decides
                // what an empty or null value means.
                mPresenter.openChatInBrowser(getActivity(), url, customBrowser);
            }
        });
    }

    @JavascriptInterface
    public void openVIPChatInBrowser(final String url, final String customBrowser) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.openVIPChatInBrowser(getActivity(), url, customBrowser);
            }
        });
    }

    @JavascriptInterface
    public void openBrowserWithURL(final String url) {
        if (getActivity() == null || mPresenter == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.openBrowserWithURL(getActivity(), url);
            }
        });
    }

    public void openWebView(final String url) {
        LogHelper.i(TAG, "openWebView=" + url);
        if (getActivity() == null || mPresenter == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.openWebView(getActivity(), url);
            }
        });
    }

    public void fbShare(String params) {
        LogHelper.i(TAG, "fbShare params = " + params);
        // The listener relays the share outcome back into the page through the inherited
        // invokeJSMethod, with data and params as the presenter reports them.
        mPresenter.fbShare(getActivity(), params, new FacebookShareHandler.OnFinishedListener() {
            @Override
            public void onFinished(String data, String params) {
                invokeJSMethod(data, params);
            }
        });
    }

    public void trackLoadTime(String trackData) {
        LogHelper.i(TAG, "trackLoadTime params = " + trackData);
        try {
            // Gson turns a JSON object into a Map whose numbers become Double values; a malformed
            // string throws and lands in the catch below.
            Map map = GsonUtils.getInstance().fromJson(trackData, Map.class);
            // When the page omits url or sends null, the held WebView's current URL is filled in,
            // so {"time":120} is recorded as {time=120.0, url=<current page>}.
            if (map.get("url") == null) {
                map.put("url", mWebViewWF.get().getUrl());
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pushOpStack(String text) {
        LogHelper.i(TAG, "pushOpStack=" + text);
        WebOperationTrackManager.getInstance().addOperation(text);
    }

    public void changeStoreStatus(String reason) {
        LogHelper.i(TAG, "changeStoreStatus=" + reason);
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(reason);
    }

    public void trackEvent(String data) {
        LogHelper.i(TAG, "trackEvent params = " + data);

        try {
            // Expected shape is {"eventName":"pay","eventKey":"click","eventValue":{"k":"v"}},
            // giving trackEvent("pay", "click", {k=v}); missing keys pass null, and a non-string
            // name or non-object value throws ClassCastException, which is caught below.
            Map map = GsonUtils.getInstance().fromJson(data, Map.class);
            String eventName = (String) map.get("eventName");
            String actionName = (String) map.get("eventKey");
            Map param = (Map) map.get("eventValue");
            RiverDataMonitor.getInstance().trackEvent(eventName, actionName, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void notifyFinishSurvey(String tip) {
        LogHelper.i(TAG, "notifyFinishSurvey params=" + tip);
        // The tip text is only logged; finishing a survey just records another showing of the
        // popup for this activity.
        PopupManager.getInstance().recordShowTimes(getActivity());
    }


    public void hideWindowWithinDays(String days) {
        LogHelper.i(TAG, "hideWindowWithinDays params = " + days);
        // days arrives as the raw string from the page and is not parsed here.
        mPresenter.hideWindowWithinDays(getActivity(), days);
    }


}
