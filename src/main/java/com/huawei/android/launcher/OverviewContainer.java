/*
 * Hosts the recents screen, made of a header area, the task content area and a bottom operation
 * area, and fits them to orientation and notch. After inflation it binds the child views and
 * creates the mode animation controller and the feature listener. Attach and detach then register
 * and remove the app-task callback and that listener with their singletons. Measuring lets the
 * frame layout measure first, then re-measures the header to the space above the task rect and the
 * bottom area to a rect from the orientation handler. App-task mode changes flow through
 * mTaskModeCallback into refreshAppMode, which updates the icon and content area and plays the
 * enter or exit animation.
 */
package com.huawei.android.launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.common.manager.distribute.dm.FeatureSupportStateChangeController;
import com.huawei.android.launcher.common.manager.distribute.dm.IFeatureSupportStateChangeListener;
import com.huawei.android.launcher.devices.DeviceViewContainer;
import com.huawei.android.launcher.devices.OsdConfigListener;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.doublerecentsview.MultiRowAppMultiTaskAnimController;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.HwAppTaskIcon;
import com.huawei.android.launcher.quickstep.views.HwRecentsClearBox;
import com.huawei.android.launcher.quickstep.views.RecentsAssistantView;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.Logger;

/**
 * Recents container, consists of header area, content(TaskView) area and bottom area.
 */
public class OverviewContainer extends InsettableFrameLayout {
    /**
     * Bound in onFinishInflate, so methods that use it assume inflation has already happened.
     */
    private RecentsView<? extends Activity> mContentArea;
    private RecentsAssistantView mRecentsAssistantView;
    private View mOperateArea;
    private View mHeaderArea;
    private HwAppTaskIcon mAppMultiTaskIcon;
    /**
     * Chosen once in onFinishInflate by double-row support; onInterceptTouchEvent ends its
     * animation when a new touch starts.
     */
    private AppMultiTaskAnimController mAnimController;
    private IFeatureSupportStateChangeListener mOsdConfigListener;

    /**
     * Null means no app filter is active; refreshAppMode compares it by reference and uses a null
     * previous value to choose the enter animation.
     */
    private Task mFilterTask; // Task to be shown in app mode.

