/*
 * Hosts a login IView built from the class path in the IVIEW_CLASS_PATH extra, and forwards each
 * lifecycle step, activity results and the back key to it. onCreate resolves the view. If the
 * extra is empty or no view comes back, the activity finishes at once and iView stays null, which
 * is why every callback checks for null before forwarding.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.util.ReflectHelper;
import com.lanrato.riversdk.core.view.IView;

/**
 * 登录页：承载 IVIEW_CLASS_PATH 指定的登录 IView，并转发生命周期
 */
public class SDKLoginActivity extends BaseActivity {

    public static final String TAG = "SDKLoginActivity";
    private IView iView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, because Android throws if a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String cp = getIntent().getStringExtra("IVIEW_CLASS_PATH");
        if (StringUtils.isEmpty(cp)) {
            LogHelper.w(TAG, "the class path is empty!");
            finish();
            return;
        }
        Bundle params = new Bundle();
        // All launch extras are copied into a new Bundle for the view; getExtras cannot be null
        // here, since the class path was just read from it.
        params.putAll(getIntent().getExtras());
        // The class path, the argument types Activity and Bundle, and the values this and params
        // go to ReflectHelper; the result is cast to IView, so a result of another type throws
        // ClassCastException.
        iView = (IView) ReflectHelper.invokeMethod(cp, new Class<?>[]{Activity.class, Bundle.class}, new Object[]{this, params});
        if (iView == null) {
            finish();
            return;
        }
        // The IView itself becomes the content view, and it is told onCreate only after it has
        // been attached.
        setContentView(iView);
        iView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        // As in the other callbacks, super runs first, so the view sees each step after the
        // activity has handled it.
        super.onDestroy();
        if (iView != null) {
            iView.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * 返回键交给登录 IView 处理
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key does not finish the activity unless
        // the IView does so itself.
        if (iView != null) {
            iView.onBackPressed();
        }
    }
}
