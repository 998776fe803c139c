/*
 * Shows the rating prompt, which has three actions. The store button opens this app's Play Store
 * page. The complain button either opens GameComplainDialog with the same DialogParams or hands
 * badUrl to the manager's listener to open in a browser, depending on badType. The close button
 * only tracks and closes. show() both tracks the display and reports it to GameReviewManager. The
 * locally stored review config is removed on store and close, but not in the complain branch,
 * which leaves that to GameComplainDialog's submit or close. Every click dismisses this dialog.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.GameReviewManager.ReviewDialogListener;
import com.lanrato.riversdk.core.view.BaseDialog;

import java.util.HashMap;
import java.util.Map;

/**
    评分弹框
 */
public class GameReviewDialog extends BaseDialog implements OnClickListener{

    public static final String TAG = GameReviewDialog.class.getSimpleName();

    private Button reviewBtn;
    private TextView reviewTV;
    private Button complainBtn;
    private ImageView dialogClose;
    private Activity activity;
    private DialogParams dialogParams;

    /**
    构造函数
     */
    public GameReviewDialog(Activity activity, DialogParams dialogParams) {
        super(activity);

        this.activity = activity;
        this.dialogParams = dialogParams;
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView(){
        Context context = getContext();
        final View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context ,"r1_sdk_review_layout"), null);

        reviewBtn = (Button)dialogView.findViewById(ResourceUtils.getResourceId(context, "btn_app_review"));
        reviewTV = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(context, "tv_review_text"));
        complainBtn = (Button)dialogView.findViewById(ResourceUtils.getResourceId(context, "btn_app_complain"));
        dialogClose = (ImageView)dialogView.findViewById(ResourceUtils.getResourceId(context, "review_close"));

        //评分文案
        reviewTV.setText(dialogParams.getShowInfo().getHow_to_evaluate());
        reviewBtn.setText(dialogParams.getShowInfo().getEncourage());
        reviewBtn.setOnClickListener(this);
        //吐槽按钮
        complainBtn.setText(dialogParams.getShowInfo().getNeed_bad());
        complainBtn.setOnClickListener(this);
        //关闭按钮
        dialogClose.setOnClickListener(this);
        setContentView(dialogView);
    }


    @Override
    public void show() {
        // The analytics event and the manager's show report both happen before the window appears.
        trackEvent("display");
        //评分弹框展示，需要上报回调
        GameReviewManager.getInstance().reportReviewDialogShow(activity,dialogParams.getEventName(),dialogParams.getEventValue());
        super.show();
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // The stored config is cleared before leaving for the store, whether or not a store app is
        // actually found.
        if(v.equals(reviewBtn)){
            //移除本地存储的评价数据
            GameReviewManager.getInstance().removeLocalConfig(activity);
            trackEvent("store");
            startMarketDetail(activity);
        }else if(v.equals(complainBtn)){
            //吐槽按钮
            if("1".equals(dialogParams.getContent().getBadType())){
                trackEvent("complain");
                //展示吐槽功能弹窗
                new GameComplainDialog(activity,dialogParams).show();
            }else{
                //外跳到吐槽链接
                String url = dialogParams.getContent().getBadUrl();
                ReviewDialogListener reviewDialogListener = GameReviewManager.getInstance().getReviewDialogListener();
                // With no listener registered or an empty URL, nothing opens, yet the dialog is
                // still dismissed below.
                if (reviewDialogListener != null) {
                    if (StringUtils.isNotEmpty(url)) {
                        reviewDialogListener.openBrowserWithSession(activity, url);
                    }
                }
            }
        }else if(v.equals(dialogClose)){
            //关闭按钮
            trackEvent("close");
            //移除本地存储的评价数据
            GameReviewManager.getInstance().removeLocalConfig(activity);
        }
        // Reached after every branch, so this prompt closes on any button; a complaint dialog
        // opened above is a separate window and stays visible.
        dismiss();
    }


    /**
     *
     * @param button 按钮名字
     */
    private void trackEvent(String button) {
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("button", button);
        mapParams.put("eventName",dialogParams.getEventName());
        mapParams.put("eventValue",dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_dialog", mapParams);
    }

    /**
     * Builds a Play Store details URL from this app's package name. It starts the VIEW intent only
     * when some activity can resolve it, so nothing happens on devices without a handler.
     * Exceptions are logged rather than thrown.
     */
    private void startMarketDetail(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ getContext().getPackageName()));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "startMarketDetail error！！！");
        }
    }
}
