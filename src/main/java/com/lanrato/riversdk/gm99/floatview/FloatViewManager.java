/*
 * Process-wide singleton that decides when the floating menu button appears over the game's
 * activity, and that drives its FloatView. init reads the enable flag from the SDK data bundle and
 * loads cached menu data from LoginDao. After that, show and onResume build the view on the
 * activity's UI thread, but only for a logged-in user and only when canShow passes.
 * fetchFunctionList refreshes the menu data through the presenter. destroy removes the view and
 * clears the menu data, the role data and the initialized flag, so the next show or onResume
 * starts over from init.
 */
package com.lanrato.riversdk.gm99.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.floatview.download.DownloadManager;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;
import com.lanrato.riversdk.gm99.floatview.view.FloatView;
import com.lanrato.riversdk.gm99.login.dao.LoginDao;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatViewManager extends com.lanrato.riversdk.core.floatview.BaseFloatViewManager {
    public static final String TAG = "FloatViewManager";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile FloatViewManager INSTANCE = null;
    /**
     * True until init replaces it with the configured value; setEnabled can change it later.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Blocks showing through canShow without changing the enabled setting.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    private FloatView floatView;
    private FloatViewPresenter presenter = new FloatViewPresenter();
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Menu data from the LoginDao cache or from fetchFunctionList; while it is null, canShow is
     * false and createFloatView builds nothing.
     */
    private FunctionInfo functionInfo;

    private FloatViewManager() {
    }

    /**
     * The first unlocked check skips locking once the instance exists, and the second check inside
     * the lock stops two threads from each creating one.
     */
    public static FloatViewManager getInstance() {
        if (INSTANCE == null) {
            synchronized (FloatViewManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FloatViewManager();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        LogHelper.i(TAG, "init");
        // A missing key counts as true, so the button is allowed unless the configuration turns it
        // off.
        boolean isEnabled = SdkInformation.getInstance().getDataBundle()
                .getBoolData("RiverSDK.ShowFloatView", true);
        this.enabled.set(isEnabled);
        // Null when nothing is cached, which keeps the button hidden until fetchFunctionList
        // supplies data.
        functionInfo = LoginDao.getInstance().getFloatViewFunInfo(context.getApplicationContext());

        initialized.set(true);
    }

    @Override
    public void show(final Activity activity) {
        LogHelper.i(TAG, "show");
        if (UserInformation.getInstance().isLoggedIn()) {
            // A first call made before init only initialises and returns, so the button appears on
            // a later show or onResume call.
            if (!isInitialized()) {
                initialized.set(true);
                init(activity.getApplicationContext());
                return;
            }
            showFloatView(activity, true);
        }
    }

    private void showFloatView(Activity activity, boolean fetchFunctionList) {
        // Evaluated on the calling thread, before any work is posted to the UI thread.
        final boolean showing = canShow();
        LogHelper.w(TAG, "showFloatView showing = " + showing);
        if (showing && ActivityUtils.isAvailable(activity)) {
            // The activity is checked again inside createFloatView because it can finish before
            // the posted runnable runs.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createFloatView(activity);
                    // floatView stays null when the activity is gone or functionInfo is missing,
                    // so this check skips showing.
                    if (floatView != null) {
                        floatView.show();
                        floatView.setShowing(true);
                    }
                }
            });
        }
    }

    private void createFloatView(Activity activity) {
        // The view is built once and then reused until destroy clears it, so the tracking event
        // fires only when a new view is created.
        if (ActivityUtils.isAvailable(activity) && floatView == null && functionInfo != null) {
            floatView = new FloatView(activity, functionInfo);
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview", "");
        }
    }

    public void fetchFunctionList(final Activity activity) {
        if (presenter != null) {
            presenter.loadFunctionList(activity.getApplicationContext(), new ResultCallback<FunctionInfo>() {
                @Override
                public void onSuccess(int statusCode, FunctionInfo data) {
                    // First data after an empty cache or after destroy: store it, then call show
                    // so the button can appear right away; otherwise the newer data just replaces
                    // the old.
                    if (functionInfo == null) {
                        functionInfo = data;
                        show(activity);
                    }
                    functionInfo = data;
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // Failures and errors only log, so any existing functionInfo is kept.
                    LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + statusCode + " msg = " + errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    LogHelper.e(TAG, "getFunctionList onError msg = " + errorMsg);
                }
            });
        }
    }

    private boolean canShow() {
        // Example: enabled, not paused, sdk_state "1" and two items gives true; sdk_state "0", or
        // a null or empty list, gives false; a null sdk_state passes the "0" check.
        return isEnabled() && !isPaused() &&
                functionInfo != null && !"0".equals(functionInfo.getSdk_state())
                && functionInfo.getFunction_lists() != null
                && functionInfo.getFunction_lists().size() != 0;
    }

    @Override
    public void hide(Activity activity) {
        LogHelper.i(TAG, "hide");
        // Does nothing before a view has been created.
        if (floatView != null && ActivityUtils.isAvailable(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatView.hide();
                    floatView.setShowing(false);
                }
            });
        }
    }

    public void downloadAndShow(final Activity activity, final boolean show) {
        // Without menu data no download starts, and the listener never fires.
        if (functionInfo != null) {
            DownloadManager.getInstance().startDownload(activity.getApplicationContext(),
                    functionInfo, new DownloadManager.DownloadFinishListener() {
                        @Override
                        public void onFinished() {
                            LogHelper.e(TAG, "download onFinished!");
                            LogHelper.e(TAG, "download mSuccessFlag=" + DownloadManager.getInstance().isAllSucceeded());
                            // Shows once the downloads finish even if some failed; isAllSucceeded
                            // is only logged.
                            if (show) {
                                show(activity);
                            }
                        }
                    });
        }
    }

    public boolean isInitialized() {
        if (initialized == null) {
            return false;
        }
        return initialized.get();
    }

    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume");
        if (UserInformation.getInstance().isLoggedIn()) {
            if (!isInitialized()) {
                initialized.set(true);
                init(activity.getApplicationContext());
                return;
            }
            // Same path as show; only the flag passed to showFloatView differs.
            showFloatView(activity, false);
        }
    }

    public void hideFloatView(Activity activity) {
        hide(activity);
    }

    @Override
    public void destroy() {
        LogHelper.i(TAG, "destroy");
        // The view is hidden before destory is called; then the state is reset so the next show
        // re-runs init.
        if (floatView != null) {
            floatView.hide();
            floatView.setShowing(false);
            floatView.destory();
        }
        // roleData belongs to the base class; clearing it makes the presenter's menu actions ask
        // the player to choose a role again.
        this.roleData = null;
        floatView = null;
        functionInfo = null;
        initialized.set(false);
    }

    /**
     * 是否允许显示悬浮按钮
     */
    public boolean isEnabled() {
        if (enabled == null) {
            return false;
        }
        return enabled.get();
    }

    /**
     * 设置是否允许显示悬浮按钮
     */
    public void setEnabled(boolean isEnabled) {
        if (enabled != null) {
            enabled.set(isEnabled);
        }
    }

    public boolean isPaused() {
        if (paused == null) {
            return false;
        }
        return this.paused.get();
    }

    public void setPaused(boolean aPaused) {
        if (paused != null) {
            paused.set(aPaused);
        }
    }
}
