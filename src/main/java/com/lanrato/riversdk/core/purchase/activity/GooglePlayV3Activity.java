/*
 * Hosts a view object built by reflection from a class path given in the launching intent, and
 * forwards lifecycle calls, activity results and back presses to it. onCreate hides the title,
 * runs init after super.onCreate, then sets the view as content and calls its onCreate. If the
 * class path is missing, the activity finishes, iView stays null and every forwarding method does
 * nothing.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.util.ReflectHelper;
import com.lanrato.riversdk.core.util.WindowHelper;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.data.annotation.RiverLogger;

@RiverLogger
public class GooglePlayV3Activity extends BaseActivity {

    public static final String TAG = "GooglePlayV3Activity";
    /**
     * Stays null until init builds the view; every lifecycle forward checks it first.
     */
    private IView iView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate savedInstanceState=" + savedInstanceState);
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        init();
        // With no view, the activity is left without content; when the class path was empty, init
        // has already called finish().
        if (iView == null) {
            return;
        }
        setContentView(iView);

        WindowHelper.adaptCutout(getWindow());

        iView.onCreate(this);
    }

    /**
     * iView初始化
     */
    private void init() {
        LogHelper.d(TAG, "init");
        // ReflectHelper receives the class path, the parameter types Activity and Bundle, and this
        // activity with a copy of the extras as arguments; its result is cast to IView.
        String cp = getIntent().getStringExtra("IVIEW_CLASS_PATH");
        if (StringUtils.isNotEmpty(cp)) {
            Bundle params = new Bundle();
            // The extras cannot be null here because a non-empty extra was just read from them;
            // the copy also carries the class path entry.
            params.putAll(getIntent().getExtras());
            iView = ((IView) ReflectHelper.invokeMethod(cp, new Class<?>[]{Activity.class, Bundle.class},
                    new Object[]{this, params}));
        } else {
            LogHelper.w(TAG, "the class path is empty!");
            // finish() does not end onCreate; control returns there and stops at the null check.
            finish();
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onStart");
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();
        if (iView != null) {
            iView.onDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        if(iView != null){
            iView.onBackPressed();
        }
    }


}
