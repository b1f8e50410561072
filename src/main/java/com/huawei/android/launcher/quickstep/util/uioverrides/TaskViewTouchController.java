package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.quickstep.util.TouchController;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;

/**
 * Drags a recents card vertically: up far enough (or flung up) dismisses the task, down far enough
 * launches it, otherwise the card springs back. While recents shows its device list with another device, the drag goes to
 * GestureMotionUtil instead: up onto a device moves the task there, else the card is restored.
 *
 * @param <T> the activity that holds the recents view
 */
public abstract class TaskViewTouchController<T extends BaseDraggingActivity> implements TouchController,
        GestureMotionListener {
    private static final float DISMISS_FRACTION = 0.4f;
    private static final float LAUNCH_FRACTION = 0.25f;
    private static final long SETTLE_DURATION = 200L;

    protected final T mBaseActivity;
    private final float mTouchSlop;
    private final float mMinFlingVelocity;
    private final Rect mTempRect = new Rect();
    private TaskView mTaskBeingDragged;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private boolean mIsDragging;
    private GestureMotionUtil mMotionUtil;
    private boolean mIsDragToDevice;

    protected TaskViewTouchController(T activity) {
        mBaseActivity = activity;
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A fling dismisses or launches at the speed of the other quickstep flings (a slow short swipe springs back).
        mMinFlingVelocity = activity.getResources().getDimension(R.dimen.quickstep_fling_threshold_velocity);
    }

    /** Whether the recents view is shown and takes touches. */
    protected abstract boolean isRecentsInteractive();

    protected RecentsView<?> getRecentsView() {
        View panel = mBaseActivity.getRecentOverviewPanel();
        return panel instanceof RecentsView ? (RecentsView<?>) panel : null;
    }

    protected boolean canInterceptTouch(MotionEvent ev) {
        return isRecentsInteractive() && getRecentsView() != null && !getRecentsView().getTaskDissmissAniming();
    }

    /** The card under the finger, if any. */
    private TaskView findTaskView(MotionEvent ev) {
        RecentsView<?> recentsView = getRecentsView();
        for (int i = 0; recentsView != null && i < recentsView.getChildCount(); i++) {
            TaskView taskView = recentsView.getTaskViewAt(i);
            if (taskView != null && taskView.getGlobalVisibleRect(mTempRect)
                    && mTempRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return taskView;
            }
        }
        return null;
    }

    protected boolean isTaskViewTouchable(MotionEvent ev) {
        TaskView taskView = findTaskView(ev);
        return taskView != null && !taskView.isRemoving() && !taskView.isLongPressed();
    }

    /** A card of this device, touched outside its header (the header has its own buttons). */
    protected boolean isLocalTaskExceptHeader(MotionEvent ev) {
        TaskView taskView = findTaskView(ev);
        if (taskView == null || !taskView.isLocalDevice()) {
            return false;
        }
        View header = taskView.getViewHeader();
        return header == null || !header.getGlobalVisibleRect(mTempRect)
                || !mTempRect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsDragging = false;
            mTaskBeingDragged = canInterceptTouch(ev) ? findTaskView(ev) : null;
            mDownX = ev.getX();
            mDownY = ev.getY();
            return false;
        }
        if (mTaskBeingDragged != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            mIsDragging = Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX);
            mIsDragToDevice = mIsDragging && readyDeviceDrag(ev);
        }
        return mIsDragging;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        if (mTaskBeingDragged == null) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsDragToDevice) {
                    mMotionUtil.applyStatus(ev.getRawX(), ev.getRawY());
                } else {
                    mTaskBeingDragged.setTranslationY(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                if (mIsDragToDevice) {
                    mTaskBeingDragged = null;
                    mIsDragging = false;
                    mMotionUtil.restore(mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity(),
                            ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                } else {
                    onDragEnd(dy, ev.getActionMasked() == MotionEvent.ACTION_UP ? mVelocityTracker.getYVelocity() : 0f);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void onDragEnd(float dy, float velocityY) {
        TaskView taskView = mTaskBeingDragged;
        mTaskBeingDragged = null;
        mIsDragging = false;
        int height = Math.max(1, taskView.getHeight());
        boolean isFling = Math.abs(velocityY) > mMinFlingVelocity;
        if (dy < 0 && (-dy > height * DISMISS_FRACTION || (isFling && velocityY < 0))) {
            getRecentsView().dismissTask(taskView, true, true);
        } else if (dy > height * LAUNCH_FRACTION || (isFling && velocityY > 0 && dy > 0)) {
            taskView.animate().translationY(0f).setDuration(SETTLE_DURATION).start();
            taskView.launchTask(true);
        } else {
            taskView.animate().translationY(0f).setDuration(SETTLE_DURATION).start();
        }
    }

    /** With the device list shown and another device in it, the card's drag is handed to the device motion, made once. */
    private boolean readyDeviceDrag(MotionEvent ev) {
        Launcher launcher = Launcher.getLauncher();
        View deviceList = launcher == null ? null : launcher.getRecentDeviceListView();
        if (deviceList == null || !deviceList.isShown() || SuperRecentsManager.getInstance().isOnlyLocalDevice()) {
            return false;
        }
        if (mMotionUtil == null) {
            mMotionUtil = new GestureMotionUtil(mTaskBeingDragged, getRecentsView()).setListener(this);
        }
        mMotionUtil.setActorView(mTaskBeingDragged).applyDragStartStatus();
        mMotionUtil.ready(ev.getRawX() - ev.getX() + mDownX, ev.getRawY() - ev.getY() + mDownY);
        return true;
    }

    @Override
    public void onTaskViewRelease(TaskView taskView, boolean isGotoDevice) {
        // The drag already ended at the lift; the device motion settles the card.
    }

    @Override
    public void onTaskWindowMoveAnimationStart(TaskView taskView, boolean isGotoDevice) {
        // The move itself is started by the device motion (TaskView.pushWindow).
    }

    /** A task moved to another device leaves this device's recents (the task itself lives on there). */
    @Override
    public void onMoveResult(TaskView taskView, EnhancedDeviceBasicInfo toDevice, boolean isSuccess) {
        if (isSuccess && getRecentsView() != null) {
            getRecentsView().dismissTask(taskView, false, false);
        }
    }
}
