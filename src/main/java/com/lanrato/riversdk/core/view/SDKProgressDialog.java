/*
 * Dialog whose only content is a ProgressBar, shown while a request runs.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.widget.ProgressBar;

/**
 * 网络请求时显示的加载框
 */
public class SDKProgressDialog extends BaseDialog {

    public SDKProgressDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        show();
    }
}
