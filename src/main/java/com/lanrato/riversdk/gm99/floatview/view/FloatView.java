/*
 * A draggable floating logo is laid over an Activity, with a circular menu and a drop zone that
 * hides the logo. The constructor measures the content area, finds or creates a shared container
 * on the decor view, then adds the hidden bar, this view, the logo and the menu. Touch events drag
 * the view by its layout margins; on release it snaps to the left or right edge, hides if dropped
 * in the zone, or toggles the menu on a tap. A static Handler posts clingBoundaryRunnable to tuck
 * the logo against its edge after idle time. mPosition (1 left, 2 right), mIsCling and mIsShowMenu
 * are shared by all these paths, and the view stays GONE until show() is called.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.listener.MenuStateChangeListener;
import com.lanrato.riversdk.core.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.core.floatview.watcher.ViewSizeListener;
import com.lanrato.riversdk.core.floatview.watcher.ViewSizeWatcher;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;

import java.util.List;

/**
 * Receives menu item clicks and menu show/hide callbacks from CircleMenu, and content size changes
 * from ViewSizeWatcher.
 */
public class FloatView extends FrameLayout implements OnMenuItemClickListener, MenuStateChangeListener, ViewSizeListener {
    public static final String TAG = FloatView.class.getSimpleName();
    /**
     * Delay in milliseconds before the logo tucks against the edge; LONG_TIME (10000 ms) is used
     * instead when timerAgain runs while the menu is open.
     */
    private static final int TIME = 5000;//休眠时间
    private static final int LONG_TIME = TIME * 2;//休眠时间
    /**
     * Pointer travel in pixels, in view-local coordinates from the down point, that must be
     * exceeded on either axis before a move counts as a drag; UP_DISTANCE is the tolerance for a
     * release to count as a tap.
     */
    private static final int MOVE_DISTANCE = 20;
    private static final int UP_DISTANCE = 10;
    /**
     * One Handler shared by every instance; each instance only ever removes or posts its own
     * clingBoundaryRunnable on it.
     */
    private static Handler handler = new Handler();

    /**
     * Static, so every instance shares it; the constructor overwrites it with 110dp in pixels
     * before the menu is built with it.
     */
    public static float RADIUS = 100f;

    private Activity mActivity;
    private FloatViewPresenter mPresenter;
    private FrameLayout mRootView;

    /**
     * Touch point inside this view at ACTION_DOWN, subtracted from the raw pointer position so the
     * logo keeps the offset at which it was grabbed.
     */
    private float mTouchStartX = -1;
    private float mTouchStartY;
    /**
     * Current pointer position in container coordinates, written on every touch event.
     */
    private float mNowX;
    private float mNowY;
    /**
     * Content area size, swapped by getSreenSize if needed so the width matches the current
     * orientation.
     */
    private int mScreenWidth;
    private int mScreenHeigh;

    /**
     * Pending vertical animation recorded by moveLogo, -1 meaning none; show() replays it in
     * reverse to return the logo to where it was before the menu forced a move.
     */
    private int mMoveStartY = -1, mMoveEndY = -1;
    private boolean mIsMove = false;
    private boolean mIsCling = false;   //是否要吸贴边缘
    private boolean mIsShowMenu = false; //是否显示菜单

    public FloatView(Activity activity) {
        super(activity);
    }

