/*
 * Singleton that switches the launcher between NORMAL and OVERVIEW by driving registered
 * AbsBaseLauncherState objects, one per enum value, kept in a concurrent map. Callers use
 * goToOverViewState, goToNormalState or a goToState overload, and the three-argument goToState
 * does all the work. A switch first checks a one-shot cancel flag and looks up both the target and
 * the current state object. It then broadcasts entering or leaving recents, calls onPreState on
 * the new state and onStateDisabled on the old, updates the current state, and calls
 * onStateEnabled. The current state starts at NORMAL, so a NORMAL instance must be registered
 * before any switch can run.
 */
package com.huawei.android.launcher.common.manager.gesture;

import android.content.Context;

import com.huawei.android.launcher.common.ui.animation.AnimationControlCenter;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.common.ui.dialog.DialogControlCenter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LauncherState 状态管理中心
 */
public class LauncherStateManager implements ISingleton {
    private static final String TAG = "LauncherStateManager";

    /**
     * 状态列表
     */
    public enum LauncherState {
        /**
         * 正常态，
         */
        NORMAL(0),
        /**
         * 任务概览态，
         */
        OVERVIEW(1);

        private final int mStateId;

        LauncherState(int stateId) {
            mStateId = stateId;
        }
    }

    private static final LauncherStateManager INSTANCE = new LauncherStateManager();

    /**
     * Keyed by each instance's own getLauncherState(), so registering a second instance for the
     * same state replaces the first; emptied by releaseResource.
     */
    private Map<LauncherState, AbsBaseLauncherState> mLauncherStates = new ConcurrentHashMap<>();

    /**
     * Starts at NORMAL and changes only inside goToState, after the old state has been disabled
     * and before the new one is enabled.
     */
    private LauncherState mLauncherState = LauncherState.NORMAL;

    /**
     * One-shot flag: when set, the next goToState call clears it and returns without switching.
     */
    private AtomicBoolean mIsTransformCanceled = new AtomicBoolean(false);

    private LauncherStateManager() {
        SingletonsManager.getInstance().register(this::releaseResource);
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static LauncherStateManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
        mLauncherStates.clear();
    }

    /**
     * 注册具体状态实例
     *
     * @param launcherState 状态具体实例
     */
    public void registerLauncherState(AbsBaseLauncherState launcherState) {
        // Instances without a state key are rejected because ConcurrentHashMap cannot hold a null
        // key.
        if (launcherState == null || launcherState.getLauncherState() == null) {
            Logger.info(TAG, "register: input parameters invalid");
            return;
        }
        Logger.info(TAG, "registerLauncherState: " + launcherState.getLauncherState());
        mLauncherStates.put(launcherState.getLauncherState(), launcherState);
    }

    /**
     * 注销具体状态实例
     *
     * @param launcherState 状态具体实例
     */
    public void unRegisterLauncherState(AbsBaseLauncherState launcherState) {
        if (launcherState == null || launcherState.getLauncherState() == null) {
            Logger.info(TAG, "unRegister: input parameters invalid");
            return;
        }
        // Removal is by state key, so whatever instance is registered under that key is removed,
        // even if it is a different object from the one passed in.
        if (mLauncherStates.containsKey(launcherState.getLauncherState())) {
            Logger.info(TAG, "unRegisterLauncherState: " + launcherState.getLauncherState());
            mLauncherStates.remove(launcherState.getLauncherState());
        }
    }

    /**
     * 前往任务概览态
     */
    public void goToOverViewState() {
        // Each of these app-launch animations that is still running is cancelled before the
        // overview transition starts.
        if (AnimationControlCenter.getInstance().isAnimationRunning("common_recents_launch_app_animation")) {
            AnimationControlCenter.getInstance().cancelTargetAnimation("common_recents_launch_app_animation");
        }
        if (AnimationControlCenter.getInstance().isAnimationRunning("common_open_app_animation")) {
            AnimationControlCenter.getInstance().cancelTargetAnimation("common_open_app_animation");
        }
        if (AnimationControlCenter.getInstance()
                .isAnimationRunning("common_open_app_or_fa_with_wallpaper_blur_animation")) {
            AnimationControlCenter.getInstance()
                    .cancelTargetAnimation("common_open_app_or_fa_with_wallpaper_blur_animation");
        }
        goToState(LauncherState.OVERVIEW);
    }

    /**
     * 前往正常态
     */
    public void goToNormalState() {
        // 删除多窗口任务的对话框显示时，只关闭对话框
        if (DialogControlCenter.getInstance().isDialogShowing("quickstep_delete_multi_window_task_dialog")) {
            DialogControlCenter.getInstance().dismissDialogFromKey("quickstep_delete_multi_window_task_dialog");
            return;
        }
        goToState(LauncherState.NORMAL);
    }

