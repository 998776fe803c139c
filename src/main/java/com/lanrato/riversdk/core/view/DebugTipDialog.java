/*
 * Shows a debug-mode notice: the constructor inflates a layout found by resource name, wires its
 * commit button to this dialog and dims the background to 0.4, and a click reports to
 * RiverDataMonitor and dismisses the dialog if it is showing.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * @Desc SDK调试模式对话框
 */
public class DebugTipDialog extends BaseDialog implements View.OnClickListener {

    private TextView btnCommit;

    public DebugTipDialog(Activity context) {
        super(context);

        LayoutInflater factory = LayoutInflater.from(context);
        View layout = factory.inflate(ResourceUtils.getLayoutId(context, "r1_sdk_debug_dialog"),
                null);

        btnCommit = layout.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        btnCommit.setOnClickListener(this);

        setContentView(layout);
        setBackgroundAlpha(0.4f);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if (isShowing()) {
            dismiss();
        }
    }
}
