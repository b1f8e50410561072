/*
 * Builds the PC-mode dock as a horizontal row holding a pinned area and a recent area, each a
 * LinearLayout whose children are PcBubbleLayout wrappers around BubbleTextView icons. Icons are
 * built by createAppIconInDock and inserted through addAndResetIconViewSize. They are removed
 * either at once or after a fade animation. The recent area is attached to this view only while it
 * has children, which judgeDockRecentShowStatus decides. During a drag the mDraggingIcon field is
 * shared: prepareDraggingDockPinedIcon creates it, draggingIcon moves its wrapper within the
 * pinned area, and exitDragging commits it through PcDockController before clearing it, while
 * existing icons being dragged are collapsed to zero width by prepareDraggingDockIcon and sized
 * back by restoreDraggedIcon.
 */
package com.huawei.android.launcher.productive.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.dock.detector.PcCheckLongPressHelper;
import com.huawei.android.launcher.productive.dock.detector.PcDockDragController;
import com.huawei.android.launcher.productive.dock.detector.PcDockSwipeDetector;
import com.huawei.android.launcher.productive.dock.utils.PcDockPhoneUtils;
import com.huawei.android.launcher.productive.dock.view.PcBubbleLayout;
import com.huawei.android.launcher.productive.pcbubbleimpl.PcAbilityFormRemindHelper;
import com.huawei.android.launcher.productive.report.PcReporter;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.productive.utils.PcReleaseUtils;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.view.ViewEx;

public class PcDockView extends LinearLayout {
    /**
     * Area for pinned icons; init adds it as the first child and no code in this class removes it,
     * so the recent area, when attached, always comes after it.
     */
    private PcPinedDockView mPinedDock = null;

    /**
     * Area for recent icons; created in init but attached and detached only by
     * judgeDockRecentShowStatus. Before its first attach its layout params are null, so width and
     * margin resets on it return early until then.
     */
    private PcRecentDockView mRecentDock = null;

    /**
     * Temporary icon built by prepareDraggingDockPinedIcon for a drag into the pinned area; the
     * drag methods move its PcBubbleLayout wrapper, and clearDraggingIcon sets it back to null,
     * including at the end of exitDragging.
     */
    private View mDraggingIcon = null;

    private PcHomeLauncher mLauncher = null;

    private PcDockController mDockController = null;

    private PcDockDragController mDockDragController = null;

