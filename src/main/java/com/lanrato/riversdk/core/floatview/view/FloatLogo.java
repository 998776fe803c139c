/*
 * Builds the floating logo as a FrameLayout holding an inner frame with two image views: the logo
 * image and a small red-point badge in its corner. Sizes and margins come from FloatLogoParams
 * values passed through DisPlayUtil.toDp. refresh moves the inner frame and badge to match the
 * edge the logo sits on (LEFT or RIGHT), and setState swaps the logo image between the normal logo
 * and the two hide images. show, hide and setRedPointState toggle visibility. Instances are
 * created through Builder, which collects the parameters.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FloatLogoParams;

public class FloatLogo extends FrameLayout {

    private Context mContext;
    private FloatLogoParams mFloatLogoParams;
    private FrameLayout mRootView;
    private ImageView mSuspendIv;
    private ImageView mRedPointIv;

    /**
     * 显示 Logo 在左侧
     */
    public static final int LEFT = 1;

    /**
     * 显示 Logo 在右侧
     */
    public static final int RIGHT = 2;

    private FloatLogo(Context context, FloatLogoParams params) {
        super(context);

        mContext = context;
        mFloatLogoParams = params;

        initView();
    }

    private void initView() {
        // The outer view is square, with both sides taken from the logo size parameter.
        FrameLayout.LayoutParams rootViewLp = new FrameLayout.LayoutParams(DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoSize() ), DisPlayUtil.toDp(mContext, mFloatLogoParams.getLogoSize() ));
        setLayoutParams(rootViewLp);

        mRootView = new FrameLayout(mContext);
        // -2 is WRAP_CONTENT, so the inner frame and logo image take the size of their content;
        // refresh later sets the inner frame's gravity.
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        mRootView.setLayoutParams(rootLayoutParams);
        addView(mRootView);

        mSuspendIv = new ImageView(mContext);
        FrameLayout.LayoutParams suspendLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        suspendLayoutParams.gravity = Gravity.LEFT;
        mSuspendIv.setLayoutParams(suspendLayoutParams);
        // setNormalLogoRes runs before the badge exists, which works because it only touches
        // mSuspendIv.
        setNormalLogoRes();
        mSuspendIv.setVisibility(VISIBLE);
        mRootView.addView(mSuspendIv);

        mRedPointIv = new ImageView(mContext);
        FrameLayout.LayoutParams redPointLayoutParams = new FrameLayout.LayoutParams(DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointSize()), DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointSize()));
        // This initial badge placement, top-right with top and right margins, matches what
        // refresh(LEFT) produces.
        redPointLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        redPointLayoutParams.setMargins(
                0,
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin()),
                DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin()),
                0);
        mRedPointIv.setLayoutParams(redPointLayoutParams);
        mRedPointIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getRedPointResName()));
        // The badge starts visible; callers hide it with setRedPointState(false).
        mRedPointIv.setVisibility(VISIBLE);
        mRootView.addView(mRedPointIv);
    }

    public FloatLogo setBitmap(Bitmap bitmap) {
        if (bitmap != null && mSuspendIv != null) {
            mSuspendIv.setImageBitmap(bitmap);
        }

        return this;
    }

    public void setNormalLogoRes() {
        if (mSuspendIv != null) {
            // With an image URL, Glide loads it asynchronously and shows the named drawable as
            // placeholder and on error, requesting the image at toDp of 50 on each side. Using the
            // application context keeps the request from following an Activity lifecycle. Without
            // a URL the named drawable is set directly.
            if (StringUtils.isNotEmpty(mFloatLogoParams.getLogoImgUrl())) {
                int defResId = ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName());
                RequestManager requestManager = Glide.with(mContext.getApplicationContext());
                requestManager.load(mFloatLogoParams.getLogoImgUrl())
                        .placeholder(defResId)
                        .error(defResId)
                        .fallback(defResId)
                        .centerCrop()
                        .fitCenter()
                        .override(
                                DisPlayUtil.toDp(mContext, 50),
                                DisPlayUtil.toDp(mContext, 50)
                        ).into(mSuspendIv);
            } else {
                mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getLogoResName()));
            }
        }
    }

    public void show() {
        this.setVisibility(VISIBLE);

        if (mRootView != null) {
            mRootView.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        // Both the outer view and the inner frame are hidden, and show restores both.
        this.setVisibility(GONE);

        if (mRootView != null) {
            mRootView.setVisibility(GONE);
        }
    }

    /**
     * 设置是否显示小红点
     */
    public void setRedPointState(boolean hasNewTips) {
        if (mRedPointIv != null) {
            if (hasNewTips) {
                mRedPointIv.setVisibility(VISIBLE);
            } else {
                mRedPointIv.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置 Logo 的状态
     *
     * @param state Logo 状态
     */
    public void setState(int state) {
        if (mSuspendIv != null) {
            // STATE_ACTIVE shows the hide-right image and STATE_ALT the hide-left image.
            // STATE_NORMAL and any unknown value fall back to setNormalLogoRes, which may start a
            // new Glide load.
            switch (state) {
                case State.STATE_ACTIVE:
                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideRightLogoResName()));
                    break;
                case State.STATE_ALT:
                    mSuspendIv.setImageResource(ResourceUtils.getDrawableId(mContext, mFloatLogoParams.getHideLeftLogoResName()));
                    break;
                default:
                    setNormalLogoRes();
                    break;
            }
        }
    }

    public FloatLogoParams getParams() {
        return mFloatLogoParams;
    }

    /**
     * These values overlap numerically with LEFT and RIGHT (1 and 2), but they are for setState,
     * while LEFT and RIGHT are for refresh.
     */
    public static final class State {
        public static final int STATE_NORMAL = 1;
        public static final int STATE_ALT = 2;
        public static final int STATE_ACTIVE = 3;
    }

    public final static class Builder {
        private static FloatLogoParams params = new FloatLogoParams();

        public Builder setLogoResName(String name) {
            params.setLogoResName(name);
            return this;
        }

        public Builder setLogoImgUrl(String imgUrl) {
            params.setLogoImgUrl(imgUrl);
            return this;
        }

        /**
         * The value is stored as the logo size, which later sets both sides of the outer view.
         */
        public Builder setLogoParams(int sizePercent) {
            params.setLogoSize(sizePercent);
            return this;
        }

        public Builder setRedPointPicResName(String resName) {
            params.setRedPointResName(resName);
            return this;
        }

        public Builder setRedPointParams(int sizePercent) {
            params.setRedPointSize(sizePercent);
            return this;
        }

        public Builder setRedPointMargin(int margin) {
            params.setRedPointMargin(margin);
            return this;
        }

        public Builder setHideLeftLogoResName(String resName) {
            params.setHideLeftLogoResName(resName);
            return this;
        }

        public Builder setHideRightLogoResName(String resName) {
            params.setHideRightLogoResName(resName);
            return this;
        }

        public FloatLogo build(Context context) {
            return new FloatLogo(context, params);
        }
    }

    /**
     * 刷新 logo 状态
     *
     * @param state 状态
     */
    public void refresh(int state) {
        // Reads and rewrites the existing layout params, so it relies on initView having set
        // FrameLayout.LayoutParams on both views.
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        FrameLayout.LayoutParams redParams = (FrameLayout.LayoutParams) mRedPointIv.getLayoutParams();
        int margin = DisPlayUtil.toDp(mContext, mFloatLogoParams.getRedPointMargin());
        // RIGHT pins the inner frame to the right and moves the badge to top-left with left and
        // top margins; LEFT mirrors that. Any other value changes nothing but still reapplies the
        // params.
        if (state == RIGHT) {
            rootParams.gravity = Gravity.RIGHT;
            redParams.gravity = Gravity.LEFT | Gravity.TOP;
            redParams.setMargins(margin, margin, 0, 0);
        } else if (state == LEFT) {
            rootParams.gravity = Gravity.LEFT;
            redParams.gravity = Gravity.RIGHT | Gravity.TOP;
            redParams.setMargins(0, margin, margin, 0);
        }

        // Setting the params again makes the views request a new layout with the changed gravity
        // and margins.
        mRootView.setLayoutParams(rootParams);
        mRedPointIv.setLayoutParams(redParams);
    }
}
