/*
 * Shows a short text message as a toast with a custom layout, placed at the top centre of the
 * screen. The layout and its text view are found by resource name when the toast is built, and
 * showMessage later sets the text and shows it only while the hosting activity is still valid.
 */
package com.lanrato.riversdk.core.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

public class MessageToast extends Toast {

    private View view;
    private TextView messageView;

    private Context context;

    /**
     * The context must be an Activity, because showMessage casts it to Activity before the
     * validity check.
     */
    public MessageToast(Context context, String layoutId, String textViewId) {
        super(context);

        this.context = context;

        initView(layoutId, textViewId);
    }

    private void initView(String layoutId, String textViewId) {
        view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, layoutId), null);
        messageView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, textViewId));
        // Fixes the message box at 500 pixels wide whatever the text length.
        messageView.setWidth(500);

        setView(view);
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void showMessage(String message) {
        // Null or empty messages are ignored, so no blank toast appears.
        if (StringUtils.isEmpty(message)) {
            return;
        }

        // 仅在Activity仍有效时显示
        if (messageView != null && ActivityUtils.isActivityValid((Activity) context)) {
            messageView.setText(message);

            super.show();
        }
    }

}