    public OverviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OverviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderArea = findViewById(R.id.recents_top_area);
        mContentArea = findViewById(R.id.overview_panel2);
        mOperateArea = findViewById(R.id.recents_bottom_area);
        mAppMultiTaskIcon = findViewById(R.id.app_multi_view);
        mRecentsAssistantView = findViewById(R.id.overview_panel2_assistant);
        // The assistant view and clear box receive the content area here, before attachment
        // registers any callbacks.
        mContentArea.setAssistantView(mRecentsAssistantView);
        ((HwRecentsClearBox<RecentsView>) findViewById(R.id.recents_clear_box)).setRecentsView(mContentArea);
        // If device support double row, use MultiRowAppMultiTaskAnimController
        if (RecentsLayoutManager.isDeviceSupportDouble()) {
            mAnimController = new MultiRowAppMultiTaskAnimController(this);
        } else {
            mAnimController = new AppMultiTaskAnimController(this);
        }
        // Created here because onAttachedToWindow registers this instance and onDetachedFromWindow
        // must remove the same one.
        mOsdConfigListener = new OsdConfigListener(mContentArea);
        // The device list above the cards works on the recents view, its bottom area and notice.
        DeviceViewContainer devices = findViewById(R.id.recents_device_view);
        devices.initDeviceViewContainer(mContentArea, mOperateArea, findViewById(R.id.recents_bottom_notify),
                devices.findViewById(R.id.circleWaveAnimationView));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removals in onDetachedFromWindow so the singletons drop their references
        // to this view when it leaves the window.
        AppMultiTask.getInstance().addCallback(mTaskModeCallback);
        FeatureSupportStateChangeController.getInstance().addStateChangeListener(mOsdConfigListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppMultiTask.getInstance().removeCallback(mTaskModeCallback);
        FeatureSupportStateChangeController.getInstance().removeStateChangeListener(mOsdConfigListener);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The assistant shows its normal state only when a content area exists and reports a local
        // device.
        boolean isLocalDevice = mContentArea != null && mContentArea.isLocalDevice();
        mRecentsAssistantView.setNormalUiState(isLocalDevice);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderArea == null ||
            !(mHeaderArea.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        // The margin is written after the children have been laid out, so it shapes the next
        // layout pass rather than this one.
        LayoutParams headerParams = (LayoutParams) mHeaderArea.getLayoutParams();
        headerParams.topMargin = getHeaderAreaTopMargin();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame layout measures all children first; the header and bottom areas are then
        // measured again, and those later measurements replace the first ones.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The orientation handler picks one of the two parent specs, which is passed unchanged as
        // the header's width spec.
        int primarySize = RecentsAnimUtils.getRecentsOrientationHandler()
                .getPrimaryValue(widthMeasureSpec, heightMeasureSpec);
        measureTopArea(primarySize);
        measureBottomArea(widthMeasureSpec, heightMeasureSpec);
    }

    private int getHeaderAreaTopMargin() {
        // Landscape always gets 0; in portrait the margin is the notch height only while the notch
        // display switch is open.
        return DisplayRotationListener.isLandscape() ? 0
                 : HwNotchUtils.getInstance(getContext()).isDisplayNotchSwitchOpen()
                 ? HwNotchUtils.getInstance(Launcher.getLauncher()).getNotchHeight() : 0;
    }

    /**
     * Measure task top area element on orientation mode
     * @param primarySize : the primary dimension of parent's measure space
     */
    private void measureTopArea(int primarySize) {
        // Measure content(TaskView) area first, and use its position to measure top area.
        Rect taskRect = new Rect();
        LayoutUtils.calculateLauncherTaskSize(taskRect);
        Point screenSize = CellNumCalculator.getScreenSize(getContext());
        // The task rect is mapped by the current orientation handler against the screen size
        // before its top is used.
        RecentsAnimUtils.getRecentsOrientationHandler().transitionRect(taskRect, screenSize, false);

        // Compute reference size for header area.
        int maxReferSize = taskRect.top - getHeaderAreaTopMargin();
        // Example: a task top of 300 and a notch margin of 80 leave 220. If the minimum height
        // resource is 240 and the safe space is 16, the header gets 204, measured EXACTLY whatever
        // its content asks for.
        if (maxReferSize <= getResources().getDimensionPixelSize(R.dimen.recents_top_area_height_min)) {
            // Reduce a safe space when the available height is small.
            maxReferSize -= getResources().getDimensionPixelSize(R.dimen.recents_top_area_safe_space);
        }

        if (RecentsLayoutManager.isDeviceSupportDouble()) {
            // Leave room for the task header above the task rect.
            maxReferSize = taskRect.top - LayoutUtils.getTaskHeaderHeight() - getHeaderAreaTopMargin();
            if (maxReferSize <= getResources().getDimensionPixelSize(R.dimen.recents_multi_top_area_height_min)) {
                // Reduce a safe space when the available height is small.
                maxReferSize -= getResources().getDimensionPixelSize(R.dimen.recents_top_area_safe_space);
            }
        }

        // Measure header area.
        mHeaderArea.measure(primarySize, MeasureSpec.makeMeasureSpec(maxReferSize, MeasureSpec.EXACTLY));
    }

    /**
     * Measure task bottom area element on orientation mode
     * @param widthMeasureSpec the width measure space of parent
     * @param heightMeasureSpec the height measure space of parent
     */
    private void measureBottomArea(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContentArea == null) {
            return;
        }

        // Padding handed to the orientation handler, taken from the clear-all image width
        // dimension.
        int padding = (int) getResources().getDimension(R.dimen.status_bar_recents_clear_all_recents_image_width);
        // The parent's spec sizes serve as the screen size from which the handler derives the
        // bottom-area rect, which is then applied EXACTLY.
        Point screenSize = new Point(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        Rect sideAreaRect = mContentArea.getOrientationHandler().getRecentsBottomAreaRect(screenSize, padding);
        int widthSpecSize = sideAreaRect.width();
        int heightSpecSize = sideAreaRect.height();

        // Bottom area is measured exactly to the computed rect.
        mOperateArea.measure(MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpecSize, MeasureSpec.EXACTLY));
    }

    private final AppMultiTask.AppTaskCallback mTaskModeCallback = new AppMultiTask.AppTaskCallback() {
        @Override
        public void onAppTaskModeChange(Task task, int mode) {
            refreshAppMode(task, mode);
        }
    };

