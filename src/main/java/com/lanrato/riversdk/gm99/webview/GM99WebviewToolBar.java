/*
 * Provides a top-anchored toolbar for the SDK web view with back, forward, reload and close
 * buttons, inflated from a layout looked up by name. The view itself is the click listener for all
 * four buttons: each click is first reported to RiverDataMonitor and then mapped to the matching
 * SDKWebView navigation call. Repeated forward taps also start a log upload through LogStrategy,
 * guarded by a flag against starting a second one while one is pending. Visibility follows the
 * inherited isNeverShow flag, which the web view client sets for bbs pages.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.log.LogStrategy;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.TaskHandlerListener;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

public class GM99WebviewToolBar extends IExtendView {
    public static final String TAG = "WebviewToolBar";

    private ImageView mIvGoback;
    private ImageView mIvGofoward;
    private ImageView mIvReload;
    private ImageView mIvClose;

    /**
     * Counts forward taps toward the log upload and returns to 0 on the fifth. Taps on other
     * buttons do not reset it, so the taps need not be consecutive.
     */
    private int clickLogoTime = 0;
    /**
     * True from the start of an upload until its onStop, onError or onFinished callback; while
     * true, further upload requests are refused.
     */
    private boolean uploadFlag = false;

    public GM99WebviewToolBar(Activity activity, SDKWebView webView) {
        super(activity, webView);
        init(activity);

        // Full width and content height, pinned to the top when hosted in a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
    }

    private void init(Activity activity) {
        // Layout and view ids are resolved by name at runtime through ResourceUtils, so renaming
        // those resources requires changing these strings too.
        View rootView = View.inflate(activity,
                ResourceUtils.getLayoutId(activity, "a1_sdk_webview_tool_bar"),
                null);

        mIvGoback = rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_goback"));
        mIvGofoward = rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_gofoward"));
        mIvReload = rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_reload"));
        mIvClose = rootView.findViewById(ResourceUtils.getResourceId(activity, "iv_close"));

        mIvGoback.setOnClickListener(this);
        mIvGofoward.setOnClickListener(this);
        mIvReload.setOnClickListener(this);
        mIvClose.setOnClickListener(this);

        addView(rootView);
    }

    @Override
    public void onClick(View view) {
        // The click is reported before the web view null check, so it is tracked even when no web
        // view is attached.
        RiverDataMonitor.getInstance().trackViewClick(this, view);

        if (mSDKWebview != null) {
            if (view.equals(mIvGoback)) {
                LogHelper.w(TAG, "onClick goBackPage");
                mSDKWebview.goBackPage();
            } else if (view.equals(mIvGofoward)) {
                LogHelper.w(TAG, "onClick goForwardPage");
                mSDKWebview.goForwardPage();
                // tapping forward five times uploads the local log
                clickLogoTime++;
                // Example: the fifth forward tap calls salavageLog and restarts the count even if
                // an upload is still running and the call is refused, so five more taps are needed
                // to try again.
                if (clickLogoTime == 5) {
                    salavageLog();
                    clickLogoTime = 0;
                }
            } else if (view.equals(mIvReload)) {
                LogHelper.w(TAG, "onClick reloadPage");
                mSDKWebview.reloadPage();
            } else if (view.equals(mIvClose)) {
                LogHelper.w(TAG, "onClick closePage");
                mSDKWebview.closePage();
            }

        } else {
            LogHelper.w(TAG, "onClick webview is null!");
        }
    }

    /**
     * Lifecycle callbacks required by IExtendView; the toolbar keeps no lifecycle state, so they
     * are empty.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void show() {
        // A never-show toolbar is actively hidden rather than left as it is, so a show() request
        // on a bbs page still ends with it GONE.
        if (isNeverShow) {
            hide();
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        // GONE removes the toolbar from layout, so the page content can take its space.
        setVisibility(View.GONE);
    }


    private void salavageLog() {
        // A second trigger while an upload is pending only logs and returns.
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!");
            return;
        }
        uploadFlag = true;
        LogStrategy.startUpload(new TaskHandlerListener() {
            @Override
            public void onReady(DownloadTask task) {
                Log.e(TAG, "salvageLog onReady task=" + task.getName());
            }

            @Override
            public void onStart(DownloadTask task) {
                Log.e(TAG, "salvageLog onStart task=" + task.getName());
            }

            @Override
            public void onStop(DownloadTask task) {
                // Stopping, failing and finishing all clear the flag so a later fifth tap can
                // start a new upload; onReady, onStart and onProgress leave it set.
                uploadFlag = false;
                Log.e(TAG, "salvageLog onStop task=" + task.getName());
            }

            @Override
            public void onError(int errCode, DownloadTask task, Exception e) {
                uploadFlag = false;
                Log.e(TAG, "salvageLog onError code=" + errCode);
                Log.e(TAG, "salvageLog onError task=" + task.getName());
                Log.e(TAG, "salvageLog onError Exception=" + e.toString());
            }

            @Override
            public void onProgress(long completedSize, long totalSize) {
                Log.e(TAG, "salvageLog onProgress completedSize=" + completedSize + " totalSize=" + totalSize);
            }

            @Override
            public void onFinished(DownloadTask task) {
                Log.e(TAG, "salvageLog onFinished task=" + task.getName());
                uploadFlag = false;
                LogStrategy.debugLog(task.getFilePath());
                task.getHandler().cancel();
            }
        });
    }

}
