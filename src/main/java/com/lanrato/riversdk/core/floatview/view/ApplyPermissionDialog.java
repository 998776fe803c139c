/*
 * Shows a modal dialog with a message and cancel and confirm buttons, built from a Params object
 * that Builder fills. The constructor inflates the layout and finds the three text views before
 * binding Params onto them, so the text binding has views to write to. Either button dismisses the
 * dialog and then forwards the choice to the DialogCallback. Each click is first reported to
 * RiverDataMonitor.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {

    private Params params;
    private Context context;

    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * params must be non-null, because bindData and onClick read its fields without a check.
     */
    public ApplyPermissionDialog(Context context, Params params) {
        super(context);

        this.params = params;
        this.context = context;

        initViews();
        bindData();
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        // Buttons are told apart by comparing the clicked view with the stored views; clicks from
        // any other view are only tracked.
        if (v.equals(cancelButton)) {
            dismiss();
            if (params.callback != null) {
                params.callback.onCancel();
            }
        } else if (v.equals(confirmButton)) {
            dismiss();
            if (params.callback != null) {
                params.callback.onConfirm();
            }
        }
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_floatview_apply_permission_dialog"), null);

        setContentView(contentView);

        this.contentView = (TextView) contentView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        this.cancelButton = (TextView) contentView.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        this.confirmButton = (TextView) contentView.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));

        this.cancelButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);

        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    private void bindData() {
        // Empty or missing strings leave whatever text the inflated layout already supplies.
        if (StringUtils.isNotEmpty(params.content)) {
            contentView.setText(params.content);
        }

        if (StringUtils.isNotEmpty(params.cancelText)) {
            cancelButton.setText(params.cancelText);
        }

        if (StringUtils.isNotEmpty(params.confirmText)) {
            confirmButton.setText(params.confirmText);
        }
    }

    public final static class Builder {
        /**
         * build hands over this same object rather than a copy. A later setter on the Builder
         * therefore changes the callback a built dialog uses, though its texts are bound once in
         * the constructor.
         */
        private Params params = new Params();

        public Builder setContent(String content) {
            params.content = content;
            return this;
        }

        public Builder setComfirmText(String confirmText) {
            params.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        public Builder setOnBtnClickListener(DialogCallback callback) {
            params.callback = callback;
            return this;
        }

        public ApplyPermissionDialog build(Context context) {
            return new ApplyPermissionDialog(context, params);
        }
    }

    public static class Params {
        public String content;
        public String confirmText;
        public String cancelText;
        public DialogCallback callback;
    }
}
