/*
 * Touch consumer built on OtherActivityInputConsumer that keeps the parent's construction and
 * displacement tracking but changes how a gesture ends and which swipe handler drives it. On
 * release it reads the finger's velocity, hands the return-home animation to the interaction
 * handler and tells it the gesture has ended. Each new touch gets a FastLaunchSwipeHandler.
 */
package com.huawei.android.launcher.quickstep.inputconsumers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.quickstep.FastLaunchSwipeHandler;
import com.huawei.android.launcher.quickstep.OverviewComponentObserver;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.WindowTransformSwipeHandler;
import com.huawei.android.launcher.quickstep.dto.EventInfo;

import java.util.List;

/**
 * 拦截触摸事件
 */
public class FastLaunchInputConsumer extends OtherActivityInputConsumer {
    /**
     * 构造方法
     *
     * @param base
     * @param runningTaskInfos
     * @param activityTaskInfo
     * @param recentsModel
     * @param overviewComponentObserver
     */
    public FastLaunchInputConsumer(
            Context base,
            List<ActivityManagerWrapperEx.RunningTaskInfo> runningTaskInfos,
            ActivityManager.RunningTaskInfo activityTaskInfo,
            RecentsModel recentsModel,
            OverviewComponentObserver overviewComponentObserver) {
        super(base, runningTaskInfos, activityTaskInfo, recentsModel,
                overviewComponentObserver);
    }

    @Override
    public void doUpdateDisplacement(EventInfo info) {
        // Adds no behavior of its own and only forwards to the parent's displacement update.
        super.doUpdateDisplacement(info);
    }

    @Override
    public void handleActionUp(MotionEvent ev) {
        // Both velocities stay 0 when no tracker exists, so the gesture ends as a release with no
        // fling.
        float vX = 0;
        float vY = 0;
        VelocityTracker velocityTracker = mVelocityTracker;
        if (velocityTracker != null) {
            // Units of 1000 give pixels per second, clamped to the system's scaled maximum fling
            // velocity.
            velocityTracker.computeCurrentVelocity(
                    1000, ViewConfiguration.get(this).getScaledMaximumFlingVelocity());
            vX = mVelocityTracker.getXVelocity(mActivePointerId);
            vY = mVelocityTracker.getYVelocity(mActivePointerId);
        }
        PointF deriction = new PointF(vX, vY);
        // The return-home callback is registered before the gesture-end call, so it is already in
        // place when the handler processes the release.
        mInteractionHandler.setReturnHomeAnim(this::returnHomeWithAnimation);
        // Vertical velocity is passed on its own and also inside the point with the horizontal
        // one; the third argument is left null.
        mInteractionHandler.onGestureEnded(vY, deriction, null);
    }

    @Override
    public WindowTransformSwipeHandler createSwipeHandler(long touchTimeMs) {
        // A fresh handler is built per touch from the running task, this consumer, the touch time,
        // the observer and the wrapped consumer.
        return new FastLaunchSwipeHandler<>(mRunningTask, this,
                touchTimeMs, mOverviewComponentObserver, mInputConsumer);
    }

}
