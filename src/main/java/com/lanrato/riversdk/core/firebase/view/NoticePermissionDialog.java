/*
 * Shows a modal dialog with a title, content text, icon, confirm button and close icon, configured
 * from a NoticePermissionParams that the nested builder fills. The constructor inflates the
 * layout, looking up resources by name, and then copies the parameters into the views. Every click
 * is tracked; the close icon and the back key dismiss the dialog and report onCancel, while the
 * confirm button dismisses it and reports onConfirm. Touches outside the dialog do nothing.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    protected Context context;
    protected TextView contentView;
    protected TextView titleView;
    protected Button confirmButton;
    protected ImageView closeButton;
    protected ImageView iconView;
    protected NoticePermissionParams params;

    public NoticePermissionDialog(Context context, NoticePermissionParams params) {
        super(context);
        // With outside touches disabled, the dialog can only be cancelled through the close icon
        // or the back key, and both of those notify the listener.
        setCanceledOnTouchOutside(false);
        this.params = params;
        this.context = context;
        // initViews must run before bindParams, because bindParams writes into the views it looks
        // up.
        initViews();
        bindParams();
    }

    /**
     * 处理点击事件，并上报点击
     */
    @Override
    public void onClick(View v) {
        // The click is tracked before the view is checked, so clicks on any view reach the
        // monitor.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // In both branches the dialog is dismissed before the listener runs.
        if (v.equals(closeButton)) {
            dismiss();
            if (params.listener != null) {
                params.listener.onCancel();
            }
        } else if (v.equals(confirmButton)) {
            dismiss();
            if (params.listener != null) {
                params.listener.onConfirm();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the dismissal, and then the listener gets the same onCancel as
        // the close icon sends.
        super.onBackPressed();
        if (params.listener != null) {
            params.listener.onCancel();
        }
    }

    protected void initViews() {
        // The layout and view ids are resolved by name at runtime, so these resource names must
        // exist in the app's resources or the lookups and casts below fail.
        View layout = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_notice_permission_dialog"), null);
        setContentView(layout);
        contentView = (TextView) layout.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        titleView = (TextView) layout.findViewById(ResourceUtils.getResourceId(context, "tv_title"));
        confirmButton = (Button) layout.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        closeButton = (ImageView) layout.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"));
        iconView = (ImageView) layout.findViewById(ResourceUtils.getResourceId(context, "iv_notice_icon"));
        // Only the close icon and the confirm button are clickable; the title, content and icon
        // have no listener.
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Each unset field keeps the layout's default: null or empty strings, contentSize -1, btnColor
     * 0 and a null icon are all skipped, so a color value of 0 cannot be applied.
     */
    protected void bindParams() {
        if (StringUtils.isNotEmpty(params.content)) {
            contentView.setText(params.content);
        }
        if (params.contentSize != -1) {
            // TextView.setTextSize(float) reads the value as scaled sp units.
            contentView.setTextSize(params.contentSize);
        }
        if (StringUtils.isNotEmpty(params.title)) {
            titleView.setText(params.title);
        }
        if (StringUtils.isNotEmpty(params.confirmText)) {
            confirmButton.setText(params.confirmText);
        }
        if (params.btnColor != 0) {
            confirmButton.setBackgroundColor(params.btnColor);
        }
        if (params.icon != null) {
            iconView.setImageDrawable(params.icon);
        }
    }

    /**
     * Plain holder whose defaults act as "unset" markers; contentSize uses -1 because 0 would be a
     * real size.
     */
    public static class NoticePermissionParams {
        public String content;
        public String title;
        public String confirmText;
        public Drawable icon;
        public int btnColor;
        public DialogCallback listener;
        public int contentSize = -1;
    }

    /**
     * One builder owns one params object, so building twice yields dialogs that share the same
     * params.
     */
    public static final class NoticePermissionDialogBuilder {

        private NoticePermissionParams params;

        public NoticePermissionDialogBuilder() {
            params = new NoticePermissionParams();
        }

        public NoticePermissionDialogBuilder setContent(String content) {
            params.content = content;
            return this;
        }

        public NoticePermissionDialogBuilder setContentSize(int size) {
            params.contentSize = size;
            return this;
        }

        public NoticePermissionDialogBuilder setComfirmText(String comfirmText) {
            params.confirmText = comfirmText;
            return this;
        }

        /**
         * Stores the drawable that bindParams sets on the icon view.
         */
        public NoticePermissionDialogBuilder setIconResId(Drawable icon) {
            params.icon = icon;
            return this;
        }

        public NoticePermissionDialogBuilder setBtnColor(int color) {
            params.btnColor = color;
            return this;
        }

        public NoticePermissionDialogBuilder setOnBtnClickListener(DialogCallback listener) {
            params.listener = listener;
            return this;
        }

        public NoticePermissionDialog build(Context context) {
            NoticePermissionDialog dialog = new NoticePermissionDialog(context, params);
            return dialog;
        }
    }
}
