/*
 * Shows a short message at the top of the screen that slides down on show and back up on dismiss.
 * show() starts the slide-in and, unless indeterminate is set, a task that sleeps dismissTimer
 * milliseconds and then posts dismiss() to the main thread. dismiss() only starts the slide-out;
 * the real Dialog dismissal and the OnHideListener call happen when that animation ends. Color
 * setters store the value and apply it at once if the views exist, otherwise initViews applies it
 * when onCreate runs on first show.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ThreadHelper;

public class SnackBar extends BaseDialog {

    /**
     * 消息内容
     */
    private String message;
    /**
     * 消息内容
     */
    private TextView contentText;
    /**
     * 当前的Activity
     */
    private Activity activity;
    /**
     * SnackBar 底板
     */
    private RelativeLayout rootLayout;
    /**
     * 消息的大小
     */
    private float messageTextSize = 14f;
    /**
     * 底板颜色
     */
    private int backgroundColor = Color.parseColor("#333333");
    /**
     * 消息内容的颜色
     */
    private int contentColor = Color.parseColor("#FB8D14");
    /**
     * SnackBar是否长期显示
     */
    private boolean indeterminate = false;

    /**
     * 定时消失的时间
     */
    private int dismissTimer = 3000;

    /**
     * SnackBar消失的监听类
     */
    private OnHideListener onHideListener;
    /**
     * One reusable task per snackbar; every non-indeterminate show() submits it again.
     */
    private DismissTask dismissTask;

    public SnackBar(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.dismissTask = new DismissTask();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(activity, "r1_baseview_snackbar_layout"));
        setCanceledOnTouchOutside(false);
        initViews();
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // TOP | CENTER pins the window to the top edge, centered horizontally, the resting
        // position the slide animation moves to and from.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    /**
     * 各个控件初始化
     */
    private void initViews() {
        rootLayout = findViewById(ResourceUtils.getResourceId(activity, "rl_snackbar"));
        contentText = findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        contentText.setText(message);

        rootLayout.setBackgroundColor(backgroundColor);
        contentText.setTextColor(contentColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view in the snackbar consumes are handed to the activity, so the screen
        // underneath still reacts while the message is up.
        return activity.dispatchTouchEvent(event);
    }

    /**
     * Left empty so the back key does not close the snackbar.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first show, so rootLayout is set by the time the null
        // check below runs.
        super.show();
        if (rootLayout != null) {
            slideAnimation(true);
        }
        if (!indeterminate) {
            ThreadHelper.getInstance().executeInBackground(dismissTask);
        }
    }

    /**
     * Overridden so every caller, including the timed task, gets the animated exit; before
     * onCreate has run rootLayout is null and the call does nothing.
     */
    @Override
    public void dismiss() {
        if (rootLayout != null) {
            slideAnimation(false);
        }
    }

    /**
     * SnackBar的动画
     *
     * @param isShow 是否是展示的动画
     */
    private void slideAnimation(final boolean isShow) {
        // Offsets are fractions of the parent's size: -1.0 on the Y axis is one full parent height
        // above the resting position and 0 is the resting position, so show moves from -1 to 0 and
        // hide from 0 to -1.
        TranslateAnimation animation;
        if (!isShow) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        // fillAfter keeps the final transform, so after the slide-out the view stays off screen
        // until the window itself goes away.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    // SnackBar.super.dismiss reaches the inherited Dialog dismissal; calling
                    // dismiss() here would start another slide-out.
                    SnackBar.super.dismiss();
                    if (onHideListener != null) {
                        onHideListener.onHide();
                    }
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootLayout.startAnimation(animation);
    }


    /**
     * 定时消失
     */
    private class DismissTask implements Runnable {
        @Override
        public void run() {
            try {
                // Submitted through executeInBackground, so the sleep does not block the UI
                // thread; with the default 3000 ms plus the 500 ms slide-out, the snackbar is gone
                // about 3.5 s after show.
                Thread.sleep(dismissTimer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // dismiss touches views and starts an animation, so it is handed to the main thread
            // rather than called from this worker.
            postDismiss();
        }
    }

    private void postDismiss() {
        ThreadHelper.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * 设置消息内容的文字大小
     */
    public void setMessageTextSize(float messageTextSize) {
        // The value is in sp, the unit TextView.setTextSize(float) uses.
        this.messageTextSize = messageTextSize;
        if (contentText != null) {
            contentText.setTextSize(this.messageTextSize);
        }
    }

    /**
     * 设置 SnackBar 是否长期显示。如果不是长期显示会延迟消失
     */
    public void setIndeterminate(boolean indeterminate) {
        // Checked only inside show(), so it must be set before show() to take effect.
        this.indeterminate = indeterminate;
    }

    /**
     * 获得 SnackBar 是否长期显示的值
     */
    public boolean isIndeterminate() {
        return this.indeterminate;
    }

    /**
     * 设置 SnackBar 从显示到消失的时间
     */
    public void setDismissTimer(int millis) {
        // Read when DismissTask begins its sleep, so set it before show() for it to apply to that
        // display.
        this.dismissTimer = millis;
    }

    /**
     * 获得 SnackBar 从显示到消失的时间
     */
    public int getDismissTimer() {
        return dismissTimer;
    }

    /**
     * 设置 SnackBar 的背景色
     */
    public void setBackgroundSnackBar(int id) {
        this.backgroundColor = id;
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * 设置 SnackBar 消息内容的文字颜色
     */
    public void setContentColor(int id) {
        this.contentColor = id;
        if (contentText != null) {
            contentText.setTextColor(contentColor);
        }
    }

    /**
     * 设置 SnackBar 消失时的监听器
     */
    public void setOnhideListener(OnHideListener onHideListener) {
        this.onHideListener = onHideListener;
    }

    /**
     * SnackBar 消失时的接口
     */
    public interface OnHideListener {
        public void onHide();
    }

}
