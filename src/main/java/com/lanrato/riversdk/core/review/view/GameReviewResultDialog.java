/*
 * Shows a result message, such as the thanks text after a complaint, with a close image that
 * dismisses it. A non-empty msg replaces the layout's text; otherwise the layout's own text stays.
 * Only the two-argument constructor sets msg and lets an outside touch cancel the dialog.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
    评价结果弹框
 */
public class GameReviewResultDialog extends BaseDialog implements OnClickListener{

    public static final String TAG = GameReviewResultDialog.class.getSimpleName();

    private TextView resultView;
    private ImageView imageClose;
    private String msg;

    /**
     * 构造函数
     * */
    public GameReviewResultDialog(Activity activity) {
        super(activity);

        // msg is still null here, so the layout's default text is shown.
        initView();
    }

    /**
     * @param msg 显示文案
     * */
    public GameReviewResultDialog(Activity activity, String msg){
        super(activity);
        // Must be assigned before initView, which reads msg to decide whether to replace the text.
        this.msg = msg;
        initView();
        setCanceledOnTouchOutside(true);
    }

    private void initView(){
        Context context = getContext();
        final View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context ,"r1_sdk_review_result_layout"), null);

        resultView = (TextView)dialogView.findViewById(ResourceUtils.getResourceId(context, "tv_result_text"));
        imageClose = (ImageView)dialogView.findViewById(ResourceUtils.getResourceId(context, "review_close"));
        if(!TextUtils.isEmpty(msg)){
            resultView.setText(msg);
        }
        imageClose.setOnClickListener(this);
        setContentView(dialogView);
    }


    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Clicks are tracked for any view, but only the close image dismisses the dialog.
        if(v.equals(imageClose)){
            dismiss();
        }
    }
}
