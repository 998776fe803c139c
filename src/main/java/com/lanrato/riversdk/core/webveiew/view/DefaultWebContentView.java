/*
 * Builds the default web page screen. It inflates a layout holding a content frame and a progress
 * bar, then creates the web view from a class named in the data bundle or as a default one. The
 * web view is styled, given the JavaScript bridge and added to the frame. Unless the options hide
 * the toolbar, an extension view is then created by reflection and stacked over the web view in
 * the same frame. Back presses walk the page history before closing the activity.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectHelper;
import com.lanrato.riversdk.core.util.WindowHelper;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

/**
 *
 * 默认的webview容器view
 *
 */

public class DefaultWebContentView extends IContentView {
    protected ProgressBar progressBar;
    protected FrameLayout contentView;

    /**
     * Order matters here. initView must run first so progressBar and contentView exist before the
     * web view is built with the bar and added to the frame. The extension view comes last because
     * it is handed the finished web view. options is already set by the superclass constructor.
     */
    public DefaultWebContentView(Activity activity, DataBundle dataBundle) {
        super(activity, dataBundle);
        initView();
        createSDKWebView();
        if (!options.isHideToolbar()) {
            initExtendView();
        }
    }

    private void initView() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "r1_plat_core_view_webview_activity"), this);
        contentView = (FrameLayout) findViewById(ResourceUtils.getResourceId(getContext(), "fl_content"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
    }

    @Override
    public void createSDKWebView() {
        // A class path in the bundle lets a caller supply its own SDKWebView, built from the
        // activity and the progress bar. An empty path or a null result falls through to the
        // default SDKWebView below. A returned object of another type fails the cast.
        String sdkWebViewPath = dataBundle.getStringData("WEBVIEW_PATH");
        if (StringUtils.isNotEmpty(sdkWebViewPath)) {
            Object objWebView = ReflectHelper.invokeMethod(sdkWebViewPath, new Class[]{Activity.class, ProgressBar.class}, new Object[]{getActivity(), progressBar});
            if (objWebView != null) {
                sdkWebView = (SDKWebView) objWebView;
            }
        }

        if (sdkWebView == null) {
            sdkWebView = new SDKWebView(getActivity(), progressBar);
        }
        // Registering this view as the scroll callback lets scrolling in the page show or hide the
        // extension view.
        sdkWebView.setWebviewScroolCallback(this);
        // Transparent mode clears the background on the web view, its container and this view, so
        // the activity behind shows through. Otherwise cutout padding is applied to this view
        // instead.
        if (options.isTransparent()) {
            sdkWebView.setBackgroundColor(Color.TRANSPARENT);
            findViewById(ResourceUtils.getResourceId(getContext(), "webview_container")).setBackgroundColor(Color.TRANSPARENT);
            this.setBackgroundColor(Color.TRANSPARENT);
        } else {
            WindowHelper.applyCutoutPadding(mActivity, this);
        }

        // This must run after the web view exists, because initJSData returns early while
        // sdkWebView is null.
        initJSData();

        if (contentView != null) {
            contentView.addView(sdkWebView);
        }
    }

    protected void initExtendView() {
        if (dataBundle != null) {
            String path = dataBundle.getStringData("EXTEND_VIEW_PATH");
            createExtendView(path);
            // The extension view is only linked to the web view when both were created. An empty
            // EXTEND_VIEW_PATH leaves extendView null.
            if (sdkWebView != null && extendView != null) {
                sdkWebView.setExtendView(extendView);
            }
        }
    }

    protected void createExtendView(String extendViewPath) {
        if (StringUtils.isNotEmpty(extendViewPath)) {
            Object objExtendView = ReflectHelper.invokeMethod(extendViewPath, new Class[]{Activity.class, SDKWebView.class}, new Object[]{getActivity(), sdkWebView});
            if (objExtendView != null) {
                extendView = (IExtendView) objExtendView;
                if (contentView != null) {
                    // It is added after the web view, so the FrameLayout draws it on top of the
                    // page.
                    contentView.addView(extendView);
                }
            }
        }
    }

    @Override
    public void addChild(View view) {
        if (view != null && contentView != null) {
            contentView.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Page history is used up first. The activity closes only when it is still alive and
        // backToFinish is set; otherwise the press is ignored.
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else {
            if(ActivityUtils.isActivityAlive(getActivity())&& options.isBackToFinish()){
                getActivity().finish();
            }
        }
    }

}
