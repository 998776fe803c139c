/*
 * Wraps an SDKCallback so that each result is first passed to it and then, when a readable error
 * text can be found, shown in a DynamicGuideDialog on the given activity. The text comes from the
 * ErrorMessages table. It is looked up first by the status code, then by a number in square
 * brackets inside params "msg". The wrapped callback and the activity can be swapped later through
 * the setters.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.core.constant.ErrorConfig;
import com.lanrato.riversdk.core.constant.ErrorMessages;
import com.lanrato.riversdk.core.view.DynamicGuideDialog;

import java.util.Map;

/**
 * 代理类。用于在callback的前后添加自己的逻辑。例如SDKCallbackProxy 的实现是在回调时多弹出一个errorDialog
 */
public class SDKCallbackProxy extends SDKCallback{

    public final static String TAG = "SDKCallbackProxy";

    public String getErrorMessage(int statusCode, Map<String, String> params) {

        //解析statusCode,请求msg找errorMessage

        SparseArray<String> messages = ErrorMessages.messages;

        // A direct hit on the status code wins over anything found in "msg".
        if (!TextUtils.isEmpty(messages.get(statusCode))) {
            return messages.get(statusCode);
        }

        String msg = params.get("msg");

        if (!TextUtils.isEmpty(msg)) {

            //从msg中提取[]内的错误码，找不到对应信息且大于最大错误码时使用最大错误码的信息
            if (msg.contains("[") && msg.contains("]")) {
                try {
                    // Example: the msg "pay failed [1203] retry" gives "1203". If the first "]"
                    // comes before the first "[", or the code is not numeric, an exception is
                    // caught and the method falls through to the empty result.
                    String codeStr = msg.substring(msg.indexOf("[") + 1, msg.indexOf("]"));
                    int code = Integer.parseInt(codeStr);

                    if (!TextUtils.isEmpty(messages.get(code))) {
                        return messages.get(code);
                    } else if (code > ErrorConfig.maxErrorCode) {
                        return messages.get(ErrorConfig.maxErrorCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public SDKCallbackProxy(SDKCallback callback, Activity popDialogActivity) {
        this.callback = callback;
        this.activity = popDialogActivity;
    }


    protected SDKCallback callback;

    protected Activity activity;
    @Override
    public void onResult(int statusCode, Map<String, String> params) {
        // The wrapped callback runs before the dialog is built, so it receives the result even if
        // showing the dialog fails.
        callback.onResult(statusCode, params);
        //弹出错误码dialog
        showErrorDialog(activity, statusCode, params);
    }

    /**
     * 弹出错误码提示dialog
     */
    public void showErrorDialog(Activity activity, int statusCode, Map<String, String> params) {
        String errorMessage = getErrorMessage(statusCode, params);
        // An empty text means no dialog is shown; otherwise the dialog shows the status code, the
        // raw msg and the looked-up text.
        if (!TextUtils.isEmpty(errorMessage)) {
            String msg = params.get("msg");
            String errorCode = "错误码：" + statusCode;
            new DynamicGuideDialog(activity)
                    .setText(errorCode, msg, errorMessage)
                    .show();
        }
    }

    public SDKCallback getCallback() {
        return callback;
    }

    public void setCallback(SDKCallback callback) {
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallbackAndActivity(SDKCallback callback, Activity activity) {
        setCallback(callback);
        setActivity(activity);
    }
}
