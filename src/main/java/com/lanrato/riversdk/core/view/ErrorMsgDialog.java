/*
 * Shows one error message with a commit button over a background dimmed to 0.4. By default the
 * button dismisses the dialog; setOnBtnClickListenr can replace that handler, and both setters
 * return this so calls chain before show().
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public class ErrorMsgDialog extends BaseDialog implements View.OnClickListener {

    private TextView msgText;
    private Button commitButton;

    public ErrorMsgDialog(Activity context) {
        super(context);

        initViews(context);
        setBackgroundAlpha(0.4f);
    }

    private void initViews(Activity context) {
        LayoutInflater factory = LayoutInflater.from(context);
        View layout = factory.inflate(ResourceUtils.getLayoutId(context, "r1_error_msg_dialog"), null);
        setContentView(layout);
        msgText = layout.findViewById(ResourceUtils.getResourceId(context, "tv_msg"));
        commitButton = layout.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        commitButton.setOnClickListener(this);
    }

    public ErrorMsgDialog setText(String text) {
        msgText.setText(text);
        return this;
    }

    /**
     * A non-null listener replaces the default one on the button, so the dialog is no longer
     * dismissed automatically and the listener gets the dialog to close it itself; null keeps the
     * default.
     */
    public ErrorMsgDialog setOnBtnClickListenr(final OnBtnClickListener listener) {
        if (listener != null) {
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here this is the anonymous listener, not the dialog, so the click is tracked
                    // with the listener as its source.
                    RiverDataMonitor.getInstance().trackViewClick(this, v);

                    listener.onBtnClick(ErrorMsgDialog.this, v);
                }
            });
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnBtnClickListener {
        public void onBtnClick(Dialog dialog, View v);
    }
}
