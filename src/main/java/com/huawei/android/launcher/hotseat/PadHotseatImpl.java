/*
 * Lays out and resizes the pad launcher's productivity dock. The dock is a row of a main pinned
 * cell layout, a recent-apps cell layout behind a draggable divider and, when shown, a cockpit
 * control cell layout with its own divider. onLayoutImpl adds up the widths of the visible parts,
 * centres the row on the screen and places each part, with the order mirrored for right-to-left
 * layouts. A divider drag flows from a touch listener into down, move and up or cancel handlers:
 * down records widths, margins and drag bounds and locks orientation, move rewrites layout params
 * directly, up snaps to a whole icon count, saves it in Settings and animates, and cancel restores
 * what down recorded. The flags mIsLineDrag and mIsCockpitDockLineDrag are shared with layout,
 * which leaves divider margins alone while a drag runs. Subclasses supply the divider clamping
 * rule and the width animation, and may override the mobile, cockpit and cell-width hooks.
 */
package com.huawei.android.launcher.hotseat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.HotseatCellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.cockpitcontrol.CockpitControlAnimationManager;
import com.huawei.android.launcher.cockpitcontrol.CockpitControlManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.controller.HotseatRecentCellVc;
import com.huawei.android.launcher.lifecycle.LauncherCustomizationSet;
import com.huawei.android.launcher.lifecycle.Lifecycle;
import com.huawei.android.launcher.lifecycle.generic.LauncherGenericSet;
import com.huawei.android.launcher.productivity.AllAppsListFocusHelper;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.productivity.ProRecentAndWallpaperListener;
import com.huawei.android.launcher.productivity.ProductivityDockLine;
import com.huawei.android.launcher.productivity.ProductivityGenericMotion;
import com.huawei.android.launcher.productivity.ProductivityRecentCellLayout;
import com.huawei.android.launcher.productivity.WorkspacePopupMenu;
import com.huawei.android.launcher.productivity.animation.ProductivityRecentLayoutAnimation;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.manager.ProductivityContinuityManager;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.productivity.utilities.ProductivityAnimationUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityBackgroundUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.splitscreen.SplitScreenMgr;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.view.ViewEx;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Hotseat被优化为产品一体机后的功能和显示分发具体类
 */
public abstract class PadHotseatImpl extends NormalHotseatImpl implements Lifecycle {
    /**
     * 消费所有触摸事件的空监听
     */
    protected final View.OnTouchListener mEmptyTouchListener = (v, e) -> true;

    /**
     * 摩擦曲线插值器
     */
    protected static final TimeInterpolator FRICTION_CURVES = new CubicBezierInterpolator(0.4F, 0.0F, 0.4F, 1.0F);

    // 最近区安排的父级cellLayout
    protected CellLayout mRecentCelllayout = null;

    // hotseat divider所在的帧布局
    protected FrameLayout mDockLineArea = null;

    // hotseat divider线
    protected ProductivityDockLine mDockLine = null;

    // 钉住区的最大钉住个数
    protected int mDockPinedMaxIconNum = 0;

    // divider和dock的圆角值
    protected int mDockerCornerRadius = 0;

    // divider的宽
    protected int mDockLineWidth = 0;

    // divider的高
    protected  int mDockLineHeight = 0;

    // 拖拽操作divider线的标志位
    protected boolean mIsLineDrag = false;

    // 最近区的监听逻辑
    protected ProRecentAndWallpaperListener mProRecentListener = null;

    // 最近区的动效类
    protected ProductivityRecentLayoutAnimation mRecentLayoutAnimation = null;

