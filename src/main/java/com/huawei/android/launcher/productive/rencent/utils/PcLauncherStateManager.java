/*
 * Drives the PC launcher between its states, chiefly NORMAL home and the OVERVIEW recent-tasks
 * view, either at once or through an AnimatorSet. goToState does the side work (visual broadcasts,
 * recents preparation, orientation lock), then either applies the state through every StateHandler
 * directly or has each handler add animators to a builder and starts the built set from a
 * main-thread runnable. One shared AnimationConfig holds the in-flight animation, its target
 * state, its duration and its property setter, and resetting it cancels whatever is running.
 * Callbacks on the set move mState at animation start and update the stable-state history, the
 * listeners and the recents dialog at the end.
 */
package com.huawei.android.launcher.productive.rencent.utils;

import static com.huawei.android.launcher.productive.rencent.utils.PcLauncherState.NORMAL;
import static com.huawei.android.launcher.productive.rencent.utils.PcLauncherState.OVERVIEW;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.LauncherStateInfo;
import com.huawei.android.launcher.productive.PcDisplayRotationListener;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsViewUtil;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.utils.PcManagerExUtilities;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.productivity.AllAppsListFocusHelper;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.util.AnimationSuccessListener;
import com.huawei.android.launcher.quickstep.util.AnimatorPlaybackController;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class PcLauncherStateManager {
    /**
     * Notified, newest first, when a transition starts and when it completes, for both animated
     * and instant changes.
     */
    private final List<StateListener> mListeners;
    private final PcHomeLauncher mLauncher;
    /**
     * The single shared config; whether its current animation set is null is the test used
     * throughout for "a transition is running".
     */
    private final AnimationConfig mConfig = new AnimationConfig();
    /**
     * Moves to the new state when a transition starts, or at once for an undelayed animated
     * goToState, so during a delayed start it still holds the old state.
     */
    private PcLauncherState mState = NORMAL;
    private PcLauncherState mLastStableState = NORMAL;
    private PcLauncherState mCurrentStableState = NORMAL;
    /**
     * Built lazily by getStateHandlers and reused for every later transition.
     */
    private StateHandler[] mStateHandlers;
    /**
     * Only told about changes into OVERVIEW, and only when the ordinal really changes.
     */
    private List<OnStateChangeListener> mStateChangeListenerList = new ArrayList<>(8);
    private Animator[] mStateElementAnimators;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared when a transition to NORMAL completes; otherwise only reported by dump.
     */
    private PcLauncherState mRestState;

    public PcLauncherStateManager(PcHomeLauncher activity) {
        mListeners = new ArrayList<>(8);
        mLauncher = activity;
    }

    public void addStateListener(StateListener listener) {
        mListeners.add(listener);
    }

    public PcLauncherState getState() {
        return mState;
    }

    public void dump(String prefix, PrintWriter writer) {
        if (prefix == null || writer == null) {
            Logger.warn("PcLauncherStateManager ", "dump prefix or writer is null");
            return;
        }
        writer.println(prefix + "PcLauncherState");
        writer.println(prefix + "\tmLastStableState:" + mLastStableState);
        writer.println(prefix + "\tmCurrentStableState:" + mCurrentStableState);
        writer.println(prefix + "\tmState:" + mState);
        writer.println(prefix + "\tmRestState:" + mRestState);
        // A transition counts as running exactly while the config still references an animation
        // set.
        writer.println(prefix + "\tisInTransition:" + (mConfig.mPcCurrentAnimationSet != null));
    }

    private StateHandler[] getStateHandlers() {
        if (mStateHandlers == null) {
            mStateHandlers = PcUiFactory.getStateHandler(mLauncher);
        }
        return mStateHandlers;
    }

    public void goToState(PcLauncherState state) {
        // Animates only when the activity is started; an OVERVIEW-to-NORMAL change also needs
        // isHomeEnterAnimAvailable, which returns true, so the result is the started flag.
        boolean isStated = ((BaseActivity) mLauncher).isStarted();
        if (getState() == OVERVIEW && state == NORMAL) { // 任务视图状态返回主页
            isStated = isStated && isHomeEnterAnimAvailable();
        }
        goToState(state, isStated, 0L, null, false);
    }

    public void goToState(PcLauncherState state, boolean isAnimated) {
        goToState(state, isAnimated, 0L, null, false);
    }

    /**
     * Changes the Launcher state to {@param state}.
     *
     * @param state             The state that Launcher should go to.
     * @param isAnimated        Whether or not should animate from current state to the desired state.
     * @param delay             The delay to be applied to the state transition.
     * @param onCompleteRunnable it will run on the animation complete
     * @param supressChanges    if it set true, the transition runs even when Launcher is already in the state.
     */
    public void goToState(final PcLauncherState state, boolean isAnimated, long delay,
            final Runnable onCompleteRunnable, boolean supressChanges) {
        if (state == null) {
            return;
        }
        // Must run before mState changes, because sendBroadcastForRecent compares the requested
        // state with the current one to detect leaving OVERVIEW.
        sendBroadcastForRecent(state);

        Logger.info("PcLauncherStateManager ", "goToState new=" + state + " cur=" + mState + " isAnimated="
                + isAnimated + " delay=" + delay + " isForce=" + supressChanges);

        // 任务视图相关准备
        mLauncher.removeResetNormalMsg();
        prepareForOverview(state);

        // supressChanges skips this shortcut and forces a full transition even when the launcher
        // already reports the requested state.
        if (!supressChanges && mLauncher.isInState(state)) {
            recoverNormalState(state);

            // 已处于该状态且没有正在执行的动画，直接完成
            if (mConfig.mPcCurrentAnimationSet == null) {
                Logger.warn("PcLauncherStateManager ", "Launcher in state:" + state + ", mConfig.mCurrentAnimationSet == null");
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                return;
            }

            // The success hook is added only for a self-driven animated transition to the same
            // target; a user-controlled one, such as a gesture, can still be reversed, so it falls
            // through and restarts.
            if (!mConfig.mIsUserControlled && isAnimated && mConfig.mTargetState == state) {
                Logger.warn("PcLauncherStateManager ", "Launcher in state:" + state + ", mConfig.mTargetState == state");
                // 已有动画正在执行到同一目标状态，动画成功后再执行回调
                if (onCompleteRunnable != null) {
                    mConfig.mPcCurrentAnimationSet.addListener(new AnimationSuccessListener() {
                        @Override
                        public void onAnimationSuccess(Animator animator) {
                            onCompleteRunnable.run();
                        }
                    });
                }
                return;
            }
        }
        // 取消当前动画
        notifyStateChange(mState, state);
        // Cancels any running set, zeroing its duration first, and clears the user-controlled flag
        // so the new transition starts from a clean config.
        mConfig.reset();

        if (!isAnimated) {
            processIfNoAnim(state, onCompleteRunnable);
            return;
        }

        // 动画期间锁定当前屏幕方向
        ((BaseActivity) mLauncher).setRequestedOrientationForce(PcDisplayRotationListener.getCurrentActivityInfoOrientation());

        // Leaving for NORMAL uses the duration of the state being left; otherwise the target's.
        // For example, OVERVIEW to NORMAL and NORMAL to OVERVIEW both use OVERVIEW's duration.
        mConfig.mDuration = state == NORMAL ? mState.getTransitionDuration() : state.getTransitionDuration();
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        AnimatorSet anim = createAnimationToNewWorkspaceInternal(state, builder, onCompleteRunnable);

        // 执行动画
        Runnable startAnimRunnable = new StartAnimRunnable(anim, state.getFinalFocus(mLauncher).orElse(null));
        if (delay > 0) {
            // With a delay, mState stays unchanged until the animation's start callback, so calls
            // in the meantime still see the old state.
            mUiHandler.postDelayed(startAnimRunnable, delay);
        } else {
            mState = state;
            mUiHandler.post(startAnimRunnable);
        }

        // Runs as soon as the transition is scheduled, so the dialog and full-screen mode change
        // before the animation plays.
        showOtherViewByState(state);
    }

    private void showOtherViewByState(PcLauncherState state) {
        // NORMAL restores the search bar and normal screen mode; any other state shows the recents
        // dialog in full screen and reports the recent status to the system as active.
        if (state == NORMAL) {
            mLauncher.getPcSearchBarView().setVisibility(View.VISIBLE);
            PcUtils.fullScreen(false);
            PcManagerExUtilities.updateSystemStatus("dock_recent_status", false);
        } else {
            PcHomeLauncher.getLauncher().getPcRecentDialog().show();
            PcUtils.fullScreen(true);
            PcManagerExUtilities.updateSystemStatus("dock_recent_status", true);
        }
    }

    public void reapplyState() {
        // Skipped while an animation runs, so handlers are not snapped to mState in the middle of
        // a transition.
        if (mConfig.mPcCurrentAnimationSet == null) {
            for (StateHandler handler : getStateHandlers()) {
                handler.setState(mState);
            }
        }
    }

    /**
     * 已处于普通状态时再次进入普通状态，隐藏最近任务视图
     */
    private void recoverNormalState(PcLauncherState state) {
        // Acts only when both the requested and the current state have ordinal 0, i.e. NORMAL is
        // requested again while already in it.
        if (state.getOrdinal() == mState.getOrdinal() && state.getOrdinal() == 0) {
            PcUtils.setRecentViewInvisible(mLauncher);
        }
    }

    /**
     * 准备好各种为任务视图做的动作
     */
    private void prepareForOverview(PcLauncherState state) {
        // Only an OVERVIEW request resets the recents panel and leaves widget-resize mode, before
        // the already-in-state shortcut in goToState.
        if (state == OVERVIEW) {
            resetRecentForOverview();
            closeOpenWindowForOverview();
        }
    }

    /**
     * 显示任务标题并重置任务视图缩放
     */
    private void resetRecentForOverview() {
        PcRecentsView recentsView = (PcRecentsView) mLauncher.getRecentOverviewPanel();
        if (recentsView != null) {
            recentsView.showTaskHeader();
            recentsView.resetRecentScale();
        }
    }

    /**
     * 退出widget调整大小模式
     */
    private void closeOpenWindowForOverview() {
        if (mLauncher.getWorkspace() != null) {
            mLauncher.getWorkspace().exitWidgetResizeMode();
        }
    }

    /**
     * Instant transition: fires the start steps, applies the state to every handler, then runs the
     * completion steps and callback in the same call.
     */
    public void processIfNoAnim(PcLauncherState state, Runnable onCompleteRunnable) {
        if (state == OVERVIEW) {
            PcRecentsView recentsView = (PcRecentsView) mLauncher.getRecentOverviewPanel();
            if (recentsView != null) {
                // With no animation, the recents panel is switched to its multi layout and its
                // visible task info is refreshed here rather than in animation callbacks.
                recentsView.setFirstAnim(true);
                // 无动画时直接刷新可见任务信息
                PcRecentsViewUtil.setRecentsToMulti(recentsView);
                recentsView.setTaskVisibleInfo();
            }
        }

        // Captured first because onStateTransitionStart overwrites mState.
        PcLauncherState oldState = mState;
        onStateTransitionStart(state);
        notifyStateChange(oldState, state);

        for (StateHandler handler : getStateHandlers()) {
            handler.setState(state);
        }
        onStateTransitionEnd(state);
        if (onCompleteRunnable != null) {
            onCompleteRunnable.run();
        }

        // 判断是否销毁最近任务视图
        if(state == NORMAL) {
            PcHomeLauncher.getLauncher().getPcRecentDialog().dismiss();
        }

        showOtherViewByState(state);

        LauncherStateInfo.getInstance().printRealtimeViewState();
        LauncherStateInfo.getInstance().detectViewStateConflict();
    }

    private void notifyStateChange(PcLauncherState oldState, PcLauncherState currentState) {
        Logger.dbg("PcLauncherStateManager  launcher state manager notify state, " + "old state:"
                + oldState.getOrdinal() + " currentState:" + currentState.getOrdinal());

        // Returns early when the ordinals match, so requesting the current state again notifies
        // nobody.
        if (mStateChangeListenerList == null) {
            return;
        }
        if (currentState.getOrdinal() == oldState.getOrdinal()) {
            return; // 状态没变
        }
        if (currentState == OVERVIEW) {
            for (OnStateChangeListener listener : mStateChangeListenerList) {
                listener.onStateChanged(currentState);
            }
        }
    }

    /**
     * Convenience form that supplies an empty builder.
     */
    public AnimatorPlaybackController createAnimationToNewWorkspace(PcLauncherState state, long duration) {
        return createAnimationToNewWorkspace(state, new AnimatorSetBuilder(), duration);
    }

    /**
     * For externally driven transitions: marks the config user-controlled, which disables the
     * same-target shortcut in goToState and makes the start callback send the visual broadcast
     * itself.
     */
    public AnimatorPlaybackController createAnimationToNewWorkspace(PcLauncherState state, AnimatorSetBuilder builder, long duration) {
        mConfig.reset();
        mConfig.mIsUserControlled = true;
        mConfig.mDuration = duration;
        return AnimatorPlaybackController.wrap(createAnimationToNewWorkspaceInternal(state, builder, null),
            duration);
    }

    /**
     * Each handler adds its animators to the shared builder, reading the duration and property
     * setter from mConfig, so mConfig.mDuration must be set before this call.
     */
    private AnimatorSet createAnimationToNewWorkspaceInternal(final PcLauncherState state, AnimatorSetBuilder builder, final Runnable onCompleteRunnable) {
        // 将状态转变为动画形式
        for (StateHandler handler : getStateHandlers()) {
            handler.setStateWithAnimation(state, builder, mConfig);
        }

        // 构造动画与监听
        AnimatorSet anim = builder.build();
        // Copied now because a later reset of the config clears the flag before the animation
        // starts.
        final boolean isUserControlled = mConfig.mIsUserControlled;
        anim.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The recents-to-workspace flag is cleared on start unless the all-apps list is
                // showing, and set again at the end, or on cancel only when heading to NORMAL.
                if (!AllAppsListFocusHelper.isInAllAppsList()) {
                    PcLauncherAnimUtils.setIsRecentsToNewWorkspaceAnimEnd(false);
                }

                // goToState has already sent the broadcast for transitions it starts.
                if (isUserControlled) {
                    sendBroadcastForRecent(state);
                }
                onStateTransitionStart(state);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Each handler gets a chance to hide the recents view for the reached state once
                // the set ends, whether it finished or was cancelled.
                for (StateHandler handler : getStateHandlers()) {
                    handler.setRecentsViewInvisible(state);
                } // end for

                LauncherStateInfo.getInstance().printRealtimeViewState();
                LauncherStateInfo.getInstance().detectViewStateConflict();

                PcLauncherAnimUtils.setIsRecentsToNewWorkspaceAnimEnd(true);
                if(state == NORMAL) {
                    PcHomeLauncher.getLauncher().getPcRecentDialog().dismissByClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onStateTransitionCancel(state);
                if (state == NORMAL) {
                    PcLauncherAnimUtils.setIsRecentsToNewWorkspaceAnimEnd(true);
                }
                Logger.info("PcLauncherStateManager ", "createAnimationToNewWorkspaceInternal onAnimationCancel.");
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                // Runs the caller's callback before completion listeners see the final state.
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                onStateTransitionEnd(state);
                Logger.info("PcLauncherStateManager ", "createAnimationToNewWorkspaceInternal onAnimationSuccess.");
            }
        });
        // config赋值，状态设置
        mConfig.setAnimation(anim, state);
        // This is the same set as anim, just installed into the config.
        return mConfig.mPcCurrentAnimationSet;
    }

    private void onStateTransitionStart(PcLauncherState state) {
        Logger.info("PcLauncherStateManager onStateTransitionStart src state:" + mState + " new state:" + state);
        // 动画开始时刻才改变状态
        mState = state;
        // Iterates by index from the end, so the last added listener is told first.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionStart(state);
        }
        // Called after listeners, on the state now stored in mState.
        mState.onStateStart();
    }

    private void onStateTransitionCancel(PcLauncherState state) {
    }


    private void onStateTransitionEnd(PcLauncherState state) {
        // Stable history changes only on a real change; the previous stable state is passed
        // through getHistoryForState, so the recorded last stable state need not be the literal
        // prior state.
        if (state != mCurrentStableState) {
            mLastStableState = state.getHistoryForState(mCurrentStableState);
            mCurrentStableState = state;
        } // end if

        // The instanceof check also covers a null panel.
        if (mLauncher.getRecentOverviewPanel() instanceof PcRecentsView) {
            PcRecentsView recentView = (PcRecentsView) mLauncher.getRecentOverviewPanel();
            recentView.updateEmptyMessage();
        } // end if

        if (state == NORMAL) {
            setRestState(null);
        } // end if

        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionComplete(state);
        } // end for
    } // end onStateTransitionEnd

    public void setRestState(PcLauncherState restState) {
        mRestState = restState;
    }

    /**
     * Adopts an externally built animation; if one of the targets is already the current set or
     * the playback target, it is detached without being cancelled so it keeps running.
     */
    public void setCurrentAnimation(AnimatorSet animation, Animator... targets) {
        boolean isAnimating = false;
        if (targets != null) {
            for (Animator a : targets) {
                if (a != null) {
                    // Only the first target that matches is handled; break stops the scan.
                    if (mConfig.mPlaybackController != null && mConfig.mPlaybackController.getTarget() == a) {
                        clearCurrentAnimation();
                        break;
                    }
                    if (mConfig.mPcCurrentAnimationSet == a) {
                        clearCurrentAnimation();
                        break;
                    }
                    Logger.info("PcLauncherStateManager setCurrentAnimation Invalid Case");
                } // end if
            } // end for
        }
        // True only if a different set is still held after the detaching above.
        isAnimating = isAnimating || (mConfig.mPcCurrentAnimationSet != null);
        // Cancels that other set and clears the config, so the reapplyState that follows is not
        // skipped.
        cancelAnimation();

        // Snaps handlers to mState and completes the interrupted transition before the new
        // animation is tracked.
        if (isAnimating) {
            reapplyState();
            onStateTransitionEnd(mState);
        }
        // Tracked with no target state, so goToState's same-target shortcut never matches an
        // animation installed here.
        mConfig.setAnimation(animation);
    }

    public void cancelAnimation() {
        mConfig.reset();
    }

    public void cancelStateElementAnimation(int index) {
        if(mStateElementAnimators == null) {
            return;
        }

        // is need cancel animator
        if(index >= 0 && index < mStateElementAnimators.length && mStateElementAnimators[index] != null) {
            mStateElementAnimators[index].cancel();
        }
    }

    /**
     * Removes only the config's own listener, so the set runs on but no longer clears config
     * fields when it ends; it is not cancelled.
     */
    private void clearCurrentAnimation() {
        if (mConfig.mPcCurrentAnimationSet != null) {
            mConfig.mPcCurrentAnimationSet.removeListener(mConfig);
            mConfig.mPcCurrentAnimationSet = null;
        }
        mConfig.mPlaybackController = null;
    }

    public void releaseListenerOnDestroy() {
        if (mStateChangeListenerList != null) {
            mStateChangeListenerList.clear();
        }
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    // 进入或退出最近任务时，发出广播给visual
    private void sendBroadcastForRecent(PcLauncherState launcherState) {
        // Uses mState as the state being left; entering OVERVIEW broadcasts only when
        // isFromThreeKey reports that origin.
        if (mState == OVERVIEW && launcherState == NORMAL) {
            GestureUtil.sendBroadcastToVisual("exit_recent");
        }
        if (launcherState == OVERVIEW && PcLauncherAnimUtils.isFromThreeKey()) {
            GestureUtil.sendBroadcastToVisual("enter_recent");
        }
    }

    /**
     * Returns true unconditionally.
     */
    public static boolean isHomeEnterAnimAvailable() {
        return true;
    }

    /**
     * State的Handler接口
     */
    public interface StateHandler {
        void setState(PcLauncherState state);

        void setStateWithAnimation(PcLauncherState toState, AnimatorSetBuilder builder, AnimationConfig config);

        void setRecentsViewInvisible(PcLauncherState state);
    }

    /**
     * 转场动画执行的Runnable
     */
    private class StartAnimRunnable implements Runnable {

        private final AnimatorSet mAnimatorSet;
        private final View mViewToFocus;

        StartAnimRunnable(AnimatorSet animatorSet, View viewToFocus) {
            mAnimatorSet = animatorSet;
            mViewToFocus = viewToFocus;
        }

        @Override
        public void run() {
            // Does nothing if the config was reset or given another set after this runnable was
            // posted, so a superseded delayed start never plays.
            if (mConfig.mPcCurrentAnimationSet != mAnimatorSet) {
                Logger.warn("PcLauncherStateManager StartAnimRunnable run with wrong para");
                return;
            }
            if (mViewToFocus != null) {
                mViewToFocus.requestFocus();
            }

            mAnimatorSet.start();
        }
    }

    /**
     * 动画相关配置
     */
    public static class AnimationConfig extends AnimatorListenerAdapter {
        private long mDuration = 0;
        /**
         * Incremented on every reset and not read anywhere in this class.
         */
        private int mChangeId = 0;
        private boolean mIsUserControlled = false;
        private PcLauncherState mTargetState;
        private AnimatorPlaybackController mPlaybackController;
        private AnimatorSet mPcCurrentAnimationSet;
        private PropertySetter mProperSetter;

        /**
         * Zeroes the running set's duration and unhooks the targets of its "scale" ObjectAnimators
         * before cancelling, so the cancelled set does not go on driving those targets.
         */
        public void reset() {
            mDuration = 0;
            mProperSetter = null;
            mIsUserControlled = false;
            if (mPcCurrentAnimationSet != null) {
                mPcCurrentAnimationSet.setDuration(0);
                List<Animator> remainAnims = mPcCurrentAnimationSet.getChildAnimations();
                for (Animator animator : remainAnims) {
                    if (animator instanceof ObjectAnimator) {
                        ObjectAnimator objAnimator = (ObjectAnimator) animator;
                        String propName = objAnimator.getPropertyName();
                        if ("scale".equals(propName)) {
                            Logger.info("PcLauncherStateManager ", "reset clear target animator : " + animator);
                            animator.setTarget(null);
                        }
                    }
                }
                mPcCurrentAnimationSet.cancel();
                mPcCurrentAnimationSet = null;
            }
            // Bumped even when no animation was running.
            mChangeId++;
        }

        /**
         * Untargeted form: clearing the target state keeps goToState from treating this set as a
         * transition to any state.
         */
        public void setAnimation(AnimatorSet animation) {
            mPcCurrentAnimationSet = animation;
            mTargetState = null;
            animation.addListener(this);
        }

        public void setAnimation(AnimatorSet animation, PcLauncherState targetState) {
            mPcCurrentAnimationSet = animation;
            mTargetState = targetState;
            animation.addListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Each reference is cleared only if it points at the ending animation, so an older set
            // that ends late cannot clear a newer one.
            if (mPlaybackController != null && mPlaybackController.getTarget() == animation) {
                mPlaybackController = null;
            }
            if (mPcCurrentAnimationSet == animation) {
                mPcCurrentAnimationSet = null;
            }
        }

        public long getDuration() {
            return mDuration;
        }

        /**
         * Created once per reset and cached: a zero duration gives the no-animation setter,
         * otherwise an animated setter tied to the first builder passed in. For example, after
         * goToState sets a duration of 0, handlers apply values directly.
         */
        public PropertySetter getProperSetter(AnimatorSetBuilder builder) {
            if (mProperSetter == null) {
                mProperSetter = mDuration == 0 ? PropertySetter.NO_ANIM_PROPERTY_SETTER
                        : new PropertySetter.AnimatedPropertySetter(mDuration, builder);
            }
            return mProperSetter;
        }
    }

    /**
     * Called for both instant and animated transitions; the completion call comes only on success
     * or an instant change, not on cancel.
     */
    public interface StateListener {
        void onStateTransitionStart(PcLauncherState state);

        void onStateTransitionComplete(PcLauncherState finalState);
    }

    /**
     * Called only when entering OVERVIEW from a state with a different ordinal.
     */
    public interface OnStateChangeListener {
        void onStateChanged(PcLauncherState state);
    }
}