    private boolean isNeedReload(int mode) {
        // Mode 3 is the value setVisibility sends when the container hides; refreshAppMode treats
        // it as a reload and plays no animation.
        return mode == 3;
    }

    private void refreshAppMode(Task task, int mode) {
        // The same task by reference, including null to null, is a no-op, so repeated
        // notifications do not restart animations.
        if (mFilterTask == task) {
            return;
        }
        mAppMultiTaskIcon.updateView();
        // Captured before mFilterTask is overwritten: entering from no filter animates in, and any
        // other change animates out, including a switch straight from one task to another.
        boolean animationIn = mFilterTask == null;
        // Assigned before updateIcon and the content refresh so both see the new task.
        mFilterTask = task;
        boolean needReload = isNeedReload(mode);
        mAppMultiTaskIcon.updateIcon(mFilterTask);

        mContentArea.refreshAppMode(mFilterTask, needReload);
        if (!needReload) {
            if (animationIn) {
                mAnimController.animateModeEnter(mFilterTask);
            } else {
                mAnimController.animateModeExit();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Computed before super changes the visibility, since the old state is lost afterwards;
        // true only for a change from VISIBLE to INVISIBLE or GONE.
        boolean taskHide = getVisibility() == View.VISIBLE && visibility != View.VISIBLE;
        super.setVisibility(visibility);
        if (taskHide) {
            // Clears the current app task, passing the mode that isNeedReload treats as a reload.
            AppMultiTask.getInstance().updateCurAppTask(null, 3);
        }
    }

    /**
     * Refresh the content area and the app task icon after an orientation change.
     */
    public void refreshByOrientation() {
        mContentArea.refreshByOrientation();
        mAppMultiTaskIcon.updateView();
    }

    @Override
    public void setInsets(Rect insets) {
        Logger.info("OverviewContainer ", "setInsets:" + insets);
        super.setInsets(insets);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAnimController != null) {
            // getAction equals ACTION_DOWN only for the first pointer, so a running mode animation
            // ends when a new gesture starts, not on later pointer downs.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mAnimController.endAnimation();
            }
        }
        // Never intercepts on its own; the result is always the frame layout's.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Set the orientation state of child region.
     * @param orientationState orientation state
     */
    public void setOrientationState(RecentsOrientedState orientationState) {
        // Returns without change when there is no state, no header, or the header's params are not
        // frame layout params, since the gravity below needs that type.
        if (orientationState == null ||
            mHeaderArea == null ||
            !(mHeaderArea.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        PagedOrientationHandler orientationHandler = orientationState.getOrientationHandler();
        mHeaderArea.setRotation(orientationHandler.getDegreesRotated());
        // The header rotates about its top-left corner; the translations in the switch below shift
        // it by a screen dimension in the 90 and 270 cases.
        mHeaderArea.setPivotX(0);
        mHeaderArea.setPivotY(0);

        FrameLayout.LayoutParams rtlLp = (FrameLayout.LayoutParams) mHeaderArea.getLayoutParams();
        rtlLp.gravity = Gravity.TOP;
        // Translations and gravity are reset first so values from a previous orientation do not
        // add to the new ones.
        mHeaderArea.setTranslationX(0);
        mHeaderArea.setTranslationY(0);

        Point screenSize = CellNumCalculator.getScreenSize(getContext());
        orientationHandler.updatePointSize(screenSize);

        switch (orientationHandler.getRotation()) {
            case Surface.ROTATION_90:
                mHeaderArea.setTranslationX(screenSize.y);
                break;
            case Surface.ROTATION_180:
                rtlLp.gravity = Gravity.TOP;
                break;
            case Surface.ROTATION_270:
                mHeaderArea.setTranslationY(screenSize.x);
                break;
            case Surface.ROTATION_0:
            default:
                break;
        }
        // Re-applying the params commits the gravity and requests a new layout.
        mHeaderArea.setLayoutParams(rtlLp);
    }

    public AppMultiTaskAnimController getAnimController() {
        return mAnimController;
    }

    /**
     * Returns the raw RecentsView type of the field bound at inflation.
     */
    public RecentsView getContentArea() {
        return mContentArea;
    }

    public RecentsAssistantView getRecentsAssistantView() {
        return mRecentsAssistantView;
    }
}