    /**
     * Order matters: RADIUS must be set before addAllViews builds the menu, and the screen size
     * must be known before addAllViews may call setFloatViewPostition, which reads mScreenWidth.
     */
    public FloatView(Activity activity, FunctionInfo functionInfo) {
        super(activity);
        LogHelper.e(TAG, "FloatView functionInfo=" + StringUtils.valueOf(functionInfo));
        this.mActivity = activity;
        this.mFunctionInfo = functionInfo;

        // For example, on a display with density 3 this gives 330 pixels.
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources()
                .getDisplayMetrics());
        mPresenter = new FloatViewPresenter();
        initView();
        getSreenSize();
        addAllViews();
    }

    private void initView() {
        // Starts hidden; show() makes it visible and starts the tuck timer.
        setVisibility(GONE);
    }

    /**
     * Reads the content view's size and swaps the two values when they disagree with the
     * orientation, so width is the longer side in landscape: a 1080x2340 reading while landscape
     * becomes width 2340 and height 1080. On any exception it falls back to the real screen size.
     */
    private void getSreenSize() {
        try {
            // Kept so initWatcher can observe this view's size later.
            mActivityContentView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            int screenWidth = mActivityContentView.getWidth();
            int screenHeight = mActivityContentView.getHeight();
            boolean isScreenPortrait = DisPlayUtil.isScreenPortrait(mActivity);
            if (!isScreenPortrait && screenWidth < screenHeight) {
                mScreenWidth = screenHeight;
                mScreenHeigh = screenWidth;
            } else if (isScreenPortrait && screenWidth > screenHeight) {
                mScreenWidth = screenHeight;
                mScreenHeigh = screenWidth;
            } else {
                mScreenWidth = screenWidth;
                mScreenHeigh = screenHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getSreenSize error:" + e.getMessage());
            int[] screenSize = DisPlayUtil.getRealScreenSize(mActivity);
            mScreenWidth = screenSize[0];
            mScreenHeigh = screenSize[1];
        }
    }

    /**
     * Margins of these params are the logo's position inside the container; every move writes them
     * and then calls setLayoutParams.
     */
    private FrameLayout.LayoutParams mFloatViewParams;

    private void addAllViews() {
        // The container must exist first, because the cutout check below reads its window insets.
        mRootView = getFLoatViewContentView((FrameLayout) mActivity.getWindow().getDecorView());

        judgeNeedAdaptNorchScreen();

        // Added before this view, so the container draws it underneath the logo; the menu is added
        // last and draws on top.
        initHiddenBar();
        mFloatViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        // Initial offset in pixels from the container top.
        mFloatViewParams.topMargin = 30;
        mRootView.addView(this, mFloatViewParams);

        initLogo();
        initMenu();
        // initMenu already called this; the item-count guard in initMenuData stops the list being
        // added again.
        initMenuData();
        // This view is attached by now, so needAdjustToRight can read its root window insets.
        if (needAdjustToRight()) {
            setFloatViewPostition(2);
        }
    }

    /**
     * Looks up the container by a named resource id so every float view on the same decor view
     * reuses one container. A new one fills the decor view but gets a top margin equal to the
     * status bar and a bottom margin equal to a visible navigation bar, so positions inside it
     * exclude those bars.
     */
    private FrameLayout getFLoatViewContentView(FrameLayout decorView) {
        FrameLayout contentView = (FrameLayout) decorView.findViewById(ResourceUtils.getResourceId
                (mActivity, "a1_floatview_contentview_id"));
        if (contentView != null) {
            return contentView;
        }

        contentView = new FrameLayout(mActivity);
        contentView.setId(ResourceUtils.getResourceId(mActivity, "a1_floatview_contentview_id"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (DisPlayUtil.isStatusBarVisible(mActivity)) {
            layoutParams.topMargin = DisPlayUtil.getStatusHeight(mActivity);
        }
        if (DisPlayUtil.isSupportNavBar(mActivity) && DisPlayUtil.isNavBarVisible(mActivity)) {
            layoutParams.bottomMargin = DisPlayUtil.getNavBarHeight(mActivity);
        }
        contentView.setLayoutParams(layoutParams);
        decorView.addView(contentView);
        return contentView;
    }

    /**
     * The drop zone stays GONE until a drag starts; showBar reveals it.
     */
    private void initHiddenBar() {
        mHiddenBar = new HiddenBar(mActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mRootView.addView(mHiddenBar, layoutParams);
        mHiddenBar.setVisibility(GONE);
    }

    /**
     * 隐藏区域
     */
    private HiddenBar mHiddenBar;

    /**
     * 悬浮层是否需要适配刘海屏
     */
    private boolean needAdaptNorchScreen;
    private OrientationEventListener orientationEventListener;

    /**
     * 判断悬浮层是否需要适配刘海屏
     */
    private void judgeNeedAdaptNorchScreen() {
        // Runs only on API 28+ in landscape. A cutout with a left safe inset puts the logo on the
        // right (2), otherwise on the left (1), and a sensor listener keeps it off the cutout side
        // as the device turns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !DisPlayUtil.isScreenPortrait
                (mActivity)) {
            // Insets are null while the container is not attached; the method then returns with
            // needAdaptNorchScreen left false.
            WindowInsets windowInsets = mRootView.getRootWindowInsets();
            if (windowInsets == null) {
                return;
            }
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null) {
                if (cutout.getSafeInsetLeft() > 0) {
                    mPosition = 2;
                } else {
                    mPosition = 1;
                }

                needAdaptNorchScreen = true;
                //添加屏幕旋转监听
                orientationEventListener = new OrientationEventListener(mActivity, SensorManager
                        .SENSOR_DELAY_NORMAL) {
                    // Both start from the side chosen above, so the first sensor reading only
                    // moves the view if it disagrees.
                    int position = mPosition; //1：left；2：right
                    int lastPosition = position;

                    @Override
                    public void onOrientationChanged(int orientation) {
                        if (orientation == ORIENTATION_UNKNOWN) {
                            return;
                        }
                        // Orientation is in degrees 0 to 359: 1 to 179 maps to left and the rest,
                        // including 0, to right, so 90 gives 1 and 270 gives 2. Only a change of
                        // side calls setFloatViewPostition, so repeated readings do not re-layout.
                        if (orientation > 0 && orientation < 180) {
                            position = 1;
                        } else {
                            position = 2;
                        }
                        if (lastPosition != position) {
                            setFloatViewPostition(position);
                        }
                        lastPosition = position;
                    }
                };
                // Without a usable sensor the listener stays disabled and the side chosen above is
                // kept.
                if (orientationEventListener.canDetectOrientation()) {
                    LogHelper.d(TAG, "Can detect orientation");
                    orientationEventListener.enable();
                } else {
                    LogHelper.d(TAG, "Cannot detect orientation");
                    orientationEventListener.disable();
                }
            }
        }
    }

    /**
     * Values other than 1 and 2 are ignored. Left puts the logo at margin 0, right at mScreenWidth
     * minus the logo width; an open menu is closed with no animation.
     */
    private void setFloatViewPostition(int position) {
        if (position != 1 && position != 2) {
            return;
        }
        if (position == 1) {
            //左侧
            mFloatViewParams.leftMargin = 0;
        } else if (position == 2) {
            int logoWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
            //右侧
            mFloatViewParams.leftMargin = mScreenWidth - logoWidth;
        }

        // Must compare against mPosition before it is overwritten below; a tucked logo swaps to
        // the tucked image of its new side (state 2 left, 3 right).
        if (mIsCling && mPosition != position) {
            if (position == 1) {
                mFloatLogo.setState(2);
            } else {
                mFloatLogo.setState(3);
            }
            mFloatLogo.refresh(position);
        }
        if (mIsShowMenu) {
            mIsShowMenu = false;
            mMenuView.setVisibility(GONE);
        }

        mPosition = position;
        setLayoutParams(mFloatViewParams);
    }

    /**
     * True only when cutout handling was enabled and the cutout has a left safe inset; a null
     * insets or cutout raises an exception that is caught, giving false.
     */
    private boolean needAdjustToRight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowInsets windowInsets = getRootWindowInsets();
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (needAdaptNorchScreen && cutout.getSafeInsetLeft() > 0) {
                    //需要适配刘海屏并且支持 所以判断是否刘海在左边
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Mirror of needAdjustToRight for a cutout with a right safe inset.
     */
    private boolean needAdjustToLeft() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowInsets windowInsets = getRootWindowInsets();
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (needAdaptNorchScreen && cutout.getSafeInsetRight() > 0) {
                    //需要适配刘海屏并且支持 所以判断是否刘海在右边
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The drop zone is a band hiddenAreaWidth wide centred on mScreenWidth/2, from the top down to
     * hiddenAreaHeight; only the logo's left margin is tested. With width 1080 and a zone 200
     * wide, a left margin of 440 to 640 and a top of 0 to the zone height hides the logo.
     */
    private boolean isHideLogo() {
        if (mFloatViewParams.leftMargin >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2
                && mFloatViewParams.leftMargin <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() /
                2 && mFloatViewParams.topMargin >= 0 && mFloatViewParams.topMargin <= mHiddenBar
                .getHiddenAreaHeight()) {
            hide();
            // Marks the manager paused, which makes onConfigurationChanged do nothing until it is
            // cleared.
            FloatViewManager.getInstance().setPaused(true);
            return true;
        }
        return false;
    }

    /**
     * 显示隐藏区域
     */
    private void showBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(VISIBLE);
            // The bar's top margin is adjusted before the highlight test.
            setHiddenBarTopMarginIfNeed();
            if (mFloatViewParams.leftMargin >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth
                    () / 2 && mFloatViewParams.leftMargin <= mScreenWidth / 2 + mHiddenBar
                    .getHiddenAreaWidth() / 2 && mFloatViewParams.topMargin >= 0 &&
                    mFloatViewParams.topMargin <= mHiddenBar.getHiddenAreaHeight()) {
                mHiddenBar.showBackground();
            } else {
                mHiddenBar.hideBackground();
            }
        }
    }

    /**
     * 隐藏区域落在刘海内时，下移到安全区域
     */
    private void setHiddenBarTopMarginIfNeed() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHiddenBar
                .getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && DisPlayUtil.isScreenPortrait
                (mActivity)) {
            //只有 >= android p 并且是竖屏的适合需要做适配
            WindowInsets windowInsets = mRootView.getRootWindowInsets();
            if (windowInsets == null) {
                return;
            }
            DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null) {

                List<Rect> rects = cutout.getBoundingRects();
                if (rects == null || rects.size() == 0) {
                    return;
                }

                View hideView = mHiddenBar.getHideView();

                int[] location = new int[2];
                hideView.getLocationOnScreen(location);

                if (location[0] != 0 && location[1] != 0 && rects.get(0).contains(location[0],
                        location[1])) {
                    layoutParams.topMargin = cutout.getSafeInsetTop();
                }

            }
        }
    }

    /**
     * Null check lets this run after destory has cleared the bar.
     */
    private void hideBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(GONE);
        }
    }

    /**
     * logo
     */
    private FloatLogo mFloatLogo;
    /**
     * 菜单
     */
    private CircleMenu mMenuView;
    private LayoutParams mMenuParams;
    /**
     * 横竖屏或刘海屏切贴边和logo位置
     */
    private int mPosition = 1;

    /**
     * Dereferences mFunctionInfo for the icon URL, so it needs the two-argument constructor. The
     * logo is this view's only child, so with WRAP_CONTENT this view takes the logo's size.
     */
    private void initLogo() {
        mFloatLogo = new FloatLogo.Builder()
                .setLogoResName("a1_sdk_floatview_logo")
                .setLogoParams(50)
                .setHideLeftLogoResName("a1_sdk_floatview_logo_hide_left")
                .setHideRightLogoResName("a1_sdk_floatview_logo_hide_right")
                .setRedPointPicResName("a1_sdk_floatview_redpoint")
                .setRedPointMargin(5)
                .setRedPointParams(7)
                .setLogoImgUrl(mFunctionInfo.getSdk_icon())
                .build(mActivity);

        addView(mFloatLogo);
    }

    /**
     * The menu is a sibling in the container, not a child of this view, so it can be placed on its
     * own and stays visible when onMenushow hides this view.
     */
    private void initMenu() {
        mMenuView = new CircleMenu(mActivity, RADIUS);
        initMenuData();
        mMenuView.setOnMenuItemClickListener(this);
        mMenuView.setMenuStateChangeListener(this);
        mMenuView.setVisibility(GONE);
        mMenuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(mMenuView, mMenuParams);

        //测量被赋予的view
        int menuWidthMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                .UNSPECIFIED);
        int menuheightMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec
                .UNSPECIFIED);
        mMenuView.measure(menuWidthMeasure, menuheightMeasure);
    }

    /**
     * Adds the function list only while the menu holds at most one item, so repeated calls do not
     * duplicate the entries.
     */
    private void initMenuData() {
        if (mMenuView != null && mMenuView.getMenuItemCount() <= 1) {
            mMenuView.addMenuItem(mFunctionInfo.getFunction_lists());
        }
    }

    /**
     * Always returns true, so this view consumes every touch it receives.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mNowX = event.getRawX();
        // Raw Y is measured from the screen top, but the float container sits below a visible
        // status bar, so the status bar height is subtracted then to get container coordinates.
        mNowY = event.getRawY() - (DisPlayUtil.isStatusBarVisible(mActivity)
                ? DisPlayUtil.getStatusHeight(mActivity) : 0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the pending tuck so the logo does not tuck against the edge during the
                // touch.
                removeRunnable();
                mIsMove = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //移动距离超过阈值时才拖动悬浮层
                if ((mTouchStartY - event.getY() > MOVE_DISTANCE) || mTouchStartY - event.getY()
                        < -MOVE_DISTANCE || mTouchStartX - event.getX() > MOVE_DISTANCE ||
                        mTouchStartX - event.getX() < -MOVE_DISTANCE) {
                    mMoveStartY = -1;
                    mMoveEndY = -1;
                    showBar();
                    mFloatLogo.setState(1);
                    //悬浮层在移动时，关闭菜单
                    mIsMove = true;
                    if (mIsShowMenu) {
                        mIsShowMenu = false;
                        mMenuView.setVisibility(GONE);
                    }
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Side is recorded before the drop zone check, so it is set even if the logo ends
                // up hidden.
                judgeLogoPosition();
                // A drop in the zone skips the snap, the tap check and the timer; hide() has
                // already cancelled the timer and hidden the bar.
                if (isHideLogo()) {
                    break;
                }
                suspendMoveEnd();
                hideBar();
                boolean wasMoved = mIsMove;
                mIsMove = false;
                // The release counts as a tap only if the view was not dragged and the finger
                // stayed within UP_DISTANCE of its down point on both axes; only a tap toggles the menu.
                if (!wasMoved && !(mTouchStartY - event.getY() >= UP_DISTANCE) && !(mTouchStartY - event.getY()
                        <= -UP_DISTANCE) && !(mTouchStartX - event.getX() >= UP_DISTANCE) && !
                        (mTouchStartX - event
                                .getX() <= -UP_DISTANCE)) {
                    changeMenuState();
                } else {
                    // After a drag the start point is reset to 0.
                    mTouchStartY = 0;
                    mTouchStartX = 0;
                }
                break;
        }
        return true;
    }

    /**
     * A tap on a tucked logo only untucks it; the next tap opens the menu. If the menu would leave
     * the screen vertically, isOpenMenu starts an animation that calls this method again once the
     * logo reaches a fitting height. Each open or close is reported through the presenter.
     */
    public void changeMenuState() {
        if (mIsCling) {
            mIsCling = false;
            mFloatLogo.setState(1);
            return;
        }
        if (!isOpenMenu()) {
            return;
        }

        if (mIsShowMenu) {
            mIsShowMenu = false;
            mMenuView.hide();
            mPresenter.statisticClick(mActivity, "1", "隐藏浮层", "hide_window");
        } else {
            mIsShowMenu = true;
            // The position is set before show() so the menu appears beside the logo.
            updateMenuPosition();
            mMenuView.show();
            mPresenter.statisticClick(mActivity, "1", "打开浮层", "open_window");
        }
    }

    /**
     * The margin is the pointer position minus the grab offset: raw X 500 with the logo grabbed 30
     * pixels from its left edge gives leftMargin 470, then clamped to the screen.
     */
    private void updateViewPosition() {
        mFloatViewParams.leftMargin = (int) (mNowX - mTouchStartX);
        mFloatViewParams.topMargin = (int) (mNowY - mTouchStartY);

        viewMoveRestrict();

        setLayoutParams(mFloatViewParams);
    }

    /**
     * Clamps both margins to 0 through size minus logo width; the logo width also serves as its
     * height.
     */
    private void viewMoveRestrict() {
        int logoWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
        if (mFloatViewParams.leftMargin > mScreenWidth - logoWidth) {
            mFloatViewParams.leftMargin = mScreenWidth - logoWidth;
        } else if (mFloatViewParams.leftMargin <= 0) {
            mFloatViewParams.leftMargin = 0;
        }
        if (mFloatViewParams.topMargin >= mScreenHeigh - logoWidth) {
            mFloatViewParams.topMargin = mScreenHeigh - logoWidth;
        } else if (mFloatViewParams.topMargin <= 0) {
            mFloatViewParams.topMargin = 0;
        }
    }

    /**
     * Centres the menu vertically on the logo: top = logoTop + logoWidth/2 - menuHeight/2, so a
     * logo at 400, 150 wide, with a 660 high menu gives 145. On the left the menu starts at 0; on
     * the right it ends at the screen edge.
     */
    private void updateMenuPosition() {
        int logoWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
        if (mPosition == 1) {
            mMenuView.updatePosition(mPosition);
            int menuHeight = mMenuView.getMeasuredHeight();
            mMenuParams.topMargin = mFloatViewParams.topMargin + logoWidth / 2 - menuHeight / 2;
            mMenuParams.leftMargin = 0;
            mMenuView.setLayoutParams(mMenuParams);
        } else {
            mMenuView.updatePosition(mPosition);
            int menuWidth = mMenuView.getMeasuredWidth();
            int menuHeight = mMenuView.getMeasuredHeight();
            mMenuParams.topMargin = mFloatViewParams.topMargin + logoWidth / 2 - menuHeight / 2;
            mMenuParams.leftMargin = mScreenWidth - menuWidth;
            mMenuView.setLayoutParams(mMenuParams);
        }
    }

    /**
     * 判断悬浮窗打开时是否会超出范围
     */
    private boolean isOpenMenu() {
        int logoChardWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
        if (mFloatViewParams.topMargin < mMenuView.getMeasuredHeight() / 2 - logoChardWidth / 2) {
            moveLogo(mFloatViewParams.topMargin, mMenuView.getMeasuredHeight() / 2 -
                    logoChardWidth / 2, true);
            return false;
        } else if (mFloatViewParams.topMargin > mScreenHeigh - mMenuView.getMeasuredHeight() / 2
                - logoChardWidth / 2) {
            moveLogo(mFloatViewParams.topMargin, mScreenHeigh - mMenuView.getMeasuredHeight() / 2
                    - logoChardWidth / 2, true);
            return false;
        }
        return true;
    }

    /**
     * 贴边
     */
    public void suspendMoveEnd() {
        if (needAdjustToRight()) {
            int logoChardWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
            mFloatViewParams.leftMargin = mScreenWidth - logoChardWidth;
            mIsCling = false;
            //存在右侧刘海（刘海在左边）
            mPosition = 2;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        } else if (needAdjustToLeft()) {
            mFloatViewParams.leftMargin = 0;
            mIsCling = false;
            mPosition = 1;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        } else {
            // This branch only moves the margin; mPosition comes from judgeLogoPosition or an
            // earlier call.
            if (mScreenWidth / 2 <= mFloatViewParams.leftMargin) {
                int logoChardWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
                mFloatViewParams.leftMargin = mScreenWidth - logoChardWidth;
            } else {
                mFloatViewParams.leftMargin = 0;
                mIsCling = false;
                mPosition = 1;
                mFloatLogo.setState(1);
                mFloatLogo.refresh(mPosition);
            }
        }
        setLayoutParams(mFloatViewParams);
        timerAgain();
    }

    /**
     * Replaces any pending tuck, waiting longer while the menu is open.
     */
    private void timerAgain() {
        if (handler != null) {
            handler.removeCallbacks(clingBoundaryRunnable);
            if (mIsShowMenu) {
                handler.postDelayed(clingBoundaryRunnable, LONG_TIME);
            } else {
                handler.postDelayed(clingBoundaryRunnable, TIME);
            }
        }
    }

    /**
     * show() resets the logo to the untucked state and reposts the runnable, so the tucked state
     * and mIsCling are set after it, and another tuck is scheduled TIME later.
     */
    private void suspendClingBoundary() {
        show();
        if (mFloatLogo != null) {
            if (mPosition == 1) {
                mFloatLogo.setState(2);
            } else if (mPosition == 2) {
                mFloatLogo.setState(3);
            }
            mFloatLogo.refresh(mPosition);
        }
        setLayoutParams(mFloatViewParams);
        mIsCling = true;  //贴边了
    }

    public void removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable);
    }

    /**
     * Left half gives 1, the rest 2: with width 1080, margin 539 gives 1 and 540 gives 2.
     */
    private void judgeLogoPosition() {
        if (mScreenWidth / 2 > mFloatViewParams.leftMargin) {
            mPosition = 1;
        } else {
            mPosition = 2;
        }
    }

    /**
     * On expiry closes an open menu without animation and tucks the logo against its edge.
     */
    protected Runnable clingBoundaryRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsShowMenu) {
                mIsShowMenu = false;
                mMenuView.setVisibility(GONE);
            }
            suspendClingBoundary();
        }
    };

    /**
     * Skipped while the manager is paused or before the logo exists. Re-reads the content size,
     * keeps a right-side logo on the new right edge and a left-side logo at its old margin, then
     * restarts the timer.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.d(TAG, "onConfigurationChanged");
        if (FloatViewManager.getInstance().isPaused()) {
            return;
        }
        if (mFloatLogo == null) {
            return;
        }
        show();
        // Removes the tuck that show() just posted, so only the one posted at the end of this
        // method is pending.
        removeRunnable();
        getSreenSize();

        int logoWidth = DisPlayUtil.toDp(mActivity, mFloatLogo.getParams().getLogoSize());
        int left = mFloatViewParams.leftMargin;
        int top = mFloatViewParams.topMargin;
        // A top beyond the new height is pulled back: a top of 1800 with a new height of 1000 and
        // a 150 logo becomes 850.
        if (top > mScreenHeigh) {
            top = mScreenHeigh - logoWidth;
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mPosition == 2) {
                    mFloatViewParams.leftMargin = mScreenWidth - logoWidth;
                    mFloatViewParams.topMargin = top;
                } else {
                    mFloatViewParams.leftMargin = left;
                    mFloatViewParams.topMargin = top;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (mPosition == 2) {
                    mFloatViewParams.leftMargin = mScreenWidth - logoWidth;
                    mFloatViewParams.topMargin = top;
                } else {
                    mFloatViewParams.leftMargin = left;
                    mFloatViewParams.topMargin = top;
                }
                break;
            default:
                break;
        }
        setLayoutParams(mFloatViewParams);
        handler.postDelayed(clingBoundaryRunnable, TIME);
    }

    /*********************
     * 显示&悬浮层隐藏
     ***********************/

    public void show() {
        LogHelper.e(TAG, "----------------show-----------------");
        removeRunnable();
        if (mMenuView != null) {
            mMenuView.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
        if (mFloatLogo != null) {
            setLogoRedPointState();
            mFloatLogo.setState(1);
            mIsCling = false;
            mFloatLogo.show();
        }
        handler.postDelayed(clingBoundaryRunnable, TIME);
        initWatcher();

        if (mMoveStartY != -1 && mMoveEndY != -1) {
            // Animates from the recorded end back to the start with no menu opening; moveLogo
            // records the reversed pair, so both fields are reset to -1 straight after.
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    /**
     * The presenter decides from mFunctionInfo whether the logo shows its red point.
     */
    private void setLogoRedPointState() {
        if (mPresenter != null && mPresenter.hasRedPoint(mFunctionInfo)) {
            mFloatLogo.setRedPointState(true);
        } else {
            mFloatLogo.setRedPointState(false);
        }
    }

    /**
     * Cancels the timer, clears menu and drag state, hides the bar, logo and menu, and stops
     * watching the content size; mIsShowing is left unchanged.
     */
    public void hide() {
        LogHelper.e(TAG, "----------------hide-----------------");
        hideBar();
        removeRunnable();
        mIsShowMenu = false;
        mIsMove = false;
        setVisibility(GONE);
        if (mFloatLogo != null) {
            mFloatLogo.hide();
        }

        if (mMenuView != null) {
            mMenuView.setVisibility(GONE);
        }
        disposeWatcher();
    }

    /**
     * Changed only through setShowing; when false, onViewSizeChanged stores the new width and
     * returns.
     */
    private boolean mIsShowing = false;
    private ViewGroup mActivityContentView;
    private ViewSizeWatcher mWatcher;
    private FunctionInfo mFunctionInfo;

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setShowing(boolean showing) {
        this.mIsShowing = showing;
    }

    /*********************
     * 监听内容区域尺寸变化
     ***********************/

    private void initWatcher() {
        if (mWatcher == null && mActivityContentView != null) {
            mWatcher = new ViewSizeWatcher(mActivityContentView);
            mWatcher.setListener(this);
            mWatcher.setup();
        }
    }

    private void disposeWatcher() {
        if (mWatcher != null) {
            mWatcher.dispose();
            mWatcher = null;
        }
    }

    /**
     * Only the width is updated, even while not showing. When showing, the menu's top is aligned
     * with the logo's top and its side set, then the logo is snapped to an edge again.
     */
    @Override
    public void onViewSizeChanged(View v, int w, int h) {
        LogHelper.d(TAG, "onViewSizeChanged width=" + w + ",height=" + h);
        mScreenWidth = w;
        if (!mIsShowing) {
            return;
        }

        if (mIsShowing) {
            if (mPosition == 1) {
                mMenuParams.topMargin = mFloatViewParams.topMargin;
                mMenuParams.leftMargin = 0;
            } else if (mPosition == 2) {
                mMenuParams.topMargin = mFloatViewParams.topMargin;
                mMenuParams.leftMargin = mScreenWidth - mMenuView.getWidth();
            }
            mMenuView.setLayoutParams(mMenuParams);
        }
        suspendMoveEnd();
    }

    /***************
     * 悬浮菜单点击事件
     *******************/
    @Override
    public void onMenuItemClick(String menuKey, MenuFunctionInfo menuFunctionInfo) {
        if ("CLOSE".equals(menuKey)) {
            changeMenuState();
        } else {
            if (mPresenter != null && mPresenter.onMenuClick(mActivity, mFunctionInfo, menuFunctionInfo)) {
                mMenuView.setRedPointState(menuFunctionInfo);
            }
        }
    }

    /***************
     * 悬浮菜单菜单显示状态监听
     *******************/
    @Override
    public void onMenushow() {
        hideBar();
        removeRunnable();
        mIsShowMenu = true;
        mIsMove = false;
        setVisibility(GONE);
    }

    @Override
    public void onMenuHide() {
        show();
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    /**
     * 以动画移动悬浮窗的纵向位置
     */
    public void moveLogo(int startY, final int endY, final boolean openMenu) {
        mMoveStartY = startY;
        mMoveEndY = endY;
        ValueAnimator animator = ValueAnimator.ofInt(startY, endY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mFloatLogo == null || mMenuView == null) {
                    return;
                }
                int animationValue = (Integer) animation.getAnimatedValue();
                mFloatViewParams.topMargin = animationValue;
                setLayoutParams(mFloatViewParams);
                // The last frame delivers endY, so with openMenu the menu opens once the logo has
                // reached a height where it fits.
                if (animationValue == endY && openMenu) {
                    changeMenuState();
                }
            }
        });
        animator.setDuration(800);
        animator.setTarget(this);
        animator.start();
    }

    /**
     * Clears animations and flags, drops references to the logo, menu, bar and function info,
     * disables the orientation listener and cancels the pending tuck; the null checks in show,
     * onConfigurationChanged and moveLogo guard use after this.
     */
    public void destory() {
        clearAnimation();
        mFloatLogo.clearAnimation();
        mMenuView.clearAnimation();
        mHiddenBar.clearAnimation();

        mIsMove = false;
        mIsCling = false;
        mIsShowMenu = false;
        mIsShowing = false;

        mFloatLogo = null;
        mMenuView = null;
        mHiddenBar = null;
        mFunctionInfo = null;

        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        removeRunnable();
    }
}
