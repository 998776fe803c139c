/*
 * Shows a modal error dialog for purchase failures, built from a layout and view ids that are
 * looked up by name at runtime. Construction dims the window, inflates the layout, binds the views
 * and picks the style from the type, so type and backgroundColor must be set before initView runs.
 * The setters then fill the title, text and button label and skip empty values; showDialog chains
 * them from a DialogConfig. Clicks on the close icon or the button area are tracked and dismiss
 * the dialog, and for GOOGLE_LACK_PERM on one device maker the button area first opens another
 * app.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.AppMarketUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Used for resource lookups, inflation and opening the other app.
     */
    protected Context context;

    protected TextView titleView;
    protected TextView contentView;
    protected TextView actionButton;
    protected ImageView closeButton;
    protected LinearLayout buttonContainer;

    protected ImageView settingsButton;

    protected ImageView arrowView;

    /**
     * Default kept by the two-argument constructor; initView reads it, so the three-argument
     * constructor assigns it before calling initView.
     */
    protected Type type = Type.GENGERAL;

    /**
     * 按钮区域的背景颜色（为0时不设置）
     */
    protected int backgroundColor;


    public enum Type {
        GENGERAL,
        GOOGLE_LACK_PERM
    }

    public static class DialogConfig {
        /**
         *  dialog的类型，不同的dialog ui样式不同
         */
        public Type type = Type.GENGERAL;

        /**
         * 按钮区域的背景颜色
         */
        public int backgroundColor;

        /**
         * dialog的标题
         */
        public String title;

        /**
         * dialog的文案内容描述
         */
        public String text;

        /**
         *  dialog的按钮文案
         */
        public String buttonText;
    }


    /**
     * Builds a GENGERAL-style dialog; touching outside the dialog does not cancel it.
     */
    public PurchaseErrorTipDialog(Context context, int backgroundColor) {
        super(context);

        this.context = context;
        this.backgroundColor = backgroundColor;

        setCanceledOnTouchOutside(false);
        initView();
    }

    public PurchaseErrorTipDialog(Context context, int backgroundColor, final Type type) {
        super(context);

        this.context = context;
        this.backgroundColor = backgroundColor;
        // Must come before initView, which decides from this value whether the settings icon and
        // arrow are shown.
        this.type = type;

        setCanceledOnTouchOutside(false);
        initView();
    }

    protected void initView() {
        // Dims the content behind the dialog to half strength; FLAG_DIM_BEHIND is what makes
        // dimAmount take effect.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The layout and every id below are resolved by resource name, so each name must exist in
        // the resources or the lookup fails and the listener calls that follow cannot work.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_purchase_error_tip_dialog"), null);
        this.setContentView(view);

        contentView = view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        titleView = view.findViewById(ResourceUtils.getResourceId(context, "tv_title"));
        actionButton = view.findViewById(ResourceUtils.getResourceId(context, "tv_btn"));
        closeButton = view.findViewById(ResourceUtils.getResourceId(context, "iv_close_btn"));
        settingsButton = view.findViewById(ResourceUtils.getResourceId(context, "iv_setting"));
        buttonContainer = view.findViewById(ResourceUtils.getResourceId(context, "ll_btn_container"));
        arrowView = view.findViewById(ResourceUtils.getResourceId(context, "iv_arrow"));

        closeButton.setOnClickListener(this);
        // The whole button area is the click target, not actionButton itself.
        buttonContainer.setOnClickListener(this);

        if (backgroundColor != 0) {
            buttonContainer.setBackgroundColor(backgroundColor);
        }

        // 根据类型来区分样式
        if (type == Type.GOOGLE_LACK_PERM) {
            settingsButton.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty title keeps whatever text the layout provides; returns this so calls can be
     * chained.
     */
    public PurchaseErrorTipDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        return this;
    }

    public PurchaseErrorTipDialog setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            contentView.setText(text);
        }

        return this;
    }

    public PurchaseErrorTipDialog setButtonText(String buttonText){
        if (!TextUtils.isEmpty(buttonText)) {
            actionButton.setText(buttonText);
        }

        return this;
    }

    @Override
    public void onClick(View view) {
        // 点击埋点统计
        RiverDataMonitor.getInstance().trackViewClick(this, view);

        // Views other than closeButton and buttonContainer get only the click tracking above.
        if (view.equals(closeButton)) {
            dismiss();
        } else if (view.equals(buttonContainer)) {
            // The manufacturer must match this literal exactly, case included; in that case with
            // GOOGLE_LACK_PERM the app with the given package is opened before dismissing, and
            // every other case only dismisses.
            if (this.type == Type.GOOGLE_LACK_PERM && "Xiaomi".equals(Build.MANUFACTURER)) {
                AppMarketUtils.openApp(this.context, "com.android.vending");
                dismiss();
            } else {
                dismiss();
            }
        }
    }

    /**
     * Does nothing when ActivityUtils rejects the activity; otherwise builds, fills and shows the
     * dialog. A backgroundColor of 0 in the config leaves the layout's own button background.
     */
    public static void showDialog(Activity activity, DialogConfig dialogConfig) {
        if (ActivityUtils.isActivityValid(activity)) {
            PurchaseErrorTipDialog errorTipDialog = new PurchaseErrorTipDialog(activity, dialogConfig.backgroundColor, dialogConfig.type);
            errorTipDialog
                    .setButtonText(dialogConfig.buttonText)
                    .setTitle(dialogConfig.title)
                    .setText(dialogConfig.text)
                    .show();
        }
    }
}
