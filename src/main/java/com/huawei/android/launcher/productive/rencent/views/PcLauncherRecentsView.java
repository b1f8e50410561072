/*
 * Shows the PC launcher's recent tasks as pages and hands most layout, measuring, scrolling and
 * visibility math to the calculator returned by getRecentsViewCalInterface. Several overrides use
 * the calculator only when it is a PcMultiRowRecentsLayoutCal and otherwise fall back to the
 * superclass. The constructor registers the view as a launcher state listener: transitions toggle
 * overview mode and freeze visibility, and reaching NORMAL resets the view. A near-stationary tap
 * that hits no task returns the launcher to NORMAL. reloadRecents swaps in a new calculator,
 * records a rect per child in mSingleRects, and then measures and lays out at once.
 */
package com.huawei.android.launcher.productive.rencent.views;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.PcFoldDeviceManager;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcAppMultiTaskAnimController;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcDoubleRecentsViewAnimationUtil;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcMultiRowRecentsLayoutCal;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsViewAnimationUtil;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherStateManager;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtil;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcRecentsAnimUtils;
import com.huawei.android.launcher.productive.report.PcReporter;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PC launcher recent view
 *
 */
@TargetApi(Build.VERSION_CODES.O)
public class PcLauncherRecentsView extends PcRecentsView<PcHomeLauncher> implements
    PcLauncherStateManager.StateListener {
    /**
     * Static, so every instance shares it. After a CLICK removal is reported it goes back to
     * UP_SLIDE, so CLICK applies to one removal only.
     */
    private static PcReporter.CurrentTaskRemoveMode removeMode =
        PcReporter.CurrentTaskRemoveMode.UP_SLIDE;

    /**
     * Raw screen coordinates of the last down and up events, used by onTouchEvent to measure how
     * far a touch moved.
     */
    private float mUpX;
    private float mUpY;
    private float mDownX;
    private float mDownY;
    /**
     * Maps a child index to the global rect of that child's thumbnail, as captured by
     * getWidthForReloadRecents, and is passed to the calculator's reloadRecents. Only the
     * double-scene path clears and refills it.
     */
    private Map<Integer, Rect> mSingleRects = new HashMap<>(20);

    public PcLauncherRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcLauncherRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentAlpha(0.0f);
        // Registers for onStateTransitionStart and onStateTransitionComplete. It uses mActivity,
        // which the superclass constructor must already have set.
        super.mActivity.getStateManager().addStateListener(this);
    }

    /**
     * Sets the shared mode that the next removeCurrentTaskApp reads to pick what it reports.
     */
    public static void setRemoveMode(PcReporter.CurrentTaskRemoveMode tmpRemoveMode) {
        removeMode = tmpRemoveMode;
    }

    @Override
    protected boolean isThirdHomeRecentsView() {
        return false;
    }

    @Override
    public boolean shouldUseMultiWindowTaskSizeStrategy() {
        return PcLayoutUtil.isSplitMode();
    }

    @Override
    protected void onAllTasksRemoved() {
        // With no tasks left the launcher leaves the recents state for NORMAL. The overload below
        // does the same with the caller's animate flag.
        super.mActivity.getStateManager().goToState(PcLauncherState.NORMAL);
    }

    @Override
    protected void onAllTasksRemoved(boolean animate) {
        super.onAllTasksRemoved(animate);
        super.mActivity.getStateManager().goToState(PcLauncherState.NORMAL, animate);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The empty-message state depends on the child count, so it is updated on each addition.
        updateEmptyMessage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The empty message is drawn before super.onDraw, so task pages paint over it.
        maybeDrawEmptyMessage(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void getTaskSize(Rect taskRect) {
        // A null rect is ignored, so the calculator never receives null.
        if (taskRect == null) {
            return;
        }
        getRecentsViewCalInterface().getTaskSize(taskRect);
    }

    @Override
    protected void onTaskStackUpdated() {
        super.onTaskStackUpdated();
        // Task views may change with the stack, so the multi-task count is reported again.
        notifyCountChange();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            Logger.warn("PcLauncherRecentsView ", "onTouchEvent input param is null.");
            return false;
        }
        PcAppMultiTaskAnimController controller = getAnimController();
        // While the double-scene animation runs, every event is consumed here and never reaches
        // super, so paging cannot start mid-animation.
        if (PcRecentsLayoutManager.isSceneSupportDouble() && controller != null
            && controller.isAnimating()) {
            return true;
        }
        int action = ev.getAction();
        // Events carrying either of these two edge-flag bits are consumed without any state change
        // or scrolling.
        if ((ev.getEdgeFlags() & 0x100) != 0) {
            Logger.info("PcLauncherRecentsView ", "edge event return true");
            return true;
        }
        if ((ev.getEdgeFlags() & 0x200) != 0) {
            Logger.info("PcLauncherRecentsView ", "no gestures event return true");
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN :
                // no task views, reset the touch state.
                if (getChildCount() <= 0) {
                    mTouchState = 0;
                }
                // Raw coordinates are used so the down-to-up distance stays correct while the
                // pages scroll.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                // The overview scroll listener is cleared as a new touch begins.
                if (PcRecentsAnimUtils.isOverviewState()) {
                    PcRecentsAnimUtils.clearOnScrollChangeListener();
                }
                break;
            case MotionEvent.ACTION_UP :
                // An up event during the controller animation is consumed and never reaches super.
                if (controller != null && controller.isAnimating()) {
                    return true;
                }
                mUpX = ev.getRawX();
                mUpY = ev.getRawY();
                // Straight-line distance between down and up. For example, down (100,100) and up
                // (105,105) gives about 7.07, which counts as a tap, while up (109,112) gives
                // exactly 15, which does not.
                double distance = Math
                    .sqrt(Math.abs(mDownX - mUpX) * Math.abs(mDownX - mUpX)
                        + Math.abs(mDownY - mUpY) * Math.abs(mDownY - mUpY));
                // A tap counts only if the touch state is not 1 and no dismiss animation is
                // running. The event still goes to super afterwards.
                if (distance < 15.0
                    && (mTouchState != 1) && !getTaskDissmissAniming()) {
                    // should not click task view, just go to launcher.
                    super.mActivity.getStateManager().goToState(PcLauncherState.NORMAL);
                }
                break;
            default :
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void getVisiblePages(int[] range) {
        // Super fills the range first, then the calculator adjusts it, taking the
        // orientation-change flag into account.
        super.getVisiblePages(range);
        getRecentsViewCalInterface().getVisiblePages(range, getIsChangeOrien());
    }

    @Override
    public void onStateTransitionStart(PcLauncherState toState) {
        if (toState == null) {
            return;
        }
        // Overview behaviour is enabled only when the target state uses the overview UI.
        setOverviewStateEnabled(toState.isOverviewUi());
        // this will reset when state transform complete.
        setFreezeViewVisibility(true);
    }

    @Override
    public void onStateTransitionComplete(PcLauncherState finalState) {
        if (finalState == PcLauncherState.NORMAL) {
            // Only a finish at NORMAL resets the view. Freeze visibility is cleared for every
            // final state, which pairs with setting it at the start.
            reset();
        }
        setFreezeViewVisibility(false);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);

        // invalidate data set dependent components
        updateEmptyMessage();

        // A removed task view changes the visible task set, so the count is reported again.
        notifyCountChange();
    }

    @Override
    public void bringToFront() {
        // When a container exists it is raised instead of this view, so the container keeps the
        // recents above its siblings.
        if (super.mContainer != null) {
            super.mContainer.bringToFront();
        } else {
            super.bringToFront();
        }
    }

    /**
     * Collects the tasks of the visible task views and notifies the multi-task count.
     */
    public void notifyCountChange() {
        // Does nothing unless multi-window is supported.
        if (!MultiWindow.isSupport()) {
            return;
        }
        int childCount = getChildCount();
        List<Task> task = new ArrayList<>();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            // Only visible PcTaskViews count, and one view may add several tasks through
            // getAllTask. With no such views an empty list is still reported.
            if (child instanceof PcTaskView && child.getVisibility() == VISIBLE) {
                task.addAll(((PcTaskView) child).getAllTask());
            }
        }
        PcAppMultiTask.getInstance().notifyCountChange(task, getContext().getPackageManager());
    }

    @Override
    public boolean backPress() {
        if (!MultiWindow.isSupport()) {
            return false;
        }

        // Back is consumed only while a filter task is set, and it clears the current app task.
        // Otherwise false lets the caller handle back.
        if (super.mFilterTask != null) {
            PcAppMultiTask.getInstance().updateCurAppTask(null, 2);
            return true;
        }

        return false;
    }

    @Override
    public void removeCurrentTaskApp(final PcTaskView taskView) {
        super.removeCurrentTaskApp(taskView);
        PcAppMultiTaskAnimController controller = getAnimController();
        // A null taskView returns before anything is reported. super.removeCurrentTaskApp has
        // already run.
        if (taskView == null) {
            Logger.info("PcLauncherRecentsView ", "mTaskView is null");
            return;
        }
        // Detaches the view from the running multi-task animation before the removal is reported.
        if (controller != null) {
            controller.removeCurrentView(taskView);
        }
        // Reports the mode set by setRemoveMode. A CLICK report also restores UP_SLIDE, so later
        // removals report as slides until the mode is set again.
        if (removeMode == PcReporter.CurrentTaskRemoveMode.UP_SLIDE) {
            // if the last mode is UP_SLIDE
            PcReporter
                .reportRemoveCurrentTaskApp(taskView.getContext(),
                    PcReporter.CurrentTaskRemoveMode.UP_SLIDE);
        } else {
            PcReporter
                .reportRemoveCurrentTaskApp(taskView.getContext(),
                    PcReporter.CurrentTaskRemoveMode.CLICK);
            setRemoveMode(PcReporter.CurrentTaskRemoveMode.UP_SLIDE);
        }
    }

    @Override
    public PcAppMultiTaskAnimController getAnimController() {
        // A container's controller takes precedence over this view's own. Every caller of
        // getAnimController in this class goes through this choice.
        if (super.mContainer != null) {
            return super.mContainer.getAnimController();
        }
        return super.getAnimController();
    }

    @Override
    public void doBlurOutAnim(long duration, TimeInterpolator interpolator) {
        // The superclass blur runs first, then the controller's multi-task blur.
        super.doBlurOutAnim(duration, interpolator);
        PcAppMultiTaskAnimController controller = getAnimController();
        if (controller != null) {
            controller.doBlurOutAnim();
        }
    }

    @Override
    public void drawVisibleChild(Canvas canvas, int childIndex, int childCount, long drawingTime) {
        PcAppMultiTaskAnimController controller = getAnimController();
        // While the controller animates, every page is drawn, not just the visible range passed
        // in, because pages may be moving outside it.
        if (controller != null && controller.isAnimating()) {
            for (int i = 0; i < getPageCount(); ++i) {
                drawChild(canvas, getPageAt(i), drawingTime);
            }
        } else {
            super.drawVisibleChild(canvas, childIndex, childCount, drawingTime);
        }
    }

    /**
     * syncpages
     */
    public void syncPages() {
    }

    /**
     * syncpageitems
     *
     * @param page page
     * @param immediate immediate
     */
    public void syncPageItems(int page, boolean immediate) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On foldables, if the start padding differs from the calculator's task left edge, insets
        // are reset before measuring so the padding follows the task rect.
        if (PcFoldDeviceManager.isFoldable()) {
            Rect taskRect = new Rect();
            getTaskSize(taskRect);
            int paddingStart = getPaddingStart();
            if (paddingStart != taskRect.left) {
                // only use for paddingStart need to be changed (paddingLeft)
                resetInsets(new Rect());
                Logger
                    .info("PcLauncherRecentsView  need remeasure resetInsets paddingStart:"
                        + paddingStart + " left:" + taskRect.left);
            }
        }

        // Super measures the children first. The calculator may then replace the measured size,
        // but only when it returns at least two values, width then height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] size = getRecentsViewCalInterface()
            .onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (size != null && size.length >= 2) {
            setMeasuredDimension(size[0], size[1]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Until data is ready, layout is skipped entirely and children keep their previous
        // positions.
        if (!isDataReady) {
            Logger.warn("PcLauncherRecentsView ", "onLayout data is no ready.");
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
        // The calculator positions things after the superclass layout has run.
        getRecentsViewCalInterface().onLayout(left, top, right, bottom);
    }

    @Override
    public boolean getPageScrolls(int[] targetOffsets, boolean immediate,
        PagedView.ComputePageScrollsLogic scrollLogic) {
        // The multi-row calculator computes the scroll offsets itself. Other calculators keep the
        // superclass logic.
        if (getRecentsViewCalInterface() instanceof PcMultiRowRecentsLayoutCal) {
            return getRecentsViewCalInterface()
                .getPageScrolls(targetOffsets, immediate, scrollLogic);
        } else {
            return super.getPageScrolls(targetOffsets, immediate, scrollLogic);
        }
    }

    @Override
    public void getRecentsVisiblePages(int[] range, int duration) {
        super.getRecentsVisiblePages(range, duration);
        getRecentsViewCalInterface()
            .getRecentsVisiblePages(range, duration, getIsChangeOrien());
    }

    @Override
    public int getChildOffset(int index) {
        if (getRecentsViewCalInterface() instanceof PcMultiRowRecentsLayoutCal) {
            return getRecentsViewCalInterface().getChildOffset(index);
        } else {
            return super.getChildOffset(index);
        }
    }

    @Override
    public int getPageNearestToCenterOfScreen(int velocityX) {
        // Every page is assumed to be getTaskWidth wide. The argument is added to the left padding
        // plus half a task width to form the reference center, and the page whose center is
        // nearest wins. For example, padding 40, task width 300 and argument 0 give a center of
        // 190, so a page at offset 40 has distance 0. The method returns -1 if no page exists.
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        int screenCenter =
            velocityX + getPaddingLeft() + PcLayoutUtils.getTaskWidth() / 2;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View layout = (View) getPageAt(i);
            if (layout != null) {
                int childWidth = PcLayoutUtils.getTaskWidth();
                final int childWidthMinusPadding = childWidth;
                int halfChildWidth = (childWidthMinusPadding / 2);
                final int childCenter = getChildOffset(i) + halfChildWidth;
                final int distanceFromScreenCenter = Math.abs(childCenter - screenCenter);
                if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                    minDistanceFromScreenCenter = distanceFromScreenCenter;
                    minDistanceFromScreenCenterIndex = i;
                }
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    @Override
    public void getPageScrollsY(int[] targetOffsetsY, boolean immediate,
        PagedView.ComputePageScrollsLogic scrollLogic) {
        // Vertical scrolls always come from the calculator, whatever its type.
        getRecentsViewCalInterface().getPageScrollsY(targetOffsetsY, immediate, scrollLogic);
    }

    /**
     * Hands the single-to-double layout animation to the calculator, adding to the caller's
     * AnimatorSet.
     */
    public void doAnimSingleToDouble(AnimatorSet animatorSet, boolean isSmall,
        boolean isModifySplitState) {
        getRecentsViewCalInterface()
            .doAnimSingleToDouble(animatorSet, isSmall, isModifySplitState);
    }

    @Override
    public void doExitOverViewStateAnim(AnimatorSetBuilder builder,
        BaseActivity toBaseActivity) {
        if (getRecentsViewCalInterface() instanceof PcMultiRowRecentsLayoutCal) {
            // The current page is snapped to a valid index before the multi-row calculator builds
            // the exit animation.
            setCurrentPageDirectly(validateNewPage(mCurrentPage));
            getRecentsViewCalInterface().doExitOverViewStateAnim(builder, toBaseActivity);
        } else {
            super.doExitOverViewStateAnim(builder, toBaseActivity);
        }
    }

    /**
     * The scale is set to 0.3 in both branches, through getWidthForReloadRecents in the double
     * scene. A new calculator is then fetched and reloaded. In the single scene the width is 0 and
     * mSingleRects keeps whatever the last double-scene reload stored.
     */
    private void resetScaleAndReloadRecents() {
        // reset scale first, then set the layout calculator.
        float width = 0;
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            width = getWidthForReloadRecents();
        } else {
            PcLayoutUtils.setLandScale(0.3f);
            PcLayoutUtils.setPortraitScale(0.3f);
        }
        setRecentsViewCalInterface(
            PcRecentsLayoutManager.getRecentsViewCal(getContext(), this));
        getRecentsViewCalInterface().reloadRecents(mSingleRects, width);
    }

    private float getWidthForReloadRecents() {
        PcLayoutUtils.setLandScale(0.3f);
        PcLayoutUtils.setPortraitScale(0.3f);
        float width = 0;
        mSingleRects.clear();
        // appInit is true when the view is not switching to multi-row and the model came from an
        // app.
        boolean appInit = !PcRecentsViewAnimationUtil.getIsChangingToMulti()
            && super.mModel.isFromApp();
        Point screenSize = CellNumCalculator.getScreenSize(super.mActivity);
        int childCount = getChildCount();
        // only record the first child width.
        width = getInitSingleWidth(childCount, appInit, screenSize);
        // Starting left edge of the first fallback rect. With appInit, screen-sized slots end at
        // the origin: a 1000-wide screen with 3 children gives -2000, -1000 and 0. Otherwise slots
        // start one task-plus-spacing before the negated max scroll and padding.
        int center =
            appInit ? -screenSize.x * (childCount - 1)
                : -computeMaxScrollX() - getPaddingLeft() - (PcLayoutUtils.getTaskWidth()
                    + getPageSpacing());
        RectF viewRect = getTaskViewRect();
        Rect tmpRect = new Rect();
        for (int i = 0; i < childCount; i++) {
            PcTaskView child = getPageAt(i);
            if (child == null || child.getThumbnail() == null) {
                continue;
            }
            child.getThumbnail().getGlobalVisibleRect(tmpRect);
            // The computed slot replaces the measured rect when the thumbnail has not been laid
            // out or a switch to multi-row is in progress.
            if (tmpRect.width() == 0 || PcRecentsViewAnimationUtil.getIsChangingToMulti()) {
                if (appInit) {
                    tmpRect.set(center, 0, center + screenSize.x, screenSize.y);
                } else {
                    tmpRect.set(center, (int) viewRect.top,
                        center + PcLayoutUtils.getTaskWidth(), (int) viewRect.bottom);
                }
            }
            // Stores a copy, because tmpRect is reused for every child.
            mSingleRects.put(i, new Rect(tmpRect));
            // Scale is cleared so the new calculator starts from unscaled children.
            child.setScaleX(1.0f);
            child.setScaleY(1.0f);
            // The slot advances by one screen width or by one task width plus spacing, matching
            // the start chosen above.
            center += appInit ? screenSize.x : (PcLayoutUtils.getTaskWidth() + getPageSpacing());
        }
        return width;
    }

    /**
     * Uses only the first child and returns 0 when there are no children or that child has no
     * thumbnail. A laid-out thumbnail gives aspect ratio times visible height: 400x800 with 600
     * visible pixels gives 0.5*600 = 300.
     */
    private float getInitSingleWidth(int childCount, boolean appInit, Point screenSize) {
        float width = 0;
        if (childCount >= 1) {
            PcTaskView child = getPageAt(0);
            if (child == null || child.getThumbnail() == null) {
                return width;
            }
            View thumbnail = child.getThumbnail();
            if (thumbnail.getWidth() == 0 || PcRecentsViewAnimationUtil.getIsChangingToMulti()) {
                // if not init done, get width from screenSize.x or from the default.
                width = appInit ? screenSize.x : PcLayoutUtils.getTaskWidth();
            } else {
                Rect temp = new Rect();
                // keep the thumbnail aspect ratio, scaled by its visible height
                float newWidth = thumbnail.getWidth() / (float) thumbnail.getHeight();
                thumbnail.getGlobalVisibleRect(temp);
                width = newWidth * temp.height();
            }
        }
        return width;
    }

    @Override
    public void reloadRecents() {
        Logger.info("PcLauncherRecentsView ", " reloadRecents");
        // The calculator and the recorded rects are rebuilt before page spacing is applied, so the
        // later steps use the new calculator.
        setIsNeedReturn(false);
        resetScaleAndReloadRecents();
        setPageSpacing(PcDoubleRecentsViewAnimationUtil.getPageSpace(getContext()));
        setRecentsPageSpacing(
            PcDoubleRecentsViewAnimationUtil.getPageSpace(getContext()));

        // Insets are reset with an empty rect so padding is recomputed for the new layout.
        resetInsets(new Rect());
        // update child layout, like width and height
        updateChildLayout();
        getMinScrollX();
        resetBlurSize();
        stopSpringAnimation();
        if (getSpringTransition() != null) {
            getSpringTransition().initSpringAnimation();
        }
        // Cached child offsets are cleared before page scrolls are recomputed from them.
        invalidateCachedOffsets();
        // recompute page scrolls
        refreshPageScrolls(false, PagedView.SIMPLE_SCROLL_LOGIC);
        // keep mCurrentPage within the page range.
        setCurrentPage(AnimationUtil.boundToRange(mCurrentPage, 0, getPageCount() - 1));
        // Keeps the translation helper's spacing in step with the spacing set above.
        getHwTranslation().setPageSpacing(mPageSpacing);
        // indicate requestLayout
        forceLayout();
        // measure the work
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        // layout the work
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public boolean isTaskViewVisible(PcTaskView child) {
        // The calculator alone decides whether a task view counts as visible.
        return getRecentsViewCalInterface().isTaskViewVisible(child);
    }

    @Override
    public RectF getTaskViewRect() {
        if (getRecentsViewCalInterface() instanceof PcMultiRowRecentsLayoutCal) {
            return getRecentsViewCalInterface().getTaskViewRect();
        }
        return super.getTaskViewRect();
    }

    /**
     * In the double scene, a target other than the current page becomes current+1, then is clamped
     * up to the minimum scroll page. For example, current 2 and target 5 give 3, or 4 if the
     * minimum scroll page is 4. The two-argument overload finishes the calculation.
     */
    public int resetFinalPageFromLastToFirst(int finalPage) {
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            finalPage = finalPage == mCurrentPage ? finalPage : mCurrentPage + 1;
            if (getMinScrollPage() >= finalPage) {
                return getMinScrollPage();
            }
        }
        return resetFinalPageFromLastToFirst(finalPage, false);
    }

    @Override
    public int getMinScrollX() {
        return getRecentsViewCalInterface().getMinScrollX();
    }

    @Override
    public int resetFinalPageFromFirstToLast(int finalPage) {
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            // Mirrors the method above with current-1: current 2 and target 0 give 1, and a
            // minimum scroll page of 1 returns 1, since the check uses >=.
            finalPage = (finalPage == mCurrentPage) ? finalPage : mCurrentPage - 1;
            if (getMinScrollPage() >= finalPage) {
                return getMinScrollPage();
            }
        }
        return super.resetFinalPageFromFirstToLast(finalPage);
    }

    @Override
    public void getRecentsShowPages(int[] range, int duration) {
        // Super fills the range first, then the calculator adjusts it.
        super.getRecentsShowPages(range, duration);
        getRecentsViewCalInterface().getRecentsShowPages(range, duration);
    }

    @Override
    public boolean isSupportAppMultiTask() {
        // Always true for this view.
        return true;
    }

    @Override
    public int getReturnX() {
        // The return X position comes from the calculator.
        return getRecentsViewCalInterface().getReturnX();
    }
}