    // hotseat的绘制动画的监听回调
    protected AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {

        // Runs when the hotseat draw animation finishes. It marks the launcher unlock animation as
        // done and turns clipping and outlines back on through setHotseatViewOutline(true), which
        // also makes every recent child visible again and requests layout.
        @Override
        public void onAnimationEnd(Animator animation) {
            LauncherGenericMotionListener.getInstance().setLauncherUnlockAnimationState(true);
            setHotseatViewOutline(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled animation does not re-enable clipping here; it only puts the dock parts
            // back at zero vertical translation.
            handleAnimationCancle();
        }
    };

    // 是否为从右到左布局
    protected boolean mIsRtl = false;

    // 当前的最近区布局宽度
    protected int mOldWidth = 0;

    // 手指按到divider线上的x坐标偏移
    protected int mOffsetX = 0;

    // 最大的右边移动距离
    protected int mMaxRightDrag = 0;

    // 最小的左边移动距离
    protected int mMinLeftDrag = 0;

    // cockpitControl的小窗依托区
    protected CellLayout mCockpitControlCelllayout = null;

    // hotseat分割区的divider线
    protected ProductivityDockLine mCockpitControlDockLine = null;

    // hotseat小窗区分割区的父控件
    protected FrameLayout mCockpitControlDockLineArea = null;

    // 触控刚刚按下时小窗依托区的宽
    protected int mOldCockpitControlLayoutWidthWhenTouchDown = 0;

    /**
     * 处理拖拽操作divider线的触摸事件监听
     */
    protected View.OnTouchListener mTouchListener = (v, event) -> {
        // For null input or in split-screen state the listener returns false so the event passes
        // on. Every other event is consumed by returning true, so once the divider receives
        // ACTION_DOWN the whole gesture stays with it.
        if (v == null || event == null || SplitScreenMgr.getInstance().isInSplitScreenState()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen x minus the finger's offset inside the divider area (taken at down)
                // is the divider area's would-be left margin; getNewLocation then keeps it between
                // the bounds computed in handleTouchActionDown.
                handleTouchMove((int) event.getRawX() - mOffsetX, mMaxRightDrag, mMinLeftDrag, mOldWidth);
                // Any open shortcuts popup is closed on every move frame of the drag.
                mLauncher.closeShortcutsContainer(false);
                break;
            case MotionEvent.ACTION_UP:
                // The drag flag is cleared before handleTouchUp, so layout passes triggered by the
                // width animation may position the divider again through layoutDockLine.
                mIsLineDrag = false;
                handleTouchUp(mOldWidth);
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel and outside both go to the restore path, which puts back the recent width and
            // divider margin captured at down.
            case MotionEvent.ACTION_OUTSIDE:
                handleTouchCancelOutside(mOldWidth);
                break;
            default:
                break;
        }
        return true;
    };

    /**
     * 处理拖拽Cockpit的dockline的触控监听
     * 在分屏状态下需要直接返回false
     */
    protected View.OnTouchListener mCockpitDockLineTouchListener = (v, event) -> {
        // Same guard as the recent divider listener: null input or split-screen state returns
        // false, and all other events are consumed.
        if (v == null || event == null || SplitScreenMgr.getInstance().isInSplitScreenState()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleCockpitDockLineTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Unlike the recent divider listener, the raw x is passed unchanged;
                // handleCockpitLineTouchMove subtracts the down offset itself.
                handleCockpitLineTouchMove((int) event.getRawX());
                mLauncher.closeShortcutsContainer(false);
                break;
            case MotionEvent.ACTION_UP:
                handleCockpitDockLineTouchUp();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // The restore path gets the recent width and the cockpit width that were saved at
                // touch down, so both docks return to their sizes from before the drag.
                handleTouchOutsideForCockpitLine(mOldWidth, mOldCockpitControlLayoutWidthWhenTouchDown);
                break;
            default:
                break;
        }
        return true;
    };


    /**
     * Left margin of the recent divider area at touch down. Move frames measure travel from it,
     * cancel restores it, and the cockpit divider keeps its offset to it.
     */
    private int mLineLocationX = 0;

    /**
     * Generic motion observer created and registered in init.
     */
    private ProductivityGenericMotion mGenericMotion = null;

    /**
     * Last left margin written by updateLineLocation. Starting at -1 lets the first real position
     * through, and a repeated value skips the setLayoutParams call.
     */
    private int mLineOldLocation = -1;

    // 马达震动的类
    private Vibrator mVibrator = null;

    /**
     * Set on the first move frame of a recent divider drag, once the mask has been added and faded
     * in; touch up and cancel clear it.
     */
    private boolean mIsLineFirstDrag = false;

    // 在初次拖拽rividerLine时的遮罩
    private ImageView mMaskImageView = null;

    // 标识上一次更新影子时显示图标的数量
    private int mPreRecentCount = 0;

    // 是否在拖拽大的cockpitDockLine
    private boolean mIsCockpitDockLineDrag = false;

    // 当前大的cockpitControl布局的宽
    private int mOldCockpitControlLayoutWidth = 0;

    // 处理拖拽大的dockline时的偏移坐标
    private int mCockpitDockLineOffsetX = 0;

    // 当前的dockline的横坐标
    private  int mCockpitDockLineLocationX = 0;

    // The cockpit line's left margin captured at touch down, restored on cancel.
    private int mCockpitDockLineLocationXWhenTouchDown = 0;

    // 标识上次更新位置时的值
    private int mCockpitLineOldLocation = -1;

    // 上一次移动时cockpit显示的最大图标索引
    private int mOldCockpitShowNum = 0;

    // 最小的靠左拖拽距离
    private int mCockpitLeftMinDrag = 0;

    // 最大的靠右拖拽距离
    private int mCockpitRightMaxDrag = 0;

    /**
     * Switches clipping and outline clipping on or off for the hotseat, the main dock and the
     * attached recent layout, then requests layout. With clip true every inner recent child
     * becomes visible. With clip false the children at cell x 0 up to inner count minus show count
     * are hidden. For example, with 7 children and 4 shown, cells 0 to 2 are hidden and the last
     * four stay visible while drawing is unclipped.
     */
    protected void setHotseatViewOutline(boolean clip) {
        setClipChildren(clip);
        if (mContent != null) {
            mContent.setClipToOutline(clip);
        }
        if (mRecentCelllayout != null && mRecentCelllayout.getParent() != null) {
            mRecentCelllayout.setClipToOutline(clip);
            int hideChildCount = mRecentCelllayout.getInnerChildCount() - Settings.getShowCountOfRecents();
            if (clip) {
                hideChildCount = mRecentCelllayout.getInnerChildCount();
            }
            for (int i = 0; i < hideChildCount; i++) {
                View visibleView = mRecentCelllayout.getChildAt(i, 0);
                if (visibleView != null) {
                    visibleView.setVisibility(clip ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        refreshLayoutAndLine();
    }

    /**
     * Puts the main dock back at zero vertical translation, and the divider area and recent layout
     * too when they are attached.
     */
    protected void handleAnimationCancle() {
        if (mContent != null) {
            mContent.setTranslationY(0);
        }
        if (mDockLineArea != null && mDockLineArea.getParent() != null) {
            mDockLineArea.setTranslationY(0);
        }
        if (mRecentCelllayout != null && mRecentCelllayout.getParent() != null) {
            mRecentCelllayout.setTranslationY(0);
        }
    }

    /**
     * Starts a recent divider drag. It records the finger offset inside the divider area, the
     * requested recent width and the divider margin. When the cockpit is shown it also records the
     * cockpit width and cockpit divider margin, so move frames can carry the cockpit divider along
     * and cancel can restore it.
     */
    protected void handleTouchActionDown(MotionEvent event) {
        if (event == null) {
            return;
        }
        mIsLineDrag = true;
        mOffsetX = (int) event.getX();
        mOldWidth = getRecentLayoutWidth();
        mLineLocationX = getLineLocation();
        int lineAreaWidth = ProductivityDockData.getLineAreaWidth();
        int screenWidth = CellNumCalculator.getScreenSize(mLauncher).x;
        int maxRecentWidth = getRecentMaxWidth();
        int cockpitWidth = 0;
        if (ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            mOldCockpitControlLayoutWidthWhenTouchDown = getCockpitControlLayoutWidth();
            mCockpitDockLineLocationX = getCockpitDockLineLocation();
            cockpitWidth = getCockpitDockAndLineAreaWidth();
        }
        int mobileCellWidth = getMobileCellAndMobileAreaWidth();
        int minRecentWidth = ProductivityDockData.getCountRecentWidth(1);
        int mainDockWidth = mContent.getMeasuredWidth();

        // horMargin is the centred side margin if the recent area were at its maximum width, and
        // iconMargin is the margin with only one recent icon. Because the row is always centred,
        // the divider's extreme positions are these margins plus the widths that sit in front of
        // it.
        int horMargin = (screenWidth - maxRecentWidth - mainDockWidth - mobileCellWidth - lineAreaWidth - cockpitWidth)
            / 2;
        int iconMargin = (screenWidth - minRecentWidth - mainDockWidth - mobileCellWidth - lineAreaWidth - cockpitWidth)
            / 2;

        // LTR example: screen 2000, main 600, max recent 500, one-icon recent 100, line area 20,
        // no mobile or cockpit. horMargin = (2000-500-600-20)/2 = 440 and iconMargin = 640, so the
        // divider ranges from 1040 (recent widest) to 1240 (one icon). In RTL the divider sits
        // right of the recent area, so its bounds are the margin plus the recent width.
        if (mIsRtl) {
            mMinLeftDrag = iconMargin + minRecentWidth;
            mMaxRightDrag = horMargin + maxRecentWidth;
        } else {
            mMinLeftDrag = horMargin + mainDockWidth + mobileCellWidth + cockpitWidth;
            mMaxRightDrag = iconMargin + mainDockWidth + mobileCellWidth + cockpitWidth;
        }
        // Vibrates, turns clipping off and locks screen orientation for the length of the drag;
        // both touch up and cancel unlock orientation.
        VibratorUtil.doVibrateExWhenDragDockLine(mVibrator);
        setClipChildren(false);
        mLauncher.lockScreenOrientation("PadHotseatImpl.productivity dock split line drag start");
    }

    /**
     * Collects the views that currently form the dock row. The main dock is always added; the
     * divider area and recent layout are added only while attached to a parent.
     */
    protected void getHotseatViews(List<View> views) {
        views.add(mContent);
        if (mDockLineArea != null && mDockLineArea.getParent() != null) {
            views.add(mDockLineArea);
        }
        if (mRecentCelllayout != null && mRecentCelllayout.getParent() != null) {
            views.add(mRecentCelllayout);
        }
    }

    /**
     * Cancel path. If a drag was running, the recent width and divider margin captured at down are
     * written back. The drag is reported with the same before and after counts, using the main
     * dock's inner child count as the total. Clipping comes back on, orientation is unlocked and
     * the mask is removed whether or not it was shown.
     */
    private void handleTouchCancelOutside(int oldWidth) {
        if (mIsLineDrag) {
            mIsLineDrag = false;
            // 恢复
            ProductivityDockUtilities.updateRecentLayoutWidth(mRecentCelllayout, oldWidth);
            updateLineLocation(mLineLocationX);
        }
        int curShowcount = Settings.getShowCountOfRecents();
        int totalCount = mContent.getInnerChildCount();
        ProductivityReporter.reportDragLine(mLauncher, totalCount, curShowcount, totalCount, curShowcount);
        setClipChildren(true);
        mLauncher.unlockScreenOrientation("PadHotseatImpl.productivity dock split line drag cancel");

        alphaAnimEndRunnable();
        mIsLineFirstDrag = false;
    }

    /**
     * Ends a recent drag. The current measured width is snapped to a whole icon count, that count
     * is stored, the recent layout animates to the width for exactly that count, and the count is
     * announced for accessibility.
     */
    protected void handleTouchUp(int oldWidth) {
        int showCount = calShowCountOfRecent();
        resetDataTouchUp(oldWidth, showCount);
        doRecentLayoutWidthAnim(ProductivityDockData.getCountRecentWidth(showCount));
        if (mLauncher != null) {
            Utilities.sendAccessibilityEvent(mLauncher.getResources().getQuantityString(
                R.plurals.recent_dock_show_count_content_description, showCount, showCount));
        }
    }

    protected void resetDataTouchUp(int oldWidth, int showCount) {
        // The count before the change is read first because the drag report needs both the old and
        // the new value.
        int preRecentShowCount = Settings.getShowCountOfRecents();
        Logger.dbg("PadHotseatImpl", "preRecentShowCount " + preRecentShowCount);
        // The portrait count is written only when the device is in portrait; the landscape count
        // is written in every orientation.
        if (!Utilities.isLandscape(mLauncher)) {
            Settings.setPortShowCountOfRecents(showCount, false);
        }
        Settings.setLandShowCountOfRecents(showCount, true);
        // Focus is moved off icons that the shrink will hide before subclasses resize cells
        // through resizeCellCap.
        clearWillHideViewFocus(showCount, oldWidth);
        resizeCellCap(showCount);
        int totalCount = mContent.getInnerChildCount();
        ProductivityReporter.reportDragLine(mLauncher, totalCount, preRecentShowCount, totalCount, showCount);
        mLauncher.unlockScreenOrientation("PadHotseatImpl.productivity dock split line drag end");
        // If this drag showed the mask, it fades out and alphaAnimEndRunnable removes it when the
        // fade ends.
        if (mIsLineFirstDrag) {
            mRecentLayoutAnimation.doMaskAlphaDownAnim(mMaskImageView, mIsRtl, () -> {
                alphaAnimEndRunnable();
            });
            mIsLineFirstDrag = false;
        }
    }

    /**
     * Converts the recent layout's measured width into an icon count, rounding up only when the
     * leftover is more than half a cell. Example: measured 570, padding 20, cell 120 gives 550/120
     * = 4 with 70 left over; 70 > 60, so the result is 5. At 560 the leftover is exactly 60, so
     * the count stays 4.
     */
    protected int calShowCountOfRecent() {
        int mainShowCountWidth = mRecentCelllayout.getMeasuredWidth() - ProductivityDockData.getLayoutHorPadding();
        int dockCellWidth = getRecentCellWidth();
        int mainShowCount = mainShowCountWidth / dockCellWidth;
        if (mainShowCountWidth % dockCellWidth > (dockCellWidth / 2)) {
            mainShowCount += 1;
        }
        // The raw count is saved as the maximum before it is combined with the number of recent
        // children through getMinValue and kept at a minimum of 1.
        Settings.setMaxCountOfRecents(mainShowCount);
        return Math.max(DataProcessUtil.getMinValue(
            mRecentCelllayout.getShortcutsAndWidgets().getChildCount(), mainShowCount), 1);
    }

    /**
     * Subclasses animate the recent layout to the given width; called after a recent drag ends and
     * after a cockpit drag resizes the recent area.
     */
    protected abstract void doRecentLayoutWidthAnim(int width);

    /**
     * Hook with an empty default, called on recent touch up with the snapped count.
     */
    protected void resizeCellCap(int showCount) {}

    public abstract void setDockViewsBackground();

    @Override
    public void init(Context context, Hotseat hotSeat) {
        // With a null context or hotseat, init logs and returns before super.init, so nothing else
        // is set up or registered.
        if (context == null || hotSeat == null) {
            Logger.warn("PadHotseatImpl", "Init with null param.");
            return;
        }
        super.init(context, hotSeat);
        mVibrator = context.getSystemService(Vibrator.class);
        hotSeat.setDefaultFocusHighlightEnabled(false);
        // Registering as a lifecycle observer is what delivers onPostCreate, onPreResume,
        // onPrePause, onPreStop and onDestroy to this object.
        LauncherCustomizationSet.getInstance().addLifecycleObserver(this);
        // The right-to-left flag is read once here; drag bounds and every layout helper branch on
        // it.
        mIsRtl = RtlUtil.isRtl(mLauncher.getResources());
        // initDock reads mDockPinedMaxIconNum, mDockLineWidth and mDockLineHeight, so any non-zero
        // values for them must be set before init runs.
        initDock();
        mGenericMotion = new ProductivityGenericMotion();
        LauncherGenericSet.getInstance().addGenericMotionObserver(mGenericMotion);

        // 非折叠设备才注册车机协同状态监听
        if (!FoldDeviceManager.isFoldable()) {
            ProductivityContinuityManager.getInstance().startDeviceStateListener();
        }
    }

    /**
     * Publishes the pinned icon limit, builds the recent layout, then wraps the divider line in a
     * FrameLayout area, centred at the configured size. The area carries the drag touch listener;
     * layoutDockLine adds it to the hotseat later.
     */
    protected void initDock() {
        LauncherApplication.setDockMaxIconNum(mDockPinedMaxIconNum);
        initRecentCellLayout();
        mDockLine = new ProductivityDockLine(mLauncher);
        mDockLine.setDefaultFocusHighlightEnabled(false);
        FrameLayout.LayoutParams layoutParentParam = new FrameLayout.LayoutParams(
            mDockLineWidth, mDockLineHeight);
        layoutParentParam.gravity = Gravity.CENTER;
        mDockLineArea = new FrameLayout(mLauncher);
        mDockLineArea.addView(mDockLine, layoutParentParam);
        mDockLineArea.setOnTouchListener(mTouchListener);
        mDockLineArea.setDefaultFocusHighlightEnabled(false);
        mDockLineArea.setContentDescription(mLauncher.getString(R.string.dock_line_area_content_description));
    }

    /**
     * Cell width used to convert recent widths into icon counts; overridable.
     */
    protected int getRecentCellWidth() {
        return ProductivityDockData.getDockCellWidth();
    }

    /**
     * One move frame of a recent divider drag. Frames that arrive after up or cancel cleared the
     * drag flag are ignored.
     */
    private void handleTouchMove(int moveDistance, int maxRight, int minLeft, int oldWidth) {
        if (!mIsLineDrag) {
            return;
        }
        // getNewLocation turns the raw position into the divider's new left margin using the
        // bounds from touch down.
        int newLineLocationX = getNewLocation(moveDistance, maxRight, minLeft);
        if (ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            // When the cockpit layout is shown, moving the line in the direction that grows the
            // recent area is refused once the pinned, recent and cockpit counts already fill the
            // allowed total, as checked by canMoveRecentLineWhenCockpitShown.
            int growDelta = mIsRtl ? newLineLocationX - mLineLocationX : mLineLocationX - newLineLocationX;
            // Growth is the divider travel toward the main dock: leftward in LTR, rightward in
            // RTL. Growth is refused while the pinned, recent and cockpit counts already reach the
            // allowed total.
            if (growDelta > 0 && !canMoveRecentLineWhenCockpitShown()) {
                return;
            }
            // The cockpit divider keeps the offset to the recent divider that it had at touch
            // down, so it shifts by the same travel.
            int newCockpitLocationX = mCockpitDockLineLocationX - mLineLocationX + newLineLocationX;
            updateCockpitLineLocation(newCockpitLocationX);
        }
        updateLineLocation(newLineLocationX);
        // The recent width changes by twice the divider travel because the row is centred and
        // shifts by half of any growth. LTR example: a 30 px move left from the down position
        // makes the recent area 60 px wider than at down.
        int newWidth = mIsRtl ? (oldWidth + (newLineLocationX - mLineLocationX) * 2)
            : (oldWidth + (mLineLocationX - newLineLocationX) * 2);
        // Rounded count, for example 300/120 = 2.5 rounds to 3; an accessibility announcement is
        // sent only when this count differs from the last one announced.
        int newCount = Math.round(newWidth / (float)getRecentCellWidth());
        if (newCount != mPreRecentCount) {
            Utilities.sendAccessibilityEvent(mLauncher.getResources().getQuantityString(
                R.plurals.recent_dock_current_count_content_description, newCount, newCount));
            mPreRecentCount = newCount;
        }
        ProductivityDockUtilities.updateRecentLayoutWidth(mRecentCelllayout, newWidth);
        doRecentLayoutAnimation(newWidth);
        // On the first move of a drag, the mask image is set up at alpha 0, attached to the recent
        // layout if needed and faded in. On two-panel fold devices it is made gone instead.
        // mIsLineFirstDrag keeps this to once per drag.
        if (!mIsLineFirstDrag) {
            // 首次拖拽时在最近区上显示遮罩
            mMaskImageView.setVisibility(View.VISIBLE);
            if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
                // 平板折叠设备：折叠屏两个半屏时不需要遮罩
                mMaskImageView.setVisibility(View.GONE);
            }
            mRecentCelllayout.setFadingEdgeLength(100);
            mMaskImageView.setAlpha(0.0F);
            if (mRecentCelllayout instanceof ProductivityRecentCellLayout) {
                ((ProductivityRecentCellLayout)mRecentCelllayout).setMaskingImageView(mMaskImageView,
                ProductivityDockData.getIconSize() / 3);
            }
            if (mMaskImageView.getParent() == null) {
                mRecentCelllayout.addView(mMaskImageView);
            }
            mRecentLayoutAnimation.doMaskAlphaUpAnim(mMaskImageView, mIsRtl);
            mIsLineFirstDrag = true;
        }
    }

    /**
     * Places the dock parts on one centred row. The total width is the mobile area, plus cockpit
     * and its line if shown, plus recent layout and divider area if recent is attached, plus the
     * main dock. startLeft centres that total on the screen, for example screen 2000 and total
     * 1400 give 300, and startTop centres the cell layout inside the hotseat.
     */
    @Override
    public void onLayoutImpl(boolean changed, int left, int top, int right, int bottom) {
        boolean useRecent = mRecentCelllayout.getParent() != null;
        int beforeMainDockWidth = getMobileCellAndMobileAreaWidth();
        if (ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            beforeMainDockWidth += getCockpitDockAndLineAreaWidth();
        }
        if (useRecent) {
            // The divider area's own layout width is preferred once it has params; before that the
            // default line area width is used.
            int lineWidth = mDockLineArea != null && mDockLineArea.getLayoutParams() != null ?
                mDockLineArea.getLayoutParams().width : ProductivityDockData.getLineAreaWidth();
            beforeMainDockWidth += (mRecentCelllayout.getMeasuredWidth() + lineWidth);
        }
        int hotseatContentWidth = beforeMainDockWidth + mContent.getMeasuredWidth();
        Point asize = CellNumCalculator.getScreenSize(mLauncher);
        // The whole layout pass is skipped under the fold-device drag conditions checked by
        // noNeedToLayout.
        if (noNeedToLayout(asize)) {
            return;
        }
        int widthSpace = asize.x;
        int startLeft = (widthSpace - hotseatContentWidth) / 2;
        int startTop = (mHotseat.getMeasuredHeight() - mHotseat.getLayout().getMeasuredHeight()) / 2;
        // Each helper derives its own left edge from startLeft and measured widths, so the calls
        // only depend on measurement being complete. The cockpit parts are placed only while the
        // cockpit layout is shown.
        layoutMainCell(startLeft, startTop, useRecent);
        layoutRecentCell(startLeft, startTop, useRecent);
        layoutDockLine(startLeft, useRecent);
        layoutMobileCell(startLeft, startTop, useRecent);
        if (ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            layoutCockpitCell(startLeft, startTop, useRecent);
            layoutCockpitDockLine(startLeft, useRecent);
        }
    }

    /**
     * Same check as the private overload, using the current screen size.
     */
    public boolean noNeedToLayout() {
        return noNeedToLayout(CellNumCalculator.getScreenSize(mLauncher));
    }

    /**
     * True only while a recent divider drag or a recent animation runs, on a fold device of the
     * type checked, in global full display mode, with the screen not at the global full size. A
     * null size never skips layout.
     */
    private boolean noNeedToLayout(Point asize) {
        if (asize == null) {
            return false;
        }
        return (mIsLineDrag || ProductivityFocusUtilities.isRecentAniming())
            && FoldableState.isFoldDevice2() && FoldDeviceManager.isGlobalFullDisplayModeSafe()
            && !FoldableState.checkGlobalFullScreenSize(asize);
    }

    @Override
    public void onPostCreate(Context context, Bundle savedInstanceState) {
        // After creation, hover animation is allowed and the recent animation flag is cleared.
        ProductivityFocusUtilities.setCouldToDoHoverAnim(true);
        ProductivityFocusUtilities.setIsRecentAnim(false);
    }

    @Override
    public void onPreResume(Context context) {
        // Before resume, the recent list is refreshed, the recent animation flag cleared and the
        // main dock allowed to enter its hover state.
        mProRecentListener.refreshRecent(false);
        ProductivityFocusUtilities.setIsRecentAnim(false);
        ProductivityAnimationUtilities.setCouldGoToHoverState(mContent, true);
        ProductivityAnimationUtilities.setNegationToLauncherAnimEnd(true);
    }

    @Override
    public void onPrePause(Context context) {
        // On pause the productivity menu is closed; hover animation is turned off unless the
        // all-apps list is showing.
        ProductivityFocusUtilities.setIsRecentAnim(false);
        LauncherGenericMotionListener.getInstance().closeProductivityMenu();
        if (!AllAppsListFocusHelper.isInAllAppsList()) {
            ProductivityFocusUtilities.setCouldToDoHoverAnim(false);
        }
    }

    @Override
    public void onPreStop(Context context) {
        // Before stop the recent listener refreshes with true, where resume and destroy pass
        // false.
        mProRecentListener.refreshRecent(true);
    }

    @Override
    public void onDestroy(Context context) {
        // Destroy refreshes the recent listener with false and stops the device state listener.
        mProRecentListener.refreshRecent(false);
        ProductivityContinuityManager.getInstance().stopDeviceStateListener();
    }

    /**
     * In LTR the main dock comes after the mobile and cockpit widths. In RTL it comes after the
     * recent layout and divider when recent is used, mirroring the row.
     */
    private void layoutMainCell(int startLeft, int startTop, boolean useRecent) {
        int hotseatContentLeft = startLeft;
        if (!mIsRtl) {
            hotseatContentLeft += (getMobileCellAndMobileAreaWidth()
               + getCockpitDockAndLineAreaWidth());
        }
        if (mIsRtl && useRecent) {
            hotseatContentLeft += (mRecentCelllayout.getMeasuredWidth() + ProductivityDockData.getLineAreaWidth());
        }
        mContent.layout(hotseatContentLeft, startTop, hotseatContentLeft + mContent.getMeasuredWidth(),
            startTop + mContent.getMeasuredHeight());
    }

    /**
     * Nothing to place when recent is not used. In LTR the recent layout follows the mobile,
     * cockpit, main and divider widths; in RTL it starts at startLeft.
     */
    private void layoutRecentCell(int startLeft, int startTop, boolean useRecent) {
        if (!useRecent) {
            return;
        }
        int recentCellLeft = startLeft;
        if (!mIsRtl) {
            recentCellLeft += (getMobileCellAndMobileAreaWidth()
                + getCockpitDockAndLineAreaWidth());
        }
        if (!mIsRtl) {
            recentCellLeft += (mContent.getMeasuredWidth() + ProductivityDockData.getLineAreaWidth());
        }
        mRecentCelllayout.layout(recentCellLeft, startTop, recentCellLeft + mRecentCelllayout.getMeasuredWidth(),
            startTop + mRecentCelllayout.getMeasuredHeight());
    }

    /**
     * The divider area is detached when recent is not used. It is not repositioned during a recent
     * drag, where the move handler owns its margin, nor during a cockpit drag. In LTR it sits
     * after the mobile, main and cockpit widths; in RTL it sits right after the recent layout.
     */
    private void layoutDockLine(int startLeft, boolean useRecent) {
        if (!useRecent && mDockLineArea.getParent() != null) {
            mHotseat.removeView(mDockLineArea);
        }
        if (!useRecent || mIsLineDrag) {
            return;
        }
        if (ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat) && mIsCockpitDockLineDrag) {
            return;
        }
        int linePlace = startLeft;
        if (mIsRtl) {
            linePlace += mRecentCelllayout.getMeasuredWidth();
        } else {
            linePlace += getMobileCellAndMobileAreaWidth() + mContent.getMeasuredWidth();
            if (ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
                linePlace += getCockpitDockAndLineAreaWidth();
            }
        }
        // On first attach the area gets its width, dock cell height, margin and vertical centring;
        // later passes only change the margin through updateLineLocation.
        if (mDockLineArea.getParent() == null) {
            mHotseat.addView(mDockLineArea);

            if (mDockLineArea.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mDockLineArea.getLayoutParams();
                layoutParam.width = ProductivityDockData.getLineAreaWidth();
                layoutParam.height = ProductivityDockData.getDockCellHeight();
                layoutParam.leftMargin = linePlace;
                layoutParam.gravity =  Gravity.CENTER_VERTICAL;
                mDockLineArea.setLayoutParams(layoutParam);
            }
        } else {
            updateLineLocation(linePlace);
        }
    }

    /**
     * Inflates the recent layout and sets it up as a one-row hotseat recent grid with dock cell
     * size and horizontal padding. If the inflated view is not a CellLayout, mRecentCelllayout and
     * mProRecentListener stay null, while the animation helper and mask are still created.
     */
    protected void initRecentCellLayout() {
        View recentLayoutView = LayoutInflater.from(mLauncher).inflate(R.layout.productivity_recent, null);
        if (recentLayoutView instanceof CellLayout) {
            mRecentCelllayout = (CellLayout) recentLayoutView;
            mRecentCelllayout.setIsRecentlayout(true);
            mRecentCelllayout.setIsHotseat(true);
            mRecentCelllayout.setViewController(new HotseatRecentCellVc(mRecentCelllayout));
            mRecentCelllayout.setClickable(true);
            mRecentCelllayout.setCellHeight(ProductivityDockData.getDockCellHeight());
            mRecentCelllayout.setCellWidth(ProductivityDockData.getDockCellWidth());
            mRecentCelllayout.setDefaultFocusHighlightEnabled(false);
            int cellLayoutHorPadding = ProductivityDockData.getLayoutHorPadding();
            mRecentCelllayout.setPadding(cellLayoutHorPadding, 0, cellLayoutHorPadding, 0);
            mProRecentListener = new ProRecentAndWallpaperListener(mLauncher, mHotseat, mRecentCelllayout);
        }
        mRecentLayoutAnimation = new ProductivityRecentLayoutAnimation();
        mMaskImageView = new ImageView(mLauncher);
        // The mask is a disabled ImageView scaled to its end edge; it is attached to the recent
        // layout only during a drag and removed by alphaAnimEndRunnable.
        mMaskImageView.setScaleType(ImageView.ScaleType.FIT_END);
        mMaskImageView.setEnabled(false);
    }

    /**
     * While the recent width animation runs, the divider area swallows every touch through the
     * empty listener, so no new drag can start mid-animation.
     */
    protected void handleUpAnimStartRunnable() {
        ProductivityFocusUtilities.setIsRecentAnim(true);
        mDockLineArea.setOnTouchListener(mEmptyTouchListener);
    }

    protected void handleUpAnimEndRunnable() {
        // When the animation ends, dragging is possible again, clipping comes back on and the
        // recent animation flag is cleared.
        mDockLineArea.setOnTouchListener(mTouchListener);
        setClipChildren(true);
        ProductivityFocusUtilities.setIsRecentAnim(false);
    }

    /**
     * Moves focus to the first icon still shown when a focused icon is hidden by the shrink. It
     * returns at once if the recent layout is now wider than the width at down. preMaxCount is how
     * many icons fitted at that width. Shown icons are the last cells, so cells from childCount
     * minus preMaxCount up to childCount minus showCount minus 1 are the ones newly hidden.
     * Example: 8 children, 5 shown before and 3 now, so cells 3 and 4 are checked and focus goes
     * to cell 5.
     */
    private void clearWillHideViewFocus(int showCount, int maxWidth) {
        if (mRecentCelllayout.getMeasuredWidth() > maxWidth) {
            return;
        }
        int preMaxCount = (maxWidth - ProductivityDockData.getLayoutHorPadding())
            / ProductivityDockData.getDockCellWidth();
        if (preMaxCount <= showCount) {
            return;
        }
        ShortcutAndWidgetContainer widgetContainer = mRecentCelllayout.getShortcutsAndWidgets();
        int childCount = widgetContainer.getChildCount();
        for (int start = childCount - preMaxCount; start < (childCount - showCount); start++) {
            View beHideView = widgetContainer.getChildAt(start, 0);
            if (beHideView != null && beHideView.hasFocus()) {
                View willRequestView = widgetContainer.getChildAt(childCount - showCount, 0);
                if (willRequestView == null) {
                    return;
                }
                willRequestView.requestFocus();
                return;
            }
        }
    }

    /**
     * Resets the mask fully: alpha 0, animation cleared, gone, no fading edge, detached from the
     * recent layout if it is the parent, and masking cleared on a ProductivityRecentCellLayout.
     */
    private void alphaAnimEndRunnable() {
        mMaskImageView.setAlpha(0.0F);
        mMaskImageView.clearAnimation();
        mMaskImageView.setVisibility(View.GONE);
        mRecentCelllayout.setFadingEdgeLength(0);
        if (mMaskImageView.getParent() == mRecentCelllayout) {
            mRecentCelllayout.removeView(mMaskImageView);
        }
        if (mRecentCelllayout instanceof ProductivityRecentCellLayout) {
            ((ProductivityRecentCellLayout)mRecentCelllayout).setMaskingImageView(null, 0);
        }
    }

    /**
     * Writes the divider area's left margin, skipping values equal to the cached one. The area and
     * line widths are reset to their defaults unless the drag_to_hotseat_recent_anim animation is
     * running while at most one recent is shown; in that case the widths are left as they are.
     */
    private void updateLineLocation(int locationX) {
        if (!(mDockLineArea.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mDockLineArea.getLayoutParams();
        if (flp != null && locationX != mLineOldLocation) {
            flp.leftMargin = locationX;
            mLineOldLocation = locationX;
            if (!AnimationManager.isAnimationRunning("drag_to_hotseat_recent_anim")
                || Settings.getShowCountOfRecents() > 1) {
                flp.width = ProductivityDockData.getLineAreaWidth();
                if (mDockLine != null && mDockLine.getLayoutParams() != null) {
                    mDockLine.getLayoutParams().width = mDockLineWidth;
                }
            }
            flp.gravity =  Gravity.CENTER_VERTICAL;
            mDockLineArea.setLayoutParams(flp);
        }
    }

    /**
     * Reads the requested width from the recent layout's FrameLayout params, not the measured
     * width; any other params type yields 0.
     */
    private int getRecentLayoutWidth() {
        if (!(mRecentCelllayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mRecentCelllayout.getLayoutParams();
        return flp != null ? flp.width : 0;
    }

    /**
     * Reads the divider area's left margin from its FrameLayout params; any other params type
     * yields 0.
     */
    private int getLineLocation() {
        if (!(mDockLineArea.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mDockLineArea.getLayoutParams();
        return flp != null ? flp.leftMargin : 0;
    }

    /**
     * Subclasses map the raw position and the bounds from touch down to the divider's new left
     * margin.
     */
    protected abstract int getNewLocation(int moveDistance, int maxRight, int minLeft);

    /**
     * Maximum recent width for the current orientation: the orientation's maximum count minus
     * pinned icons minus mobile icons, converted to a width. Example: maximum 10, pinned 5, mobile
     * 1 gives the width of 4 recent icons.
     */
    protected int getRecentMaxWidth() {
        int mainMaxNum = ProductivityDockData.getCurOrientationDockRecentMaxNum(mLauncher)
            - ProductivityDockData.getPinedNum(mHotseat) - getMobileChildShowCount();
        return ProductivityDockData.getCountRecentWidth(mainMaxNum);
    }

    @Override
    public void resetDockRecentState(boolean show) {
        // Acts only when the request differs from the current state, that is showing while
        // detached or hiding while attached. Showing also resets the stored counts and recomputes
        // the width.
        if (show == (mRecentCelllayout.getParent() == null)) {
            if (show) {
                mHotseat.addView(mRecentCelllayout);
                mProRecentListener.resetDockRecentShowCount(
                    Settings.getRealLandShowCountOfRecents(),
                    Settings.getRealPortShowCountOfRecents());
                ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, mRecentCelllayout);
            } else {
                mHotseat.removeView(mRecentCelllayout);
            }
        }
    }

    /**
     * Sets both clipChildren and clipToPadding on the hotseat, the main dock and the recent layout
     * while attached, so drag and animation code can toggle all of them with one call.
     */
    protected void setClipChildren(boolean clip) {
        if (mHotseat != null) {
            mHotseat.setClipChildren(clip);
            mHotseat.setClipToPadding(clip);
        }

        if (mContent != null) {
            mContent.setClipChildren(clip);
            mContent.setClipToPadding(clip);
        }
        if (mRecentCelllayout != null && mRecentCelllayout.getParent() != null) {
            mRecentCelllayout.setClipChildren(clip);
            mRecentCelllayout.setClipToPadding(clip);
        }
    }

    /**
     * Hook with an empty default for placing the mobile area.
     */
    protected void layoutMobileCell(int startLeft, int startTop, boolean useRecent) {}

    /**
     * Default mobile area width of 0, which the layout and drag-bound arithmetic add in.
     */
    protected int getMobileCellAndMobileAreaWidth() {
        return 0;
    }

    /**
     * Hook with an empty default, called on every recent move frame with the new width.
     */
    protected void doRecentLayoutAnimation(int width) {}

    @Override
    public void removeRecentView(View v, boolean toRight, boolean forRecentLayout, boolean isTaskView) {
        // Only a BubbleTextView directly inside the recent container is handled; anything else
        // returns at once.
        if (!(v instanceof BubbleTextView) || mRecentCelllayout == null) {
            return;
        }
        ViewGroup layoutWidget = mRecentCelllayout.getShortcutsAndWidgets();
        if (layoutWidget == null || !layoutWidget.equals(v.getParent())) {
            return;
        }
        // When removing toward the right, every later cell shifts left by one in both its layout
        // params and its ItemInfo, and its row is forced to 0. Example: removing cell x 2 of 5
        // moves cells 3 and 4 to 2 and 3.
        if (toRight && v.getLayoutParams() instanceof CellLayout.LayoutParams) {
            int startIndex = ((CellLayout.LayoutParams) v.getLayoutParams()).cellX + 1;
            for (int index = startIndex; index < layoutWidget.getChildCount(); index++) {
                View curMoveView = mRecentCelllayout.getChildAt(index, 0);
                if (!(curMoveView instanceof BubbleTextView)
                    || !(curMoveView.getLayoutParams() instanceof CellLayout.LayoutParams)
                    || !(curMoveView.getTag() instanceof ItemInfo)) {
                    continue;
                }
                CellLayout.LayoutParams cellLayoutParams = (CellLayout.LayoutParams) curMoveView.getLayoutParams();
                ItemInfo itemInfo = (ItemInfo) curMoveView.getTag();
                cellLayoutParams.cellX--;
                itemInfo.setCellX(itemInfo.getCellX() - 1);
                cellLayoutParams.cellY = 0;
                itemInfo.setCellY(0);
            }
        }
        // A task view being dragged that is still shown in the recent area is removed by the
        // listener, and the method returns without resizing the grid or checking whether to hide
        // the recent layout.
        boolean isDragView = isTaskView && ProductivityDockUtilities.isShowInRecentLayout(v);
        mProRecentListener.removeRecentApp(v, !toRight || forRecentLayout, isDragView);
        if (isDragView) {
            return;
        }
        // For the recent layout itself the grid is resized to the remaining child count and dock
        // cells are rebuilt; judgeToHideRecentLayout then runs in every non-drag case.
        if (forRecentLayout) {
            mRecentCelllayout.setGridSize(layoutWidget.getChildCount(), 1, false);
            mRecentCelllayout.makeDockCellsForView(layoutWidget.getChildCount(), true, mLauncher.isLand());
        }
        ProductivityDockUtilities.judgeToHideRecentLayout(mHotseat, mRecentCelllayout);
    }

    @Override
    public void onDetachedFromWindow() {
        // Blur is turned off when the hotseat leaves the window.
        setBlurEnabled(false);
    }

    @Override
    public void setInsetsImpl(Rect insets) {
        super.setInsetsImpl(insets);
        // After the insets are applied, recent icons are laid out again.
        relayoutRecentIcon();
    }

    private void relayoutRecentIcon() {
        if (mLauncher == null || mRecentCelllayout == null) {
            return;
        }
        // Hands the recent children to relayoutChild with two new empty lists and the launcher's
        // UI mode changed flag, then requests layout.
        relayoutChild(mRecentCelllayout.getShortcutsAndWidgets(), new ArrayList<>(32), new ArrayList<>(16),
            mLauncher.isUiModeChanged());
        mRecentCelllayout.requestLayout();
    }

    @Override
    public void onFinishInflateImpl() {
        if (mHotseat == null) {
            return;
        }
        super.onFinishInflateImpl();
        // Focus highlight is disabled on the main dock and, when present as an ImageView, on the
        // dock background.
        mContent.setDefaultFocusHighlightEnabled(false);
        View bgDockImageView = mHotseat.findViewById(R.id.bg_dock);
        if (!(bgDockImageView instanceof ImageView)) {
            return;
        }
        ImageView bgView = (ImageView) bgDockImageView;
        if (bgView != null) {
            bgView.setDefaultFocusHighlightEnabled(false);
        }
    }

    @Override
    public void setup(Launcher launcher, Hotseat hotseat) {
        super.setup(launcher, hotseat);
        if (mContent == null) {
            return;
        }
        int cellLayoutHorPadding = ProductivityDockData.getLayoutHorPadding();
        // The main dock gets the same horizontal padding as the recent layout, applied only when
        // the superclass setup left a main dock.
        mContent.setPadding(cellLayoutHorPadding, 0, cellLayoutHorPadding, 0);
    }

    @Override
    public void loadRecentTask() {
        // Loading of recent tasks is handed to the recent listener.
        mProRecentListener.loadRecentTaskToShow();
    }

    @Override
    public void onAttachedToWindow() {
        // Both the main dock and the recent layout get a WorkspacePopupMenu as generic motion
        // listener, then corners are clipped and backgrounds or blur applied.
        mContent.setOnGenericMotionListener(new WorkspacePopupMenu(
            mLauncher.getWorkspace(), mLauncher));
        mRecentCelllayout.setOnGenericMotionListener(new WorkspacePopupMenu(
            mLauncher.getWorkspace(), mLauncher));
        setClipViewCorner();
        setDockViewsBg();
    }

    @Override
    public void notifyVisibilityChange(boolean isVisibility) {
        super.notifyVisibilityChange(isVisibility);
        View dockView = mLauncher.getHotseat();

        // Blur follows visibility only when system blur is supported and the dock view exists.
        if ((dockView == null) || !FeatureUtil.isSupportSystemBlur()) {
            return;
        }

        Animation dockAnimation = dockView.getAnimation();
        // With no animation on the dock, blur changes right away. Otherwise the change waits:
        // setAnimationListener replaces the animation's listener, blur is turned off at start if
        // the dock is not visible and turned on at end if it is.
        if (dockAnimation == null) {
            setBlurEnabled(isVisibility);
        } else {
            dockAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (dockView != null && dockView.getVisibility() != View.VISIBLE) {
                        setBlurEnabled(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (dockView != null && dockView.getVisibility() == View.VISIBLE) {
                        setBlurEnabled(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing
                }
            });
        }
    }

    /**
     * 给mContent，mRecentCelllayout和divider设置圆角
     */
    protected void setClipViewCorner() {
        // The main dock and recent layout share the dock corner radius, while the divider line
        // uses its own width as the radius.
        ProductivityUtilities.setClipViewCornerRadius(mContent, mDockerCornerRadius);
        ProductivityUtilities.setClipViewCornerRadius(mRecentCelllayout, mDockerCornerRadius);
        ProductivityUtilities.setClipViewCornerRadius(mDockLine, mDockLineWidth);
    }

    /**
     * 设置dock相关的背景
     */
    public void setDockViewsBg() {
        // Three outcomes: blur disabled in Settings gives backgrounds and no blur; system blur in
        // use gives backgrounds and blur; otherwise backgrounds are cleared and blur is off. Only
        // the last two request layout.
        if (!Settings.isProductivityBlurEnable()) {
            setDockViewsBackground();
            setBlurEnabled(false);
            return;
        }

        if (ProductivityBackgroundUtilities.isUseSystemBlur()) {
            setDockViewsBackground();
            setBlurEnabled(true);
        } else {
            clearDockViewsBackground();
            setBlurEnabled(false);
        }
        refreshLayoutAndLine();
    }

    /**
     * 清除相关控件的背景
     */
    public void clearDockViewsBackground() {
        // Clears backgrounds of the main dock, recent layout and divider line, and of the cockpit
        // parts only when they exist.
        mContent.setBackground(null);
        mRecentCelllayout.setBackground(null);
        mDockLine.setBackground(null);
        if (mCockpitControlCelllayout != null) {
            mCockpitControlCelllayout.setBackground(null);
        }
        if (mCockpitControlDockLine != null) {
            mCockpitControlDockLine.setBackground(null);
        }
    }

    /**
     * 设置相关控件的模糊效果开关
     *
     * @param isVisible 模糊开关
     */
    public void setBlurEnabled(boolean isVisible) {
        // Turning blur on is ignored unless system blur is both supported and in use; turning it
        // off always applies. Cockpit views are skipped while pad car collaboration is supported.
        boolean isUseSystemBlur = ProductivityBackgroundUtilities.isUseSystemBlur();
        if (isVisible && (!FeatureUtil.isSupportSystemBlur() || !isUseSystemBlur)) {
            return;
        }
        ViewEx.setBlurEnabled(mContent, isVisible);
        ViewEx.setBlurEnabled(mRecentCelllayout, isVisible);
        ViewEx.setBlurEnabled(mDockLine, isVisible);
        // 车机协同状态下，不需要对 cockpit 进行模糊
        if (mCockpitControlCelllayout != null && !ProductivityDockUtilities.isPadCarCollaborationSupported()) {
            ViewEx.setBlurEnabled(mCockpitControlCelllayout, isVisible);
        }
        // 车机协同状态下，不需要对 cockpit 进行模糊
        if (mCockpitControlDockLine != null && !ProductivityDockUtilities.isPadCarCollaborationSupported()) {
            ViewEx.setBlurEnabled(mCockpitControlDockLine, isVisible);
        }
    }

    /**
     * 相关控件的布局和线定位刷新
     */
    public void refreshLayoutAndLine() {
        // Requests layout only on parts that are attached. For the divider the area's attachment
        // is checked but the line view is asked, and cockpit parts are asked only while the
        // cockpit layout is shown.
        if (mContent != null && mContent.getParent() != null) {
            mContent.requestLayout();
        }
        if (mDockLineArea != null && mDockLineArea.getParent() != null) {
            mDockLine.requestLayout();
        }
        if (mRecentCelllayout != null && mRecentCelllayout.getParent() != null) {
            mRecentCelllayout.requestLayout();
        }
        if (mCockpitControlCelllayout != null && mCockpitControlCelllayout.getParent() != null
            && ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            mCockpitControlCelllayout.requestLayout();
        }
        if (mCockpitControlDockLineArea != null && mCockpitControlDockLineArea.getParent() != null
            && ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            if (mCockpitControlDockLine != null) {
                mCockpitControlDockLine.requestLayout();
            }
        }
    }

    private void layoutCockpitCell(int startLeft, int startTop, boolean useRecent) {
        // The cockpit is placed only when attached and measured wider than 0. In LTR it starts at
        // startLeft; in RTL it follows the main dock and one line area, plus the recent layout and
        // its divider when recent is used. Its span and the hotseat height are also reported to
        // CockpitControlManager.
        if (mCockpitControlCelllayout.getParent() != null && mCockpitControlCelllayout.getMeasuredWidth() > 0) {
            int cockpitControlLayoutLeft = startLeft;
            if (mIsRtl) {
                cockpitControlLayoutLeft += mContent.getMeasuredWidth() + ProductivityDockData.getLineAreaWidth();
                if (useRecent) {
                    cockpitControlLayoutLeft += mRecentCelllayout.getMeasuredWidth()
                        + ProductivityDockData.getLineAreaWidth();
                }
            }
            CockpitControlManager.getInstance().setDockPosition(cockpitControlLayoutLeft,
                cockpitControlLayoutLeft + mCockpitControlCelllayout.getMeasuredWidth(), mHotseat.getMeasuredHeight());
            mCockpitControlCelllayout.layout(cockpitControlLayoutLeft, startTop,
                cockpitControlLayoutLeft + mCockpitControlCelllayout.getMeasuredWidth(),
                startTop + mCockpitControlCelllayout.getMeasuredHeight());
        }
    }

    /**
     * Writes the cockpit divider area's left margin with the same repeat-skip cache as
     * updateLineLocation; a missing area or non-FrameLayout params do nothing.
     */
    private void updateCockpitLineLocation(int locationX) {
        if (mCockpitControlDockLineArea == null) {
            return;
        }
        if (!(mCockpitControlDockLineArea.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mCockpitControlDockLineArea.getLayoutParams();
        if (flp != null && locationX != mCockpitLineOldLocation) {
            mCockpitLineOldLocation = locationX;
            flp.leftMargin = locationX;
            mCockpitControlDockLineArea.setLayoutParams(flp);
        }
    }

    /**
     * Default 0; when overridden it is the cockpit layout plus its line area, which layout and
     * drag bounds add in.
     */
    public int getCockpitDockAndLineAreaWidth() {
        return 0;
    }

    /**
     * Starts a cockpit divider drag. It records the finger offset and the cockpit divider margin,
     * both as a working value and as a copy kept for cancel. The recent divider margin and the
     * cockpit width are recorded the same way, one working value updated every move frame and one
     * kept for cancel.
     */
    protected void handleCockpitDockLineTouchDown(MotionEvent event) {
        if (event == null) {
            return;
        }
        mIsCockpitDockLineDrag = true;
        mCockpitDockLineOffsetX = (int) event.getX();
        mCockpitDockLineLocationX = getCockpitDockLineLocation();
        mCockpitDockLineLocationXWhenTouchDown = mCockpitDockLineLocationX;
        mLineLocationX = getLineLocation();
        mOldCockpitControlLayoutWidth = getCockpitControlLayoutWidth();
        mOldCockpitControlLayoutWidthWhenTouchDown = getCockpitControlLayoutWidth();
        boolean calNeedHide = calNeedHideRecent(ProductivityDockData.getCockpitShowNum(mHotseat));
        // If the current cockpit count already forces the recent area to hide, the recent layout
        // and its divider are detached right away; otherwise the recent width is saved for cancel.
        if (calNeedHide && mRecentCelllayout.getParent() != null && mDockLineArea.getParent() != null) {
            mHotseat.removeView(mRecentCelllayout);
            mHotseat.removeView(mDockLineArea);
        } else {
            mOldWidth = getRecentLayoutWidth();
        }
        VibratorUtil.doVibrateExWhenDragDockLine(mVibrator);
        setClipChildren(false);
        mLauncher.lockScreenOrientation("PadHotseatImpl.productivity dock split line drag start");
    }

    /**
     * Cockpit icon count from the measured width minus padding, rounding up past half a cell and
     * kept between 1 and the number of cockpit icons. Example: width 300, padding 20, cell 80
     * gives 280/80 = 3 with 40 left over, not more than 40, so 3. Returns -1 when there is no
     * cockpit layout.
     */
    protected int calShowCountOfCockpitControl() {
        if (mCockpitControlCelllayout == null) {
            return -1;
        }
        int cockpitControlShowCountWidth = mCockpitControlCelllayout.getMeasuredWidth()
            - ProductivityDockData.getDockCockpitCellPadding();
        int dockCockpitCellWidth = ProductivityDockData.getDockCockpitCellWidth();
        int cockpitControlShowCount = cockpitControlShowCountWidth / dockCockpitCellWidth;
        if (cockpitControlShowCountWidth % dockCockpitCellWidth > (dockCockpitCellWidth / 2)) {
            cockpitControlShowCount += 1;
        }
        int actualIconNum = mCockpitControlCelllayout.getShortcutsAndWidgets().getChildCount();
        return Math.max(Math.min(cockpitControlShowCount, actualIconNum), 1);
    }


    private void handleCockpitDockLineTouchUp() {
        mIsCockpitDockLineDrag = false;
        mLauncher.unlockScreenOrientation("PadHotseatImpl.productivity dock split line drag end");
        int showNum = calShowCountOfCockpitControl();
        int newCockpitWidth = ProductivityDockData.getCountCockpitWidth(showNum);
        // The target width is compared with the width written by the last move frame, so the other
        // docks also absorb the final snap.
        int deltaWidth = newCockpitWidth - mOldCockpitControlLayoutWidth;

        // The snapped count is stored only in landscape; in portrait it is not saved here.
        if (Utilities.isLandscape(mLauncher)) {
            Settings.setLandShowCountOfCockpitControl(calShowCountOfCockpitControl());
        }

        if (shouldResizeDockWhileCockpitMoving(deltaWidth)) {
            resizeDockWhileCockpitMoving(deltaWidth);
        }
        resizeRecentWhenCockpitMoveFinished();

        // During the width animation the cockpit divider area swallows touches; at the end its
        // drag listener and clipping are restored.
        CockpitControlAnimationManager.getInstance().doChangeWidthAnim(mCockpitControlCelllayout, newCockpitWidth,
            () -> mCockpitControlDockLineArea.setOnTouchListener(mEmptyTouchListener),
            () -> {
                mCockpitControlDockLineArea.setOnTouchListener(mCockpitDockLineTouchListener);
                setClipChildren(true);
            });
    }

    /**
     * Re-derives the recent count after a cockpit drag when one is stored for the current
     * orientation; a stored 0 skips everything. The new count is saved and animated, and the
     * recent layout and divider are detached if the count dropped to 0.
     */
    private void resizeRecentWhenCockpitMoveFinished() {
        int recentNum = 0;
        if (Utilities.isLandscape(mLauncher)) {
            recentNum = Settings.getRealLandShowCountOfRecents();
        } else {
            recentNum = Settings.getRealPortShowCountOfRecents();
        }
        if (recentNum == 0) {
            return;
        }
        int trueRecentNum = ProductivityDockData.getRecentShowNum(mHotseat);
        int newRecentWidth = ProductivityDockData.getCountRecentWidth(trueRecentNum);
        if (Utilities.isLandscape(mLauncher)) {
            Settings.setLandShowCountOfRecents(trueRecentNum, true);
        } else {
            Settings.setPortShowCountOfRecents(trueRecentNum, true);
        }
        doRecentLayoutWidthAnim(newRecentWidth);
        if (mRecentCelllayout.getParent() != null && trueRecentNum == 0) {
            mHotseat.removeView(mRecentCelllayout);
            mHotseat.removeView(mDockLineArea);
        }
    }

    private void handleCockpitLineTouchMove(int moveDistance) {
        // One move frame of a cockpit divider drag, ignored when no drag is active or there is no
        // cockpit layout. Bounds are recomputed every frame because the recent width can change
        // during the drag.
        if (mIsCockpitDockLineDrag && mCockpitControlCelllayout != null) {
            handleCockpitLeftMinAndRightMax();
            // Clamps the new margin between the bounds. Example: bounds 740 to 890 and a candidate
            // of 900 gives 890.
            int newCockpitLineLocationX = moveDistance - mCockpitDockLineOffsetX;
            if (newCockpitLineLocationX < mCockpitLeftMinDrag || newCockpitLineLocationX > mCockpitRightMaxDrag) {
                newCockpitLineLocationX = Math.max(
                    Math.min(newCockpitLineLocationX, mCockpitRightMaxDrag), mCockpitLeftMinDrag);
            }
            int deltaMove = 0;
            int newLineLocation = 0;
            // deltaMove is positive when the cockpit grows: the line moves left in RTL and right
            // in LTR. The recent divider shifts by the same amount.
            if (mIsRtl) {
                deltaMove = mCockpitDockLineLocationX - newCockpitLineLocationX;
                newLineLocation = getLineLocation() - deltaMove;
            } else {
                deltaMove = newCockpitLineLocationX - mCockpitDockLineLocationX;
                newLineLocation = getLineLocation() + deltaMove;
            }

            // The cockpit normally grows by twice the travel because the centred row shifts by
            // half, for example a travel of 25 gives 50 more.
            int newCockpitWidth = mOldCockpitControlLayoutWidth + deltaMove * 2;

            // When the other docks give way, the cockpit grows only by the travel. A divider area
            // that the resize detached or re-attached is subtracted or added so the total row
            // width stays consistent.
            if (shouldResizeDockWhileCockpitMoving(deltaMove)) {
                newCockpitWidth = mOldCockpitControlLayoutWidth + deltaMove;
                boolean hasDockLine = mDockLineArea.getParent() != null;
                resizeDockWhileCockpitMoving(deltaMove);
                if (hasDockLine && mDockLineArea.getParent() == null) {
                    newCockpitWidth -= ProductivityDockData.getLineAreaWidth();
                } else if (!hasDockLine && mDockLineArea.getParent() != null) {
                    newCockpitWidth += ProductivityDockData.getLineAreaWidth();
                }
            }

            updateLineLocation(newLineLocation);
            updateCockpitLineLocation(newCockpitLineLocationX);
            ProductivityDockUtilities.updateCockpitLayoutWidth(mCockpitControlCelllayout, newCockpitWidth);
            // A show animation runs when growth reveals exactly the next icon index; a hide
            // animation runs when shrinking leaves at most a third of a cell after the last shown
            // icon.
            if (deltaMove > 0 && getMaxShownCockpitIconIndex(newCockpitWidth) == mOldCockpitShowNum + 1) {
                CockpitControlAnimationManager.getInstance().doShowIconAnimWhileMoving(mCockpitControlCelllayout,
                    getMaxShownCockpitIconIndex(newCockpitWidth));
            } else if (deltaMove < 0 && needToDoHideAnim(newCockpitWidth)) {
                CockpitControlAnimationManager.getInstance().doHideIconAnimWhileMoving(mCockpitControlCelllayout,
                    getMaxShownCockpitIconIndex(newCockpitWidth));
            }
            // The icon index, margin and width become the baselines for the next frame.
            mOldCockpitShowNum = getMaxShownCockpitIconIndex(newCockpitWidth);
            mCockpitDockLineLocationX = newCockpitLineLocationX;
            mOldCockpitControlLayoutWidth = newCockpitWidth;
        }
    }

    private void handleCockpitLeftMinAndRightMax() {
        int minCockpitLineWidth = ProductivityDockData.getCountCockpitWidth(1);
        int maxCockpitLineWidth = ProductivityDockData.getCountCockpitWidth(
            CockpitControlManager.getInstance().getIconNum());
        int recentAndLineWidth = mRecentCelllayout != null && mRecentCelllayout.getParent() != null
            ? mRecentCelllayout.getMeasuredWidth() + ProductivityDockData.getLineAreaWidth()
            : 0;
        int widthSpace = CellNumCalculator.getScreenSize(mLauncher).x;
        int horMargin = (widthSpace - minCockpitLineWidth - mContent.getMeasuredWidth()
            - ProductivityDockData.getLineAreaWidth() - recentAndLineWidth) / 2;
        int iconMargin = (widthSpace - maxCockpitLineWidth - mContent.getMeasuredWidth()
            - ProductivityDockData.getLineAreaWidth() - recentAndLineWidth) / 2;
        if (mIsRtl) {
            mCockpitLeftMinDrag = iconMargin + recentAndLineWidth + mContent.getMeasuredWidth();
            mCockpitRightMaxDrag = horMargin + recentAndLineWidth + mContent.getMeasuredWidth();
        } else {
            mCockpitLeftMinDrag = horMargin + minCockpitLineWidth;
            mCockpitRightMaxDrag = iconMargin + maxCockpitLineWidth;
        }
    }

    /**
     * Example: padding 10, cell 90, width 290, index 3 gives 290 - 20 - 270 = 0 left over, at most
     * 30, so the hide animation runs.
     */
    private boolean needToDoHideAnim(int cockpitWidth) {
        int maxShownCockpitIconIndex = getMaxShownCockpitIconIndex(cockpitWidth);
        int remainCockpitWidth = cockpitWidth - ProductivityDockData.getDockCockpitCellPadding() * 2;
        int dockCockpitCellWidth = ProductivityDockData.getDockCockpitCellWidth();
        int remainCockpitIconNum = remainCockpitWidth - maxShownCockpitIconIndex * dockCockpitCellWidth;
        return remainCockpitIconNum <= dockCockpitCellWidth / 3;
    }

    /**
     * Only applies while the cockpit is shown. Growth resizes other docks when the dock is full;
     * shrinking resizes them when the recent or main dock has width to recover.
     */
    private boolean shouldResizeDockWhileCockpitMoving(int deltaWidth) {
        if (!ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat)) {
            return false;
        }
        if (deltaWidth > 0) {
            return shouldShortenOtherDock();
        } else {
            return shouldRecoverRecentWhileCockpitMoving(deltaWidth) || shouldRecoverMainWhileCockpitMoving();
        }
    }

    /**
     * Example in landscape: total limit 12, cockpit 3, recent 3, pinned 6 sum to 12, so the other
     * docks must give way. Recent counts as 0 when detached or when the cockpit count forces it
     * hidden.
     */
    private boolean shouldShortenOtherDock() {
        int totalNum = Utilities.isLandscape(mLauncher)
            ? CockpitControlManager.getInstance().getTotalMaxDockCount() :
            Settings.getMaxPortDockNumWhenCockpitShown();
        int curCockpitNum = ProductivityDockData.getCockpitShowNum(mHotseat);
        int recentRealNum = Utilities.isLandscape(mLauncher) ? Settings.getRealLandShowCountOfRecents() :
            Settings.getRealPortShowCountOfRecents();
        int curRecentNum = mRecentCelllayout.getParent() != null && !calNeedHideRecent(curCockpitNum)
            ? recentRealNum : 0;
        int curPinedNum = ProductivityDockData.getPinedNum(mHotseat);
        int curTotalNum = curCockpitNum + curRecentNum + curPinedNum;
        return curTotalNum >= totalNum;
    }

    /**
     * A main dock narrower than the width of its pinned icons has been squeezed by a cockpit drag
     * and can grow back.
     */
    private boolean shouldRecoverMainWhileCockpitMoving() {
        int curDockWidth = mContent.getMeasuredWidth();
        int pinedWidth = ProductivityDockData.getCountRecentWidth(ProductivityDockData.getPinedNum(mHotseat));
        return curDockWidth < pinedWidth;
    }

    /**
     * The recent area is not recovered while the cockpit count forces it hidden, nor while the
     * main dock is still squeezed, so the main dock recovers first. An attached recent layout
     * recovers while narrower than its stored count's width. A detached one recovers only when its
     * divider is also detached, a positive count is stored and the cockpit is shrinking.
     */
    private boolean shouldRecoverRecentWhileCockpitMoving(int deltaWidth) {
        int curCockpitNum = ProductivityDockData.getCockpitShowNum(mHotseat);
        if (calNeedHideRecent(curCockpitNum)) {
            return false;
        }

        int curDockWidth = mContent.getMeasuredWidth();
        int pinedWidth = ProductivityDockData.getCountRecentWidth(ProductivityDockData.getPinedNum(mHotseat));
        if (curDockWidth < pinedWidth) {
            return false;
        }

        int realRecentNum = Utilities.isLandscape(mLauncher) ? Settings.getRealLandShowCountOfRecents()
            : Settings.getRealPortShowCountOfRecents();
        int realRecentWidth = ProductivityDockData.getCountRecentWidth(realRecentNum);
        if (mRecentCelllayout.getParent() != null) {
            int curRecentWidth = getRecentLayoutWidth();
            return curRecentWidth < realRecentWidth;
        } else {
            int recentRealNum = Utilities.isLandscape(mLauncher) ? Settings.getRealLandShowCountOfRecents()
                : Settings.getRealPortShowCountOfRecents();
            return mDockLineArea.getParent() == null && recentRealNum > 0 && deltaWidth < 0;
        }
    }

    /**
     * True while pinned, recent and cockpit counts together are below the orientation's limit.
     */
    private boolean canMoveRecentLineWhenCockpitShown() {
        int totalNum = Utilities.isLandscape(mLauncher)
            ? CockpitControlManager.getInstance().getTotalMaxDockCount() :
            Settings.getMaxPortDockNumWhenCockpitShown();
        int curCockpitNum = ProductivityDockData.getCockpitShowNum(mHotseat);
        int curRecentNum = ProductivityDockData.getRecentShowNum(mHotseat);
        int curPinedNum = ProductivityDockData.getPinedNum(mHotseat);
        int curTotalNum = curCockpitNum + curRecentNum + curPinedNum;
        return curTotalNum < totalNum;
    }

    /**
     * The main dock is resized only when the recent layout is detached and should not be
     * recovered; otherwise the recent layout takes the change.
     */
    private void resizeDockWhileCockpitMoving(int deltaWidth) {
        if (mRecentCelllayout.getParent() == null && !shouldRecoverRecentWhileCockpitMoving(deltaWidth)) {
            resizeMainWhileCockpitMoving(deltaWidth);
        } else {
            resizeRecentWhileCockpitMoving(deltaWidth);
        }
    }

    /**
     * The recent width moves opposite to the cockpit change and never goes below 0. The cap at the
     * maximum count's width applies only when that count is at least the landscape maximum minus
     * pinned icons. A width of 0 detaches the recent layout and its divider.
     */
    private void resizeRecentWhileCockpitMoving(int deltaWidth) {
        int curRecentWidth = getRecentLayoutWidth();
        int newRecentWidth = curRecentWidth - deltaWidth;
        int maxRecentNum = 0;
        if (Utilities.isLandscape(mLauncher)) {
            maxRecentNum = ProductivityDockData.getRecentShowNum(mHotseat);
        } else {
            maxRecentNum = Settings.getRealPortShowCountOfRecents();
        }
        if (newRecentWidth < 0) {
            newRecentWidth = 0;
        }
        int realRecentNum = ProductivityDockData.getDockRecentLandMaxNum()
            - ProductivityDockData.getPinedNum(mHotseat);
        if (maxRecentNum >= realRecentNum && newRecentWidth > ProductivityDockData.getCountRecentWidth(maxRecentNum)) {
            newRecentWidth = ProductivityDockData.getCountRecentWidth(maxRecentNum);
        }
        ProductivityDockUtilities.updateRecentLayoutWidth(mRecentCelllayout, newRecentWidth);
        if (newRecentWidth == 0 && mRecentCelllayout.getParent() != null && mDockLineArea != null) {
            mHotseat.removeView(mRecentCelllayout);
            mHotseat.removeView(mDockLineArea);
        }
    }

    private void resizeMainWhileCockpitMoving(int deltaWidth) {
        // 主栏调整分支
        if (!Utilities.isLandscape(mLauncher) && mContent instanceof HotseatCellLayout) {
            ((HotseatCellLayout) mContent).setIsNeedToResize(true);
            int newMainWidth = mContent.getMeasuredWidth() - deltaWidth;
            int recoverWidth = ProductivityDockData.getCountRecentWidth(ProductivityDockData.getPinedNum(mHotseat));
            if (newMainWidth > recoverWidth) {
                newMainWidth = recoverWidth;
            }
            ((HotseatCellLayout) mContent).setResizeWidth(newMainWidth);
            mContent.requestLayout();
            if (newMainWidth == recoverWidth) {
                ((HotseatCellLayout) mContent).setIsNeedToResize(false);
            }
        }
    }

    /**
     * Example: main maximum 6 and cockpit maximum 3 give a threshold of 9, so 6 pinned icons and 3
     * shown cockpit icons hide the recent area; the cockpit count is capped at 3 before summing.
     */
    protected boolean calNeedHideRecent(int showCockpitNum) {
        int dockMainCount = DeviceResourceManager.getDeviceResource(mLauncher).getHotseatMaxIconNum();
        int maxCockpitNum = CockpitControlManager.getInstance().calMaxCockpitControlNum(dockMainCount);
        int realCockpitNum = Math.min(maxCockpitNum, showCockpitNum);
        return ProductivityDockData.getPinedNum(mHotseat) + realCockpitNum >= dockMainCount + maxCockpitNum;
    }

    private void layoutCockpitDockLine(int startLeft, boolean useRecent) {
        // Skipped while either divider is being dragged. In LTR the line follows the cockpit
        // layout; in RTL it follows the main dock and, when recent is used, the recent layout and
        // its divider. First attach sets full params; later passes only move the margin.
        if (mCockpitControlDockLineArea == null || mIsCockpitDockLineDrag || mIsLineDrag) {
            return;
        }
        int cockpitLineLeft = startLeft;
        if (mIsRtl) {
            cockpitLineLeft += mContent.getMeasuredWidth();
            if (useRecent) {
                cockpitLineLeft += (mRecentCelllayout.getMeasuredWidth() + ProductivityDockData.getLineAreaWidth());
            }
        } else {
            cockpitLineLeft += mCockpitControlCelllayout.getMeasuredWidth();
        }
        if (mCockpitControlDockLineArea.getParent() == null) {
            mHotseat.addView(mCockpitControlDockLineArea);

            if (mCockpitControlDockLineArea.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mCockpitControlDockLineArea
                    .getLayoutParams();
                layoutParam.width = ProductivityDockData.getLineAreaWidth();
                layoutParam.height = ProductivityDockData.getDockCellHeight();
                layoutParam.leftMargin = cockpitLineLeft;
                layoutParam.gravity =  Gravity.CENTER_VERTICAL;
                mCockpitControlDockLineArea.setLayoutParams(layoutParam);
            }
        } else {
            updateCockpitLineLocation(cockpitLineLeft);
        }
    }

    @Override
    public FrameLayout getDockLineArea() {
        return mDockLineArea;
    }

    @Override
    public CellLayout getRecentLayout() {
        return mRecentCelllayout;
    }

    @Override
    public View getDockLine() {
        return mDockLine;
    }

    @Override
    public int getRecentChildShowCount() {
        // Count of recent icons that fit in the requested width minus padding on both sides.
        // Example: width 520, padding 20, cell 120 gives 480/120 = 4. A detached layout or a zero
        // cell width gives 0.
        if (mRecentCelllayout == null || mRecentCelllayout.getParent() == null) {
            return 0;
        }
        if (ProductivityDockData.getDockCellWidth() == 0) {
            return 0;
        }
        return (getRecentLayoutWidth() - ProductivityDockData.getLayoutHorPadding() * 2)
            / ProductivityDockData.getDockCellWidth();
    }

    /**
     * Requested cockpit width from FrameLayout params, or 0 when there is no cockpit layout or its
     * params are of another type.
     */
    private int getCockpitControlLayoutWidth() {
        if (mCockpitControlCelllayout == null) {
            return 0;
        }
        if (!(mCockpitControlCelllayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mCockpitControlCelllayout.getLayoutParams();
        return flp != null ? flp.width : 0;
    }

    /**
     * Cockpit divider area margin from FrameLayout params, or 0 when the area is missing or its
     * params are of another type.
     */
    private int getCockpitDockLineLocation() {
        if (mCockpitControlDockLineArea == null) {
            return 0;
        }
        if (!(mCockpitControlDockLineArea.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mCockpitControlDockLineArea.getLayoutParams();
        return flp != null ? flp.leftMargin : 0;
    }

    private void handleTouchOutsideForCockpitLine(int oldRecentLayoutWidth, int oldCockpitLayoutWidth) {
        // Runs only while the cockpit is shown and a cockpit drag is active. It restores both
        // widths and both divider margins from touch down and takes the main dock out of resize
        // mode.
        if (!ProductivityDockUtilities.isCockpitControlLayoutShown(mHotseat) || !mIsCockpitDockLineDrag) {
            return;
        }
        mIsCockpitDockLineDrag = false;
        setClipChildren(true);
        mLauncher.unlockScreenOrientation("PadHotseatImpl.productivity dock split line drag cancel");
        ProductivityDockUtilities.updateRecentLayoutWidth(mRecentCelllayout, oldRecentLayoutWidth);
        ProductivityDockUtilities.updateCockpitLayoutWidth(mCockpitControlCelllayout, oldCockpitLayoutWidth);
        updateLineLocation(mLineLocationX);
        updateCockpitLineLocation(mCockpitDockLineLocationXWhenTouchDown);

        if (mContent instanceof HotseatCellLayout) {
            ((HotseatCellLayout) mContent).setIsNeedToResize(false);
        }

        int recentNum = Utilities.isLandscape(mLauncher) ? Settings.getRealLandShowCountOfRecents()
            : Settings.getRealPortShowCountOfRecents();
        // A recent layout detached at touch down or during the drag is re-attached with its
        // divider when a positive count is stored for this orientation.
        if (recentNum > 0 && mRecentCelllayout.getParent() == null) {
            mHotseat.addView(mRecentCelllayout);
            mHotseat.addView(mDockLineArea);
        }
    }

    /**
     * The last shown icon index for a width. Example: 3 shown icons need a width of 300, so a
     * width of 310 gives 3 and exactly 300 gives 2. Returns -1 when there is no cockpit layout.
     */
    private int getMaxShownCockpitIconIndex(int cockpitWidth) {
        if (mCockpitControlCelllayout == null) {
            return -1;
        }
        int actualCockpitNum = ProductivityDockData.getCockpitShowNum(mHotseat);
        int startX = ProductivityDockData.getCountCockpitWidth(actualCockpitNum);
        return cockpitWidth > startX ? actualCockpitNum : actualCockpitNum - 1;
    }
}
