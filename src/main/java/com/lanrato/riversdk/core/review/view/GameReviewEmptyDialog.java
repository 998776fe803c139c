/*
 * Shows the given message, such as the "not yet" text from an empty complaint submit, in a simple
 * dialog. onClick only reports clicks to the monitor, and no view here registers it, so this class
 * gives the dialog no close button of its own.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
    评价内容为空提示弹框
 */
public class GameReviewEmptyDialog extends BaseDialog implements OnClickListener{

    public static final String TAG = GameReviewEmptyDialog.class.getSimpleName();

    /**
     * 构造函数
     * */
    public GameReviewEmptyDialog(Activity activity, String msg) {
        super(activity);

        // A null or empty msg still reaches setText, so it replaces any text the layout defines.
        initView(msg);
    }

    private void initView(String msg){
        Context context = getContext();
        final View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context ,"r1_sdk_review_empty_layout"), null);
        TextView emptyTextView = (TextView)dialogView.findViewById(ResourceUtils.getResourceId(context, "tv_result_text"));
        //展示的文案内容
        emptyTextView.setText(msg);
        setContentView(dialogView);
    }


    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
    }
}
