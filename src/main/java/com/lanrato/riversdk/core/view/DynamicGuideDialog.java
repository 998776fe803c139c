/*
 * Shows up to three lines of text with a commit button that closes the dialog. The constructor
 * inflates and wires the views, so setText can be chained right after construction, and each click
 * is reported to RiverDataMonitor before dismissal.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * @Desc SDK动态信息展示对话框
 */
public class DynamicGuideDialog extends BaseDialog implements View.OnClickListener {

    private Button commitButton;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;

    public DynamicGuideDialog(Activity context) {
        super(context);

        initViews(context);
        setBackgroundAlpha(0.4f);
    }

    private void initViews(Activity context) {
        LayoutInflater factory = LayoutInflater.from(context);
        View layout = factory.inflate(ResourceUtils.getLayoutId(context, "r1_dynamic_guide_dialog"),
                null);

        setContentView(layout);
        firstText = layout.findViewById(ResourceUtils.getResourceId(context, "tv_first"));
        secondText = layout.findViewById(ResourceUtils.getResourceId(context, "tv_second"));
        thirdText = layout.findViewById(ResourceUtils.getResourceId(context, "tv_third"));
        commitButton = layout.findViewById(ResourceUtils.getResourceId(context, "btn_commit"));
        commitButton.setOnClickListener(this);
    }

    /**
     * Each argument fills its own TextView; a null or empty argument hides that view with GONE so
     * it takes no space. Example: setText("Tip", null, "") leaves only the first line. Returns
     * this, as in new DynamicGuideDialog(activity).setText(a, b, c).show().
     */
    public DynamicGuideDialog setText(String first, String second, String third) {
        if (TextUtils.isEmpty(first)) {
            firstText.setVisibility(View.GONE);
        } else {
            firstText.setText(first);
        }

        if (TextUtils.isEmpty(second)) {
            secondText.setVisibility(View.GONE);
        } else {
            secondText.setText(second);
        }

        if (TextUtils.isEmpty(third)) {
            thirdText.setVisibility(View.GONE);
        } else {
            thirdText.setText(third);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        // The isShowing check skips dismiss when a click arrives after the dialog has already
        // closed.
        if (isShowing()) {
            dismiss();
        }
    }
}