    /**
     * dock的构造器, 通过setOnGenericMotionListener监听dock上鼠标事件（鼠标移出时改变dock显示状态）
     *
     * @param launcher 桌面实例
     */
    public PcDockView(PcHomeLauncher launcher, PcDockController dockController,
        PcDockDragController dockDragController) {
        super(launcher);
        mLauncher = launcher;
        mDockController = dockController;
        mDockDragController = dockDragController;
        // The listener is on the whole dock row: a hover exit is consumed and passed to the
        // controller as status 2, while any other generic motion, or a missing controller, is left
        // unhandled by returning false.
        setOnGenericMotionListener(new OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent event) {
                if (view == null || event == null || event.getAction() != MotionEvent.ACTION_HOVER_EXIT
                    || mDockController == null) {
                    return false;
                }
                mDockController.changeDockShowStatus(2);
                return true;
            }
        });
        // init runs after mLauncher is assigned because setDockAreaShowValue reads resources
        // through it.
        init(launcher);
    }

    /**
     * 初始化dock区域视图
     *
     * @param context context
     */
    private void init(Context context) {
        // The outer row gets the selector background and corner clip but not the dock drawable or
        // padding; the two areas below get both.
        setDockAreaShowValue(this, false);
        setPadding(0, 0, 0, PcDockLayoutInfo.getDockBottomHeight());
        mRecentDock = new PcRecentDockView(context);
        setDockAreaShowValue(mRecentDock, true);
        mPinedDock = new PcPinedDockView(context);
        setDockAreaShowValue(mPinedDock, true);
        // Only the pinned area is attached now; the recent area waits until it holds an icon.
        addView(mPinedDock);
        // The pinned area's params exist here because addView has just generated them; a zero
        // margin clears both sides.
        resetDockMargin(mPinedDock, false, 0);
    }

    /**
     * updateDockArea
     */
    public void updateDockArea() {
        if (mRecentDock != null) {
            setDockAreaShowValue(mRecentDock, true);
        }
        if (mPinedDock != null) {
            setDockAreaShowValue(mPinedDock, true);
        }
    }

    /**
     * Always applies the selector background, no focus highlight and corners clipped to
     * pc_dock_top_size; with needSetDrawable it then replaces that background with the blur or
     * plain dock drawable and sets horizontal icon padding, leaving vertical padding at 0.
     */
    private void setDockAreaShowValue(View dockView, boolean needSetDrawable) {
        dockView.setBackgroundResource(R.drawable.pc_workspace_selector_bg);
        dockView.setDefaultFocusHighlightEnabled(false);
        ProductivityUtilities.setClipViewCornerRadius(dockView,
            ((Activity) mLauncher).getResources().getDimensionPixelSize(R.dimen.pc_dock_top_size));
        if (!needSetDrawable) {
            return;
        }
        if (FeatureUtil.isSupportSystemBlur()) {
            ViewEx.setBlurEnabled(dockView, true);
            dockView.setBackground(getResources().getDrawable(R.drawable.pc_dock_view_background_blur));
        } else {
            dockView.setBackground(getResources().getDrawable(R.drawable.pc_dock_view_background));
        }
        int defaultHorSize = PcDockLayoutInfo.getDockIconHorPadding();
        dockView.setPadding(defaultHorSize, 0, defaultHorSize, 0);
    }

    /**
     * 判断dock最近区域是否要显示
     */
    private void judgeDockRecentShowStatus() {
        // Adds the recent area when it is detached but has icons, and removes it when attached but
        // empty; the other two states are left alone. On add, each area gets a one-sided margin of
        // the icon padding so a gap opens between them; on removal the pinned margin returns to 0.
        boolean hasRecentView = (mRecentDock.getParent() != null);
        boolean hasIconInRecent = (mRecentDock.getChildCount() != 0);
        int defaultHorSize = PcDockLayoutInfo.getDockIconHorPadding();
        if (!hasRecentView && hasIconInRecent) {
            Logger.info("PcDockNewView ",
                "judgeRecentShowStatus addView recent isRtl:" + RtlUtil.isRtl(((Activity) mLauncher).getResources()));
            addView(mRecentDock);
            resetDockMargin(mRecentDock, true, defaultHorSize);
            resetDockMargin(mPinedDock, false, defaultHorSize);
        } else if (hasRecentView && !hasIconInRecent) {
            Logger.info("PcDockNewView ", "judgeRecentShowStatus remove recent");
            removeView(mRecentDock);
            resetDockMargin(mPinedDock, false, 0);
        } else {
            Logger.info("PcDockNewView ", "judgeRecentShowStatus do nothing");
        }
        // A measured width of 0 means the area was collapsed during a drag by
        // draggingDockRecentShowStatus or has not been measured yet, so its width is set back to
        // WRAP_CONTENT.
        if (mRecentDock.getMeasuredWidth() == 0) {
            resetDockChildWidth(mRecentDock, LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 获取dock对应的图标View
     *
     * @param shortcutInfo 需要找view的信息
     * @param layout       表征包含这个view的布局
     * @return 对应的view
     */
    private BubbleTextView getIconByInfo(ShortcutInfo shortcutInfo, LinearLayout layout) {
        // Scans only the direct children of layout, unwrapping a PcBubbleLayout to its icon, and
        // returns the first icon whose info equals shortcutInfo; null when nothing matches or
        // layout is null, since instanceof fails on null.
        BubbleTextView result = null;
        if (shortcutInfo != null && layout instanceof LinearLayout) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View item = layout.getChildAt(i);
                if (!(item instanceof BubbleTextView) && !(item instanceof PcBubbleLayout)) {
                    continue;
                }
                BubbleTextView view = null;
                if (item instanceof BubbleTextView) {
                    view = (BubbleTextView) item;
                } else if (item instanceof PcBubbleLayout) {
                    view = ((PcBubbleLayout) item).getBubbleTextView();
                }
                if (view != null && shortcutInfo.equals(view.getInfo())) {
                    result = view;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取dock上对应的图标组件，包括常用栏和最近栏
     *
     * @param shortcutInfo 需要找view的信息
     * @return 找到的对应view
     */
    public BubbleTextView getIconByInfo(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return null;
        }
        // The pinned area is searched first, so when the same info is in both areas the pinned
        // icon is returned.
        BubbleTextView icon = getIconByInfo(shortcutInfo, mPinedDock);
        if (icon != null) {
            return icon;
        }
        return getIconByInfo(shortcutInfo, mRecentDock);
    }

    /**
     * addDockCannotRemovedPinedIcon
     *
     * @param launcher 桌面实例
     * @param info     需要添加的icon信息
     * @param index    dock上位置
     * @param listener 点击事件监听器
     */
    public void addDockCannotRemovedPinedIcon(PcHomeLauncher launcher, ShortcutInfo info, int index,
        OnClickListener listener) {
        if (launcher == null || info == null || listener == null) {
            Logger.info("PcDockNewView ",
                "addDockCannotRemovedPinedIcon null return launcher:" + launcher + " info:" + info + " listener:"
                    + listener);
            return;
        }
        // Built with isSetListener false, so the icon gets no long-press helper or long-click
        // listener; only the given click listener is attached.
        View icon = createAppIconInDock(info, false);
        if (icon instanceof BubbleTextView) {
            icon.setOnClickListener(listener);
            addAndResetIconViewSize(mPinedDock, icon, index);
            PcReporter.reportAppsWhenInitPinedDock(mLauncher, info);
        }
    }

    private View createAppIconInDock(ShortcutInfo info, boolean isSetListener) {
        // setDockBubbleTextSize returns on null, so it can run before the null check.
        BubbleTextView icon = PcDockPhoneUtils.createShortcutInDock(info, false);
        setDockBubbleTextSize(icon);
        if (icon != null) {
            ((TextView) icon).setText("");
            icon.setDetector(
                new PcDockSwipeDetector(mLauncher, mDockDragController, mDockDragController, icon));
            icon.setAbilityFormRemindHelper(new PcAbilityFormRemindHelper());
            // Long-press dragging is wired only when requested, with the drag controller serving
            // as the long-click listener.
            if (isSetListener) {
                icon.setLongPressHelper(new PcCheckLongPressHelper(icon));
                ((TextView) icon).setOnLongClickListener(mDockDragController);
            }
            // The icon size comes from dock layout info, and any earlier background is dropped
            // before the selector background is set.
            icon.requestIconSizeChange(PcDockLayoutInfo.getDockIconSize());
            ((TextView) icon).setBackground(null);
            ((TextView) icon).setBackgroundResource(R.drawable.pc_workspace_selector_bg);
            ((TextView) icon).setDefaultFocusHighlightEnabled(false);
            ((TextView) icon).setOnGenericMotionListener(PcRightMenuListener.getInstance());
        }
        return icon;
    }

    /**
     * 在dock上添加固定区图标
     *
     * @param launcher 桌面实例
     * @param info     需要添加的icon信息
     * @param index    dock上位置
     */
    public void addDockPinedIcon(PcHomeLauncher launcher, ShortcutInfo info, int index) {
        if (launcher == null || info == null) {
            Logger.info("PcDockNewView ", "addDockPinedIcon null return launcher:" + launcher + " info:" + info);
            return;
        }
        // Unlike addDockCannotRemovedPinedIcon, this icon gets long-press drag wiring, no click
        // listener, and no report.
        View icon = createAppIconInDock(info, true);
        if (icon instanceof BubbleTextView) {
            addAndResetIconViewSize(mPinedDock, icon, index);
        }
    }

    /**
     * 通过Info来删除图标
     *
     * @param info      dock上需要删除的图标信息
     * @param isPlusAni 是否执行移除动画
     */
    public void removeDockPinedIconByInfo(ShortcutInfo info, boolean isPlusAni) {
        if (info == null) {
            Logger.info("PcDockNewView ", "removeDockPinedIconByInfo info is null return");
            return;
        }
        BubbleTextView icon = getIconByInfo(info, mPinedDock);
        if (icon == null) {
            return;
        }
        // With the animation the wrapper is removed when it ends; without it, only an icon wrapped
        // in a PcBubbleLayout is removed, by taking its wrapper out of the pinned area.
        if (isPlusAni) {
            startBubbleTextViewRemoveAnimation(icon, null);
        } else {
            if (((TextView) icon).getParent() instanceof PcBubbleLayout) {
                mPinedDock.removeView((View) ((TextView) icon).getParent());
            }
        }

    }

    /**
     * 通过view来删除图标
     *
     * @param view      dock上需要删除的图标View
     * @param isPlusAni 是否执行移除动画
     */
    public void removeDockIconByView(BubbleTextView view, boolean isPlusAni) {
        if (view == null) {
            Logger.info("PcDockNewView ", "removeDockIconByView view is null return");
            return;
        }
        // Membership is decided by PcDockUtils; a view not found in the pinned area is treated as
        // a recent one.
        boolean isRemoveFromPined = PcDockUtils.isViewInDockPined(view);
        // Only a recent removal gets the follow-up, which detaches the recent area if the removal
        // left it empty; it runs after the animation ends.
        Runnable task = isRemoveFromPined ? null : this::judgeDockRecentShowStatus;
        ViewGroup group = isRemoveFromPined ? mPinedDock : mRecentDock;
        if (isPlusAni) {
            startBubbleTextViewRemoveAnimation(view, task);
        } else {
            if (((TextView) view).getParent() instanceof PcBubbleLayout) {
                group.removeView((View) ((TextView) view).getParent());
            }
        }
    }

    /**
     * 在dock上添加最近区域图标
     *
     * @param launcher 桌面实例
     * @param info     需要添加的icon信息
     * @param index    dock上位置
     */
    public void addDockRecentIcon(PcHomeLauncher launcher, ShortcutInfo info, int index) {
        if (launcher == null || info == null) {
            Logger.info("PcDockNewView ", "addDockRecentIcon null return launcher:" + launcher + " info:" + info);
            return;
        }
        View icon = createAppIconInDock(info, true);
        if (icon instanceof BubbleTextView) {
            Logger.info("PcDockNewView ", "addDockRecentIcon index:" + index + " info:" + info);
            addAndResetIconViewSize(mRecentDock, icon, index);
        }
        // Runs even when no icon was created, so the recent area is attached as soon as it holds
        // at least one child.
        judgeDockRecentShowStatus();
    }

    /**
     * 通过info删除dock中最近的图标
     *
     * @param info      需要移除的icon信息
     * @param isPlusAni 是否实现移除动画
     */
    public void removeDockRecentIconByInfo(ShortcutInfo info, boolean isPlusAni) {
        if (info == null) {
            Logger.info("PcDockNewView ", "removeDockRecentIconByInfo info is null return");
            return;
        }
        BubbleTextView icon = getIconByInfo(info, mRecentDock);
        if (icon == null) {
            return;
        }
        if (isPlusAni) {
            startBubbleTextViewRemoveAnimation(icon, this::judgeDockRecentShowStatus);
        } else {
            // A recent icon may sit directly in the area or inside a wrapper, so both parent
            // shapes are handled before re-checking whether the area should stay attached.
            if (((TextView) icon).getParent() == mRecentDock) {
                mRecentDock.removeView(icon);
            } else if (((TextView) icon).getParent() instanceof PcBubbleLayout) {
                mRecentDock.removeView((View) ((TextView) icon).getParent());
            }
            judgeDockRecentShowStatus();
        }
    }

    /**
     * judge view in PinedDock
     *
     * @param view Dock上正在拖拽的图标View
     * @return dock上正在拖拽的图标View是否属于常用区
     */
    public boolean isViewInDockPined(View view) {
        if (view == null) {
            return false;
        }
        // Only wrapped icons count: the parent must be a PcBubbleLayout whose own parent is this
        // exact pinned area instance, so an unwrapped child returns false.
        ViewParent parent = view.getParent();
        if (parent instanceof PcBubbleLayout) {
            View pinedView = (View) parent.getParent();
            if (pinedView instanceof LinearLayout && pinedView == mPinedDock) {
                return true;
            }
        }
        return false;
    }

    /**
     * judge view in RecentDock
     *
     * @param view Dock上正在拖拽的图标View
     * @return dock上正在拖拽的图标View是否属于最近区
     */
    public boolean isViewInDockRecent(View view) {
        if (view == null) {
            return false;
        }
        // Same test as isViewInDockPined, made against the recent area.
        ViewParent parent = view.getParent();
        if (parent instanceof PcBubbleLayout) {
            View recentView = (View) parent.getParent();
            if (recentView instanceof LinearLayout && recentView == mRecentDock) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重新设置dock区域的间隔
     *
     * @param area      区域，fixedArea或recentArea
     * @param isRecent  是否是最近区域
     * @param horMargin 水平间距
     */
    private void resetDockMargin(View area, boolean isRecent, int horMargin) {
        // Returns unchanged if the area has no LinearLayout params, as with the recent area before
        // its first attach.
        ViewGroup.LayoutParams params = area.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) params;
        int margin = horMargin;
        int leftMargin = 0;
        int rightMargin = 0;
        // A nonzero margin goes on one side only: the right when the RTL flag equals isRecent, the
        // left otherwise. With LTR and margin 12, the pinned area gets right 12 and the recent
        // area left 12; with RTL they swap.
        if (margin != 0) {
            boolean isRtl = RtlUtil.isRtl(((Activity) mLauncher).getResources());
            if (isRtl == isRecent) {
                rightMargin = margin;
            } else {
                leftMargin = margin;
            }
        }
        p.setMargins(leftMargin, 0, rightMargin, 0);
        area.setLayoutParams(p);
    }

    private void setDockBubbleTextSize(View icon) {
        if (icon == null) {
            return;
        }
        // Horizontal and vertical icon padding come from dock layout info separately and are set
        // on opposite sides alike.
        int defaultHorSize = PcDockLayoutInfo.getDockIconHorPadding();
        int defaultVerSize = PcDockLayoutInfo.getDockIconVerPadding();
        icon.setPadding(defaultHorSize, defaultVerSize, defaultHorSize, defaultVerSize);
    }

    private void addAndResetIconViewSize(LinearLayout area, View icon, int index) {
        if (area == null || icon == null) {
            return;
        }
        // Icons without a PcBubbleLayout parent are ignored; the wrapper, not the icon, is what
        // goes into the area.
        if (!(icon.getParent() instanceof PcBubbleLayout)) {
            return;
        }
        // Indexes past the end are clamped to the child count, so with 3 children index 7 becomes
        // 3 and the wrapper is appended.
        int actuallIndex = index > area.getChildCount() ? area.getChildCount() : index;
        icon = (View) icon.getParent();
        area.addView(icon, actuallIndex);
        resetIconViewSize(icon);
    }

    private void resetIconViewSize(View icon) {
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) params;
        // Width is icon size plus the vertical icon padding and height is the full dock height,
        // replacing any zero width set during a drag.
        p.width = PcDockLayoutInfo.getDockIconSize() + PcDockLayoutInfo.getDockIconVerPadding();
        p.height = PcDockLayoutInfo.getDockHeight();
        icon.setLayoutParams(p);
    }

    /**
     * 执行图标移除动画，动画结束后从dock上移除图标
     *
     * @param icon        表征需要移除动画的icon
     * @param removeAfter 表征移除动画结束后需要的后处理，如果为空则无后续处理
     */
    private void startBubbleTextViewRemoveAnimation(BubbleTextView icon, Runnable removeAfter) {
        icon.startRemoveAnimation();
        // Progress runs from 1 to 0 over 250 ms on the removal curve and is passed to the icon on
        // every frame.
        ValueAnimator draggingAlphaAnimator = LauncherAnimUtils.ofFloat(new float[]{1f, 0f});
        draggingAlphaAnimator.setDuration(250L);
        draggingAlphaAnimator.setInterpolator(Curves.REMOVE_APP_INTERPOLATOR);
        draggingAlphaAnimator.addUpdateListener(
            valueAnimator -> icon.setRemoveAnimationProgress((float) valueAnimator.getAnimatedValue()));
        draggingAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The right-click menu listener is told a removal animation is running (false) at
                // start and finished (true) at end.
                PcRightMenuListener.getInstance().setRemoveViewAnimationState(false);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PcRightMenuListener.getInstance().setRemoveViewAnimationState(true);
                // At the end, the icon's current parent decides what is removed: a wrapper is
                // taken out of whatever holds it, otherwise the icon leaves its direct parent; an
                // icon already detached is skipped.
                if (icon != null && icon.getParent() instanceof ViewGroup) {
                    ViewGroup view = (ViewGroup) icon.getParent();
                    if (view instanceof PcBubbleLayout) {
                        ViewParent parent = view.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView((View) ((TextView) icon).getParent());
                        }
                    } else {
                        view.removeView(icon);
                    }
                }
                // removeAfter runs after the removal so it sees the updated child count.
                if (removeAfter != null) {
                    removeAfter.run();
                }
            }
        });
        draggingAlphaAnimator.start();
    }

    /**
     * 准备拖拽之前dock上的操作
     *
     * @param shortcutInfo 之前被拖拽图标的信息
     */
    public void prepareDraggingDockPinedIcon(ShortcutInfo shortcutInfo) {
        if (mLauncher == null || shortcutInfo == null) {
            return;
        }
        // A new icon is built for the drag with the flag true, unlike createAppIconInDock, and
        // gets no click or long-press wiring.
        BubbleTextView icon = PcDockPhoneUtils.createShortcutInDock(shortcutInfo, true);
        setDockBubbleTextSize(icon);
        if (icon != null) {
            icon.requestIconSizeChange(PcDockLayoutInfo.getDockIconSize());
            ((TextView) icon).setBackgroundResource(R.drawable.pc_workspace_selector_bg);
            ((TextView) icon).setDefaultFocusHighlightEnabled(false);
            ((TextView) icon).setRight(PcDockLayoutInfo.getDockIconSize() + PcDockLayoutInfo.getDockIconVerPadding());
            ((TextView) icon).setLeft(0);
            if (((TextView) icon).getParent() instanceof PcBubbleLayout) {
                ((PcBubbleLayout) ((TextView) icon).getParent()).showOrHidePhone(false);
            }
            setDraggingIcon(icon);
        }
    }

    /**
     * 释放dock拖拽资源
     *
     * @param isEnterDrag 是否处于拖拽状态
     */
    public void resetAreaDragStatus(boolean isEnterDrag) {
        if (mPinedDock == null || mRecentDock == null) {
            Logger.info("PcDockNewView ", "resetAreaDragStatus mPinedDock or mRecentDock is null");
            return;
        }
        // Both areas always get the same flag; if either area is missing, neither is changed.
        mPinedDock.setIsDragging(isEnterDrag);
        mRecentDock.setIsDragging(isEnterDrag);
    }

    /**
     * getChildIndexInPined
     *
     * @param view 正在拖拽的view
     * @return 拖拽view在dock区域的位置索引
     */
    public int getChildIndexInPined(View view) {
        // indexOfChild returns -1 when view is not a direct child of the pinned area, as with an
        // icon still inside its wrapper.
        return mPinedDock.indexOfChild(view);
    }

    /**
     * judge view is be draging
     *
     * @param view dock区域的图标icon
     * @return 是否是正在被拖拽的图标view
     */
    public boolean isViewBeDraging(View view) {
        if (view == null || mDraggingIcon == null) {
            return false;
        }
        // Identity comparison: only the same object as the current drag icon matches, not an icon
        // with equal info.
        if (mDraggingIcon == view) {
            return true;
        }
        return false;
    }

    private void setDraggingIcon(View icon) {
        if (icon == null) {
            return;
        }
        // The drag icon also gets a remind helper, as createAppIconInDock gives dock icons, plus a
        // drag outline from PcDockUtils.
        mDraggingIcon = icon;
        if (mDraggingIcon instanceof BubbleTextView) {
            ((BubbleTextView) mDraggingIcon).setAbilityFormRemindHelper(new PcAbilityFormRemindHelper());
        }
        PcDockUtils.setDragOutline(mLauncher, mDraggingIcon);
    }

    /**
     * 拖拽过程中的图标特殊处理
     *
     * @param icon 需要准备拖拽的图标
     */
    public void prepareDraggingDockIcon(BubbleTextView icon) {
        if (mLauncher == null || icon == null) {
            return;
        }
        // Only icons inside one of the two dock areas are handled.
        boolean inPined = PcDockUtils.isViewInDockPined(icon);
        boolean inRecent = PcDockUtils.isViewInDockRecent(icon);
        if (!inPined && !inRecent) {
            return;
        }
        if (((TextView) icon).getParent() instanceof PcBubbleLayout) {
            // The wrapper's width is set to 0 so the slot the icon left closes while it is
            // dragged; restoreDraggedIcon sizes it back.
            resetDockChildWidth((View) ((TextView) icon).getParent(), 0);
        }
        // 判断最近区域是否应该显示
        if (inRecent) {
            draggingDockRecentShowStatus(false);
        }
    }

    /**
     * 判断最近区域是否需要显示
     *
     * @param isDragEnd 拖拽是否结束
     */
    private void draggingDockRecentShowStatus(boolean isDragEnd) {
        int childCount = mRecentDock.getChildCount();
        // During a drag, a recent area whose only child is the dragged icon is collapsed to width
        // 0 instead of being removed. At drag end, an attached, non-empty area still 0 wide is
        // widened back to WRAP_CONTENT; every other case does nothing.
        if (!isDragEnd && childCount == 1) {
            resetDockChildWidth(mRecentDock, 0);
        } else if (isDragEnd && childCount > 0 && mRecentDock.getParent() != null) {
            if (mRecentDock.getWidth() == 0) {
                resetDockChildWidth(mRecentDock, LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * 重新设置dock中常用区域和最近区域的宽高
     *
     * @param childView 需要处理重置的Child组件
     * @param width     需要设置的宽度
     */
    private void resetDockChildWidth(View childView, int width) {
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) params;
        // Height is reset to the dock height together with the width; callers here pass 0 or
        // WRAP_CONTENT.
        p.width = width;
        p.height = PcDockLayoutInfo.getDockHeight();
        childView.setLayoutParams(p);
    }

    /**
     * get pined icon count
     *
     * @return 常用区的Icon总数量
     */
    public int getPinedIconCount() {
        if (mPinedDock == null) {
            return 0;
        }
        // Counts direct children, that is wrappers, including the temporary drag wrapper while it
        // is inserted.
        return mPinedDock.getChildCount();
    }

    /**
     * 清除拖拽Icon图标
     */
    public void clearDraggingIcon() {
        mDraggingIcon = null;
    }

    /**
     * 正在拖拽中的逻辑
     *
     * @param dragIndex 拖拽图标在dock中的位置
     * @param isAddDock 拖拽结束后图标是否会添加到dock上
     */
    public void draggingIcon(int dragIndex, boolean isAddDock) {
        if (mDraggingIcon == null) {
            Logger.info("PcDockNewView ",
                "draggingIcon null return index:" + dragIndex + " isAddToDock:" + isAddDock);
            return;
        }
        if (isAddDock) {
            // A non-null parent means the drag icon has a wrapper; its position is then looked up
            // with indexOfChild on the icon itself.
            if (mDraggingIcon.getParent() != null) {
                int childIndex = mPinedDock.indexOfChild(mDraggingIcon);
                // Returns early when the reported index equals the current one, so no remove and
                // re-add happens for that move.
                if (childIndex == dragIndex) {
                    Logger.info("PcDockNewView ",
                        "draggingIcon == return index:" + dragIndex + " isAddToDock:" + isAddDock);
                    return;
                }
                // The wrapper is taken out of the pinned area first, because addView throws if the
                // wrapper still has a parent.
                removeViewFromRecent();
            }
            Logger.info("PcDockNewView ", "draggingIcon addView index:" + dragIndex + " isAddToDock:" + isAddDock);
            addAndResetIconViewSize(mPinedDock, mDraggingIcon, dragIndex);
        } else {
            // When the drop would not add to the dock, the temporary wrapper leaves the pinned
            // area so its slot closes.
            removeViewFromRecent();
        }
    }

    /**
     * Removes the drag icon's wrapper from the pinned area only; ViewGroup.removeView ignores a
     * view that is not its child.
     */
    private void removeViewFromRecent() {
        if (mDraggingIcon != null && mPinedDock != null) {
            if (mDraggingIcon.getParent() instanceof PcBubbleLayout) {
                mPinedDock.removeView((View) mDraggingIcon.getParent());
            }
        }
    }

    /**
     * 拖拽退出后，收尾处理
     *
     * @param index     拖拽图标的位置
     * @param isAddDock 拖拽结束后图标是否会添加到dock上
     */
    public void exitDragging(int index, boolean isAddDock) {
        // The recent area is re-evaluated first, even when no drag icon exists, so an area emptied
        // by the drag is detached.
        judgeDockRecentShowStatus();
        if (mDraggingIcon == null) {
            Logger.info("PcDockNewView ", "exitDragging null return isAddToDock:" + isAddDock);
            return;
        }
        View view = mDraggingIcon;
        if (mDraggingIcon.getParent() instanceof PcBubbleLayout) {
            view = (View) mDraggingIcon.getParent();
        }
        // The wrapper's index is read before any removal, because afterwards it would be -1; the
        // index parameter is only logged.
        int dragIndex = mPinedDock.indexOfChild(view);
        if (!isAddDock) {
            mPinedDock.removeView(view);
        }
        // On a drop into the dock, the temporary wrapper is removed and the controller is asked to
        // add a real pinned icon at the index it occupied; a wrapper at index 2 yields
        // addDockPinedIcon(info, 2).
        if (isAddDock && mDraggingIcon.getParent() != null) {
            if (mDraggingIcon instanceof BubbleTextView) {
                BubbleTextView icon = (BubbleTextView) mDraggingIcon;
                ShortcutInfo info = icon.getInfo();
                removeViewFromRecent();
                Logger.info("PcDockNewView ",
                    "exitDragging isAddToDock:" + isAddDock + " index:" + index + " dragIndex:" + dragIndex);
                mDockController.addDockPinedIcon(info, dragIndex);
                mDockController.dismissOrShowPhoneByInfo(info, false, true);
                mDockController.clearTaskInfoInPhone(icon);
                // The icon is looked up again by info across both areas after the controller
                // calls, and its badge is allowed to show.
                BubbleTextView phoneIcon = getIconByInfo(info);
                if (phoneIcon != null) {
                    phoneIcon.setNeedHideBadge(false);
                }
                PcReporter.reportDragAppIntoPinedDock(mLauncher, icon.getInfo());
            }
        }
        // Every path past the null check ends here, so the drag icon never outlives exitDragging.
        clearDraggingIcon();
    }

    /**
     * 拖拽图标恢复时候的处理
     *
     * @param icon dock上被拖拽的图标
     */
    public void restoreDraggedIcon(BubbleTextView icon) {
        // The recent area is widened back first, even when icon is null.
        draggingDockRecentShowStatus(true);
        if (icon == null) {
            Logger.info("PcDockNewView ", "restoreDraggedIcon null return icon is null");
            return;
        }
        // Resets the wrapper's width and height, undoing the zero width set by
        // prepareDraggingDockIcon.
        if (((TextView) icon).getParent() instanceof PcBubbleLayout) {
            resetIconViewSize((PcBubbleLayout) ((TextView) icon).getParent());
        }
    }

    /**
     * 改变图标运行状态
     *
     * @param icon      需要改变运行状态的图标
     * @param isRunning icon当前的运行状态
     */
    public void changeIconRunningStatus(BubbleTextView icon, boolean isRunning) {
        Logger.info("PcDockNewView ", "changeIconRunningStatus isRunning:" + isRunning + " icon:" + icon);
        if (icon == null) {
            return;
        }
        ViewParent parent = ((TextView) icon).getParent();
        // Running state is shown by the wrapper, so unwrapped icons are ignored.
        if (!(parent instanceof PcBubbleLayout)) {
            return;
        }
        ((PcBubbleLayout) parent).changeIconRunningStatus(isRunning);
    }

    /**
     * getter
     *
     * @return mRecentDock
     */
    public LinearLayout getRecentDock() {
        // Returned even while the recent area is detached from this view.
        return mRecentDock;
    }

    /**
     * getter
     *
     * @return mPinedDock
     */
    public LinearLayout getPinedDock() {
        return mPinedDock;
    }

    /**
     * 释放 PcDockView上的资源
     */
    public void releaseResourcesOnDestroy() {
        // Drag flags are cleared on both areas, the drag icon is released and dropped, then every
        // child of each area is released; the children stay attached.
        resetAreaDragStatus(false);
        PcReleaseUtils.releaseViewResources(mDraggingIcon);
        clearDraggingIcon();
        releaseIconFromGroup(mPinedDock);
        releaseIconFromGroup(mRecentDock);
    }

    private void releaseIconFromGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        // Releases each direct child, the wrappers, rather than the icons inside them.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            PcReleaseUtils.releaseViewResources(viewGroup.getChildAt(i));
        }
    }
}
