package com.huawei.android.launcher.common.manager.gesture;

import android.app.ActivityManager;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.launcher.common.manager.gesture.param.SwipeAnimParam;
import com.huawei.android.launcher.common.ui.animation.AbsAnimatorSetHolder;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Base for per-task swipe-up handlers. GestureManager returns only handlers whose isAvailable is
 * true for the running task. Each hook defaults to a no-op or Optional.empty, meaning this handler
 * supplies nothing, so subclasses override only what they provide.
 */
public abstract class AbsWindowSwipeUpHandler {

    /**
     * 判断是否生效
     *
     * @param runningTaskInfo runningTaskInfo
     * @return boolean
     */
    public abstract boolean isAvailable(ActivityManager.RunningTaskInfo runningTaskInfo);

    /**
     * 回调
     *
     * @param ev     ev
     * @param apps   apps
     */
    public void onGestureMove(MotionEvent ev, RemoteAnimationTargetCompat[] apps) {
        Logger.verbose("onGestureMove");
    }

    /**
     * calculateEndTarget
     *
     * @param velocity velocity
     * @param isFling isFling
     * @return target
     */
    public Optional<GestureState.GestureEndTarget> calculateEndTarget(PointF velocity, boolean isFling) {
        // Empty means this handler does not choose an end target.
        return Optional.empty();
    }

    /**
     * createAnimationReturnHome
     *
     * @param param SwipeAnimParam
     * @return target
     */
    public Optional<AbsAnimatorSetHolder> createAnimationReturnHome(SwipeAnimParam param) {
        return Optional.empty();
    }

    /**
     * 返回上一个任务的动画
     *
     * @param param SwipeAnimParam
     * @return 动画
     */
    public Optional<AbsAnimatorSetHolder> createAnimationLastTask(SwipeAnimParam param) {
        return Optional.empty();
    }

    /**
     * 切换到新任务的动画
     *
     * @param param SwipeAnimParam
     * @return 动画
     */
    public Optional<AbsAnimatorSetHolder> createAnimationNewTask(SwipeAnimParam param) {
        return Optional.empty();
    }

    /**
     * 从应用退回最近任务的动画
     *
     * @param param SwipeAnimParam
     * @return 动画
     */
    public Optional<AbsAnimatorSetHolder> createAnimationRecents(SwipeAnimParam param) {
        return Optional.empty();
    }
}
