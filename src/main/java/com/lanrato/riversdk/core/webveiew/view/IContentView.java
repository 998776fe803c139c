/*
 * Base for views that host an SDKWebView inside an activity. It holds the web view, an optional
 * extension view, a JavaScript bridge object, the options and an optional lifecycle presenter, all
 * configured from a DataBundle. The constructor creates the presenter by class name and reads the
 * options. Subclasses then build the web view and call initJSData. Activity lifecycle calls are
 * forwarded first to the presenter and then, where relevant, to the web view, and onCreate starts
 * loading the bundle's URL. Scroll callbacks from the web view show or hide the extension view.
 */
package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ClassLoaderUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.ActivityLifecycleListener;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectHelper;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;

/**
 *
 * 显示webview容器view
 *
 */

public abstract class IContentView extends IView implements SDKWebView.ScrollCallback {

    public static final String TAG = "IContentView";
    protected SDKWebView sdkWebView;
    protected IExtendView extendView;
    protected SDKJSMethod sdkJSMethod;
    protected DataBundle dataBundle;
    /**
     * This is never null once the constructor finishes. A bundle without WEBVIEW_OPTIONS gets a
     * default WebviewOptions.
     */
    protected WebviewOptions options;
    /**
     * It is created from a class name in the bundle and stays null when the name is empty or no
     * instance comes back. Every forward below checks it for null.
     */
    protected ActivityLifecycleListener activityPresenter;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.dataBundle = dataBundle;
        // The presenter is created before options are read. createActivityPresenter returns at
        // once on a null bundle.
        createActivityPresenter();
        options = (WebviewOptions) dataBundle.getParcelableData("WEBVIEW_OPTIONS");
        if (options == null) {
            options = new WebviewOptions();
        }
    }

    protected void createActivityPresenter() {
        if (dataBundle == null) {
            return;
        }
        String activityPresenterPath = dataBundle.getStringData("ACTIVITY_PRESENTER_CLASS_PATH");
        if (StringUtils.isNotEmpty(activityPresenterPath)) {
            // ClassLoaderUtils builds the instance from the class name. The cast fails if the
            // object is not an ActivityLifecycleListener.
            Object objPresenter = ClassLoaderUtils.newInstance(activityPresenterPath);
            if (objPresenter != null) {
                activityPresenter = (ActivityLifecycleListener) objPresenter;
            }
        }
    }

    /**
     * Subclasses build the web view here and assign sdkWebView; initJSData depends on that field
     * being set.
     */
    public abstract void createSDKWebView();

    public abstract void addChild(View view);

    protected void initJSData() {
        if (sdkWebView == null || dataBundle == null) {
            return;
        }
        String jsCLassPath = dataBundle.getStringData("JS_METHOD_CLASS_PATH");
        String jsName = dataBundle.getStringData("INJECT_OBJECT_NAME");
        // Either value being non-empty enables the bridge. The object is the static value
        // ReflectHelper resolves for the class path. It is given the activity and the web view,
        // then registered under jsName so page scripts reach it by that name.
        if (StringUtils.isNotEmpty(jsCLassPath) || StringUtils.isNotEmpty(jsName)) {
            Object objJSMethod = ReflectHelper.getStaticValue(jsCLassPath);
            if (objJSMethod != null) {
                sdkJSMethod = (SDKJSMethod) objJSMethod;
                sdkJSMethod.setActivity(getActivity());
                sdkJSMethod.setWebView(sdkWebView);
                sdkWebView.addJavascriptInterface(sdkJSMethod, jsName);
            }
        }
    }

    public void loadUrl(String url) {
        LogHelper.i(TAG, "loadUrl url = " + url);
        // An empty URL means there is nothing to show. onDestroy releases the presenter and the
        // web view, and the activity finishes. Because sdkWebView is then null, any later load is
        // skipped.
        if (StringUtils.isEmpty(url)) {
            this.onDestroy(getActivity());
            getActivity().finish();
        } else {
            if (sdkWebView != null) {
                sdkWebView.load(url);
            }
        }
    }

    public SDKWebView getSdkWebView() {
        return sdkWebView;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    public SDKJSMethod getSdkJSMethod() {
        return sdkJSMethod;
    }

    public ActivityLifecycleListener getActivityPresenter() {
        return activityPresenter;
    }

    @Override
    public void onCreate(Activity activity) {
        // The presenter runs before loading starts. If the bundle has no URL, loadUrl closes the
        // activity straight away.
        if (activityPresenter != null) {
            activityPresenter.onCreate(activity);
        }
        if (dataBundle != null) {
            loadUrl(dataBundle.getStringData("URL"));
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onResume(activity);
        }
        // After the presenter, the web view is resumed here and paused in onPause, in the same
        // order.
        if (sdkWebView != null) {
            sdkWebView.onResume();
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onPause(activity);
        }
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onDestroy(activity);
        }
        if (sdkWebView != null) {
            // Setting the field to null turns every later web view call in this class into a
            // no-op, including loads and back navigation.
            sdkWebView.onDestroy();
            sdkWebView = null;
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityPresenter != null) {
            // The result goes to the presenter first, then to the web view.
            activityPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (sdkWebView != null) {
            sdkWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else {
            // The activity finishes only when it is still alive and backToFinish is set; otherwise
            // a press with no page history does nothing.
            if(ActivityUtils.isActivityAlive(getActivity()) && options.isBackToFinish()){
                getActivity().finish();
            }
        }
    }

    @Override
    public void onScrollDown() {
        // onScrollDown shows the extension view and onScrollUp hides it. Both do nothing without
        // one, for example when the toolbar is hidden.
        if (extendView != null) {
            extendView.show();
        }
    }

    @Override
    public void onScrollUp() {
        if (extendView != null) {
            extendView.hide();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The local bundle shadows the field, so the stored bundle is unchanged. Unlike onCreate,
        // a new intent without a URL is ignored instead of finishing the activity.
        DataBundle dataBundle = new DataBundle();
        dataBundle.putBundle(intent.getExtras());
        if (StringUtils.isNotEmpty(dataBundle.getStringData("URL"))) {
            loadUrl(dataBundle.getStringData("URL"));
        }
    }
}