    /**
     * 转换mLauncherState
     *
     * @param launcherState 要转换到哪个具体状态
     */
    public void goToState(LauncherState launcherState) {
        // Plays the animation and passes no completion callback.
        goToState(launcherState, true);
    }

    /**
     * 转换mLauncherState
     *
     * @param launcherState 要转换到的状态
     * @param isDoAnimation 是否播放动画
     */
    public void goToState(LauncherState launcherState, boolean isDoAnimation) {
        goToState(launcherState, isDoAnimation, null);
    }

    /**
     * 转换mLauncherState
     *
     * @param launcherState 要转换到的状态
     * @param isDoAnimation 是否播放动画
     * @param onComplete    完成后的回调
     */
    public void goToState(final LauncherState launcherState, boolean isDoAnimation, Runnable onComplete) {
        // The cancel covers exactly one call, whatever its target: after
        // setIsTransformCanceled(true), goToState(OVERVIEW) returns at once and a second
        // goToState(OVERVIEW) proceeds normally.
        if (mIsTransformCanceled.get()) { // 已取消时跳过此次切换
            mIsTransformCanceled.set(false);
            Logger.info(TAG, String.format(Locale.ENGLISH, "goToState was canceled launcherState, %s", launcherState));
            return;
        }

        AbsBaseLauncherState launcherStateInstance = mLauncherStates.get(launcherState);
        Logger.info(TAG, String.format(Locale.ENGLISH, "goToState with launcherState, %s", launcherState));
        // If either the target or the current state has no registered instance, nothing changes,
        // no broadcast is sent and onComplete is not run.
        if (launcherStateInstance == null) {
            Logger.warn(TAG, " goToState with invalid launcherStateInstance");
            return;
        }
        AbsBaseLauncherState oldLauncherStateInstance = mLauncherStates.get(mLauncherState);
        if (oldLauncherStateInstance == null) {
            Logger.warn(TAG, " goToState with invalid oldLauncherStateInstance");
            return;
        }
        // Must run before mLauncherState is updated, because it compares the old state with the
        // target to detect leaving the overview.
        sendBroadcast(launcherState);
        // 设置属性：是否同一个状态
        launcherStateInstance.setIsDoAnimation(isDoAnimation);
        // When the target equals the current state, both lookups return the same object, so that
        // object gets onPreState, onStateDisabled and onStateEnabled in turn, with mIsSameState
        // true.
        handleSameState(mLauncherState == launcherState, launcherStateInstance);

        // 状态转化前，handlePreToNewState
        handlePreToNewState(launcherStateInstance);

        oldLauncherStateInstance.setIsDoAnimation(isDoAnimation);
        handleSameState(mLauncherState == launcherState, oldLauncherStateInstance);

        // 状态转化时，handleOldStateDisable
        handleOldStateDisable(oldLauncherStateInstance);

        // 真正更新状态
        mLauncherState = launcherState;

        // 状态更新后，handleNewStateEnable
        handleNewStateEnable(launcherStateInstance);

        // 回调
        handleComplete(onComplete);
    }

    private void handleSameState(boolean isSameState, AbsBaseLauncherState baseState) {
        baseState.mIsSameState = isSameState;
    }

    private void sendBroadcast(LauncherState launcherState) {
        // OVERVIEW to NORMAL sends exit_recent; any switch to OVERVIEW, including OVERVIEW to
        // OVERVIEW, sends enter_recent; NORMAL to NORMAL sends nothing.
        if (mLauncherState == LauncherState.OVERVIEW && launcherState == LauncherState.NORMAL) {
            GestureUtil.sendBroadcastToVisual("exit_recent");
        }
        if (launcherState == LauncherState.OVERVIEW) {
            GestureUtil.sendBroadcastToVisual("enter_recent");
        }
    }

    private void handlePreToNewState(AbsBaseLauncherState newState) {
        newState.onPreState();
    }

    private void handleOldStateDisable(AbsBaseLauncherState oldState) {
        oldState.onStateDisabled();
    }

    private void handleNewStateEnable(AbsBaseLauncherState newState) {
        newState.onStateEnabled();
    }

    /**
     * Runs synchronously on the calling thread, after onStateEnabled has returned.
     */
    private void handleComplete(Runnable onComplete) {
        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * 设置是否取消切换
     *
     * @param transformCanceled 是否取消此次切换
     */
    public void setIsTransformCanceled(boolean transformCanceled) {
        // Read and cleared by the next goToState call.
        mIsTransformCanceled.set(transformCanceled);
    }

    /**
     * 当前状态是否取消切换
     *
     * @return 是否取消切换
     */
    public boolean isTransformCanceled() {
        return mIsTransformCanceled.get();
    }

    /**
     * 获取当前的LauncherState
     *
     * @return 当前状态
     */
    public LauncherState getLauncherState() {
        return mLauncherState;
    }
}
