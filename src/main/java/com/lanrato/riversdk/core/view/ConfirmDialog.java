/*
 * Dialog built from the r1_sdk_confirm_dialog layout, which is found by name through
 * ResourceUtils. The constructor binds the title, the message and the two buttons; the chainable
 * setters then fill them before showDialog. A button's listener is the caller's only hook, so a
 * listener that should close the dialog must call dismissDialog itself.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * 标题、内容加确认/取消按钮的对话框；没有设置的标题和取消按钮不显示，按钮点击只回调监听器
 */
public class ConfirmDialog extends BaseDialog {
    private TextView titleText;
    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;

    public ConfirmDialog(Activity activity) {
        super(activity);
        // The layout and the view ids are resolved by name at run time, so the layout resource
        // must keep exactly these names.
        View layout = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_confirm_dialog"), null);
        setContentView(layout);
        titleText = layout.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        messageText = layout.findViewById(ResourceUtils.getResourceId(activity, "tv_message"));
        cancelButton = layout.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));
        confirmButton = layout.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
    }

    public ConfirmDialog setTitle(String title) {
        titleText.setText(title);
        // Setting a title is the only way to show it; even null or empty text makes the view
        // visible.
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Changes only the text; the message view's visibility stays as the layout sets it.
     */
    public ConfirmDialog setMessage(String message) {
        messageText.setText(message);
        return this;
    }

    public ConfirmDialog setCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
        // Unlike the cancel button, the confirm button's visibility is never changed here, so it
        // shows as the layout defines it.
        return this;
    }

    /**
     * One flag controls both the back key and outside taps, so the two cannot be set apart here.
     */
    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        // The isShowing check makes repeated calls harmless.
        if (isShowing()) {
            dismiss();
        }
    }
}
