/*
 * Shows a modal two-button prompt whose message, message size and button labels come from a
 * DialogConfig filled through the nested Builder. The constructor inflates the layout by resource
 * name and then applies the config, so the views exist before any value is written into them. Each
 * button dismisses the dialog and then calls the optional callback: the cancel button and the back
 * key call onCancel, the confirm button calls onConfirm.
 */
package com.lanrato.riversdk.core.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * @类描述：Update游戏提示对话框
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    /**
     * 对话框配置
     */
    private DialogConfig dialogConfig;
    /* content 内容 */
    private TextView contentView;
    /* 取消按钮 */
    private TextView cancelButton;
    /* 确定按钮 */
    private TextView confirmButton;


    /* 上下文 */
    private Context context;

    public UpdateDialog(Context context, DialogConfig dialogConfig) {
        super(context);
        // Taps outside are ignored, so the dialog closes only through a button or the back key,
        // and each of those reports to the listener.
        setCanceledOnTouchOutside(false);

        this.dialogConfig = dialogConfig;
        this.context = context;
        initViews();
        bindData();
    }

    @Override
    public void onClick(View v) {
        // Every click is passed to the data monitor first, before the button is identified.
        RiverDataMonitor.getInstance().trackViewClick(this,v);
        if (v.equals(cancelButton)) {
            // The dialog is dismissed before the listener runs; with a null listener only the
            // dismissal happens.
            dismiss();
            if (dialogConfig.listener != null) {
                dialogConfig.listener.onCancel();
            }
        } else if (v.equals(confirmButton)) {
            dismiss();
            if (dialogConfig.listener != null) {
                dialogConfig.listener.onConfirm();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call closes the dialog, then the listener gets the same onCancel as the
        // cancel button.
        super.onBackPressed();
        if (dialogConfig.listener != null) {
            dialogConfig.listener.onCancel();
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_user_update_dialog"), null);
        setContentView(view);
        contentView = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));

        cancelButton = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        confirmButton = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void bindData() {
        // Each setting replaces the layout's own value only when given: a null or empty string
        // keeps the layout text.
        if (StringUtils.isNotEmpty(dialogConfig.content)) {
            contentView.setText(dialogConfig.content);
        }

        // -1 is the unset marker from DialogConfig, so only an explicit size changes the text;
        // setTextSize takes scaled pixels, so 16 means 16sp.
        if (dialogConfig.textSize != -1) {
            contentView.setTextSize(dialogConfig.textSize);
        }

        if (StringUtils.isNotEmpty(dialogConfig.cancelText)) {
            cancelButton.setText(dialogConfig.cancelText);
        }

        if (StringUtils.isNotEmpty(dialogConfig.confirmText)) {
            confirmButton.setText(dialogConfig.confirmText);
        }
    }

    /**
     * Collects settings into one DialogConfig; build hands that same object to the dialog, so two
     * builds from one Builder share a config.
     */
    public static final class Builder {
        private DialogConfig config;

        public Builder() {
            this.config = new DialogConfig();
        }

        public Builder setContent(String content) {
            this.config.content = content;
            return this;
        }

        public Builder setContentSize(int size) {
            this.config.textSize = size;
            return this;
        }

        public Builder setComfirmText(String text) {
            this.config.confirmText = text;
            return this;
        }


        public Builder setCancelText(String text) {
            this.config.cancelText = text;
            return this;
        }

        public Builder setOnBtnClickListener(DialogCallback clickListener) {
            this.config.listener = clickListener;
            return this;
        }

        public UpdateDialog build(Context context) {
            return new UpdateDialog(context, this.config);
        }

    }

    /**
     * Null strings and a textSize of -1 mean the layout's defaults are kept; the listener may stay
     * null.
     */
    public static class DialogConfig {
        public String content;
        public String confirmText;
        public String cancelText;

        public DialogCallback listener;
        public int textSize = -1;
    }

}
