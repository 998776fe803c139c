/*
 * Shows a modal dialog with confirm and cancel buttons, built from a layout whose view ids are
 * looked up by name at runtime. The constructor inflates that layout and binds its views.
 * Chainable setters then fill the body with text or a custom view and show or hide each button by
 * its label. setClickListener must be called to give the buttons labels and to connect a
 * DialogCallback. Either button dismisses the dialog before the callback gets onConfirm or
 * onCancel, and a back press that closes the dialog is reported as a cancel.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class ResupplyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "ResupplyDialog";
    /**
     * Kept so the int overloads can resolve string resources through its application context.
     */
    private Activity activity;
    private FrameLayout contentFrame;
    private TextView contentText;
    private TextView confirmButton;
    private TextView cancelButton;
    private LinearLayout buttonLayout;
    private View verticalSplit;
    private View horizontalSplit;

    /**
     * Stays null until setClickListener is called; until then, button clicks only dismiss the
     * dialog.
     */
    private DialogCallback callback;

    public ResupplyDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        initView(activity);
    }

    private void initView(Activity activity) {

        LogHelper.e(TAG, "initView");

        setCanceledOnTouchOutside(false);

        // The layout and every id are resolved by name through ResourceUtils. The confirm and
        // cancel buttons are used below without null checks, so the layout must contain tv_confirm
        // and tv_cancel.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_resupply_dialog"), null);
        setContentView(view);

        contentFrame = (FrameLayout) view.findViewById(ResourceUtils.getResourceId(activity, "fl_content"));
        contentText = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        confirmButton  = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm"));
        cancelButton  = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_cancel"));
        buttonLayout  = (LinearLayout) view.findViewById(ResourceUtils.getResourceId(activity, "ll_btn"));
        verticalSplit  = view.findViewById(ResourceUtils.getResourceId(activity, "vertical_split"));
        horizontalSplit  = view.findViewById(ResourceUtils.getResourceId(activity, "horizontal_split"));

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * true lets both the back key and an outside touch cancel the dialog, and false blocks both,
     * overriding the touch-outside default set in initView.
     */
    public ResupplyDialog setCanceled(boolean canceled) {

        LogHelper.e(TAG, "setCanceled flag=" + canceled);

        setCanceledOnTouchOutside(canceled);
        setCancelable(canceled);
        return this;
    }

    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content=" + content);
        // A null or empty string leaves the body unchanged. The int overload also ends here when
        // the resource lookup fails.
        if (StringUtils.isEmpty(content)) return this;
        if (contentFrame != null) {
            contentFrame.setVisibility(View.VISIBLE);
        }
        if (contentText != null) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }
        return this;
    }

    public ResupplyDialog setContent(int resId) {
        LogHelper.d(TAG,"setContent resId = " + resId);
        String  content = null;
        try {
            // A failed lookup, such as an unknown id, is caught and logged, so content stays null
            // and the call becomes a no-op.
            content = activity.getApplicationContext().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }
        return setContent(content);
    }

    /**
     * Switches the body from text to a custom view by hiding the text and adding the view to the
     * frame. This does nothing unless the view, text field and frame are all non-null.
     */
    public ResupplyDialog setContent(View content) {
        if (content != null && contentText != null && contentFrame != null) {
            contentFrame.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            contentFrame.addView(content);
        }
        return this;
    }

    /**
     * An empty label hides its button. For example, ("OK", null, cb) shows only the confirm
     * button, with no vertical divider. The callback is replaced even when both labels are empty.
     */
    public ResupplyDialog setClickListener(String confirmText, String cancelText, DialogCallback callback) {
        this.callback = callback;
        boolean confirmSetting = false;
        boolean cancelSetting = false;
        if (StringUtils.isNotEmpty(confirmText)) {
            confirmSetting = true;
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(cancelText)) {
            cancelSetting = true;
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        setSplitVisibility(confirmSetting, cancelSetting);
        return this;
    }

    public ResupplyDialog setClickListener(int confirmTextResId, int cancelTextResId, DialogCallback callback) {
        LogHelper.d(TAG,"setClickListener confirmTextResId = " + confirmTextResId);
        LogHelper.d(TAG,"setClickListener cancelTextResId = " + cancelTextResId);
        String confirmText = null;
        String cancelText = null;
        // -1 means no button. The text then stays null, and the String overload hides that button.
        if (confirmTextResId != -1) {
            try {
                confirmText = activity.getApplicationContext().getString(confirmTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener confirmTextResId error = " + e.getMessage());
            }
        }
        if (cancelTextResId != -1) {
            try {
                cancelText = activity.getApplicationContext().getString(cancelTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener cancelTextResId error = " + e.getMessage());
            }
        }
        return setClickListener(confirmText, cancelText, callback);
    }

    /**
     * Both false hides the top divider and the whole button row. The vertical divider shows only
     * when both buttons are visible. Nothing changes unless both divider views were found.
     */
    private void setSplitVisibility(boolean confirmSetting, boolean cancelSetting) {
        if (horizontalSplit != null && verticalSplit != null) {
            if (!confirmSetting && !cancelSetting) {
                horizontalSplit.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            } else {
                horizontalSplit.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
            }
            if (confirmSetting && cancelSetting) {
                verticalSplit.setVisibility(View.VISIBLE);
            } else {
                verticalSplit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Every click is passed to RiverDataMonitor first, before the check for which button was
        // hit.
        RiverDataMonitor.getInstance().trackViewClick(this, view);

        if (view.equals(confirmButton)) {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        } else if (view.equals(cancelButton)) {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels only when the dialog is cancelable. The default set in initView blocks outside
        // touches, but setCanceled(false) is needed to block the back key too; then the dialog
        // stays and the callback is not told.
        super.onBackPressed();
        if (callback != null && !isShowing()) {
            callback.onCancel();
        }
    }
}
