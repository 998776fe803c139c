/*
 * Hosts web content and hands layout and every lifecycle event to an IContentView. That view is
 * built by reflection from the class name in the CONTENT_VIEW_PATH extra, or the default content
 * view when the extra is empty. It receives this Activity and a DataBundle holding all intent
 * extras, which is how the other key constants reach it. Creation and destruction notify the
 * WEBVIEW callback registered in SDKCallbackInstance.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectHelper;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

/**
 * 承载网页内容的Activity，页面布局及生命周期处理交由通过反射创建的IContentView完成
 */

public class WebViewActivity extends BaseActivity
{

    public static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Only CONTENT_VIEW_PATH is read in this class; the other keys are passed through inside the
     * DataBundle.
     */
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    public static final String URL = "URL";
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";
    public static final String WEBVIEW_PATH = "WEBVIEW_PATH";
    public static final String WEBVIEW_OPTIONS = "WEBVIEW_OPTIONS";
    private IContentView iContentView = null;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        LogHelper.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // init must run before setContentView and onCreate, which use iContentView without the
        // null check that the other lifecycle methods make.
        init();
        setContentView(iContentView);
        iContentView.onCreate(this);
        showCallback();
    }

    private void init()
    {
        Intent intent = getIntent();
        String contentViewClassPath = intent.getStringExtra(CONTENT_VIEW_PATH);
        if (StringUtils.isEmpty(contentViewClassPath)) {
            contentViewClassPath = "com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView";
        }
        LogHelper.d(TAG, "init contentViewClassPath = " + contentViewClassPath);
        // params and args must line up in order, Activity then DataBundle, for ReflectHelper to
        // match the target class.
        Class[] params = new Class[] { Activity.class, DataBundle.class };

        DataBundle bundle = new DataBundle();
        // Copies every launch extra, so the content view sees the same keys the caller put in the
        // intent.
        bundle.putBundle(getIntent().getExtras());

        Object[] args = new Object[] { this, bundle };
        iContentView = (IContentView)ReflectHelper.invokeMethod(contentViewClassPath, params, args);
    }

    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (iContentView != null) {
            iContentView.onNewIntent(intent);
        }
    }

    @Override protected void onStart()
    {
        LogHelper.d(TAG, "onStart");
        super.onStart();
        if (iContentView != null) {
            iContentView.onStart(this);
        }
    }

    @Override protected void onPause()
    {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if (iContentView != null) {
            iContentView.onPause(this);
        }
    }

    @Override protected void onStop()
    {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if (iContentView != null) {
            iContentView.onStop(this);
        }
    }

    @Override protected void onResume()
    {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (iContentView != null) {
            iContentView.onResume(this);
        }
    }

    @Override protected void onRestart()
    {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if (iContentView != null) {
            iContentView.onRestart(this);
        }
    }

    @Override protected void onDestroy()
    {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();
        // Unregisters the WEBVIEW callback before notifying it, so onViewDismiss fires at most
        // once for each registration.
        dissmissCallback();
        if (iContentView != null) {
            iContentView.onDestroy(this);
        }
    }

    @Override public void onBackPressed()
    {
        LogHelper.d(TAG, "onBackPressed");
        if (iContentView != null) {
            // When a content view exists it owns back handling entirely, and super is never
            // called, so the content view must finish the Activity itself if needed.
            iContentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogHelper.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (iContentView != null) {
            iContentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private void showCallback()
    {
        // Looks up the WEBVIEW callback without removing it, so it is still there for
        // dissmissCallback.
        SDKCallback2 callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback != null) {
            callback.onViewShow();
        }
    }

    private void dissmissCallback()
    {
        SDKCallback2 callback =
                SDKCallbackInstance.getInstance().unregister(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (callback != null) {
            callback.onViewDismiss();
        }
    }

    protected IContentView getContentView()
    {
        // Lets subclasses reach the reflected content view; it is null if init has not run.
        return iContentView;
    }
}
