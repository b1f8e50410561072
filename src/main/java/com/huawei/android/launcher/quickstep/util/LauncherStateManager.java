/*
 * Tracks which launcher state is showing (NORMAL, OVERVIEW and others) and moves between states
 * either instantly or through one tracked animation. An instant change calls setState on every
 * StateHandler. An animated change has each handler add animators to an AnimatorSetBuilder, stores
 * the built set in the shared AnimationConfig, and starts it later on the main-thread Handler.
 * Start and end hooks switch mState, enable and disable the state objects, update the stable-state
 * history and notify StateListeners, while OnStateChangeListeners hear only of entries into
 * OVERVIEW. A separate per-index array holds state element animators made by the app transition
 * manager.
 */
package com.huawei.android.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppTransitionManager;
import com.huawei.android.launcher.LauncherStateInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.productivity.AllAppsListFocusHelper;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewUtil;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.util.uioverrides.OverviewState;
import com.huawei.android.launcher.quickstep.util.uioverrides.UiFactory;
import com.huawei.android.launcher.quickstep.views.LauncherRecentsView;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LauncherStateManager {
    private static final String TAG = "StateManager ";

    /**
     * Single config reused for every transition; its mCurrentAnimationSet being non-null is what
     * the rest of the class treats as "in transition", and reset() cancels and drops that set.
     */
    private final AnimationConfig mConfig;
    /**
     * Bound to the main looper, so StartAnimRunnable always starts animations on the UI thread,
     * after the caller returns.
     */
    private final Handler mUiHandler;
    private final Launcher mLauncher;

    /**
     * Filled lazily by getStateHandlers; resetStateHandlers sets it back to null so the next call
     * asks UiFactory for a fresh array.
     */
    private StateHandler[] mStateHandlers;

    /**
     * Changed by onStateTransitionStart, or directly by runGoToStateAnimation when there is no
     * delay, so during an animation it can already hold the target.
     */
    private LauncherState mState = LauncherState.NORMAL;
    /**
     * Both stable fields change only in onStateTransitionEnd, except that moveToRestState forces
     * mLastStableState to NORMAL.
     */
    private LauncherState mLastStableState = LauncherState.NORMAL;
    private LauncherState mCurrentStableState = LauncherState.NORMAL;
    /**
     * A null value means NORMAL to getRestState; a transition that ends in NORMAL clears it again.
     */
    private LauncherState mRestState;
    private List<OnStateChangeListener> mStateChangeListenerList;

    /**
     * Sized once, on the first createStateElementAnimation call, to the transition manager's
     * element count; a slot is cleared when its animator ends.
     */
    private Animator[] mStateElementAnimators;

    /**
     * Both listener lists start with room for 8 entries and grow as needed; StateListeners are
     * called from the last added to the first.
     */
    private final List<StateListener> mListeners;

    public LauncherStateManager(Launcher launcher) {
        mConfig = new AnimationConfig();
        mListeners = new ArrayList<>(8);
        mStateChangeListenerList = new ArrayList<>(8);
        mUiHandler = new Handler(Looper.getMainLooper());
        mLauncher = launcher;
    }

    /**
     * Add a listener to state changes
     */
    public void addStateListener(StateListener listener) {
        // No duplicate or null check: adding the same listener twice gets it called twice.
        mListeners.add(listener);
    }

    /**
     * Writes the current state information to the given writer
     */
    public void dump(String prefix, PrintWriter writer) {
        if (prefix == null || writer == null) {
            Logger.warn(TAG, "dump prefix or writer is null");
            return;
        }
        writer.println(prefix + "LauncherState");
        writer.println(prefix + "\tmLastStableState:" + mLastStableState);
        writer.println(prefix + "\tmCurrentStableState:" + mCurrentStableState);
        writer.println(prefix + "\tmState:" + mState);
        writer.println(prefix + "\tmRestState:" + mRestState);
        // Reported as true whenever a tracked animation set exists; the set is dropped when it
        // ends or when the config is reset.
        writer.println(prefix + "\tisInTransition:"
                + (mConfig.mCurrentAnimationSet != null));
    }

    /**
     * Returns The various state handlers
     */
    public StateHandler[] getStateHandlers() {
        if (mStateHandlers == null) {
            mStateHandlers = UiFactory.getStateHandler(mLauncher);
        }
        return mStateHandlers;
    }

    /**
     * True in portrait, or in landscape when launcher rotation is enabled; so landscape with
     * rotation off returns false.
     */
    public static boolean isHomeEnterAnimAvailable() {
        return !DisplayRotationListener.isLandscape() || Settings.getLauncherRotate();
    }

    /**
     * Changes the Launcher state to the provided state.
     */
    public void goToState(LauncherState state) {
        // Animates only if the launcher is started; going from OVERVIEW to NORMAL also needs
        // isHomeEnterAnimAvailable, so in landscape with rotation off that return home happens
        // without animation.
        boolean isStartedState = mLauncher.isStarted();
        if (this.getState() == LauncherState.OVERVIEW
                && state == LauncherState.NORMAL) {
            isStartedState = isStartedState && isHomeEnterAnimAvailable();
        }

        goToState(state, isStartedState, 0, null, false);
    }

    /**
     * Changes the Launcher state to the provided state.
     */
    public void goToState(LauncherState state, boolean animated) {
        goToState(state, animated, 0, null, false);
    }

    /**
     * Changes the Launcher state to the provided state, setting the recents page to show after rotation
     */
    public void goToState(LauncherState state, boolean animated, int targetPage, boolean isFolowPageSet) {
        // The page is stored on the recents panel before the change starts; isFolowPageSet is
        // passed on as the flag that skips the already-in-state shortcut.
        final RecentsView recentOverviewPanel = (RecentsView) mLauncher.getRecentOverviewPanel();
        if (recentOverviewPanel != null) {
            recentOverviewPanel.setTmpPageAfterRotate(targetPage);
        }
        goToState(state, animated, 0, null, isFolowPageSet);
    }

    /**
     * Changes the Launcher state to the provided state after the given delay
     */
    public void goToState(LauncherState state, boolean animated, long delay, final Runnable onCompleteRunnable, boolean isFolowPageSet) {
        // A null state returns at once and the completion runnable is not run.
        if (state == null) {
            return;
        }
        // Both notifications run before mState changes, so they compare the old state with the
        // target.
        sendBroadcastForRecent(state);
        notifyLauncherChildForRecent(state);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "goToState new=%s cur=%s isAnimated=%b delay=%d isForce=%b",
                state, this.mState, animated, delay, isFolowPageSet));

        // Pending reset-to-normal messages are kept only when the current state is BACKGROUND_APP
        // and the target is BACKGROUND_APP or QUICK_SWITCH; every other change removes them.
        if (!((state == LauncherState.BACKGROUND_APP || state == LauncherState.QUICK_SWITCH)
                && this.mState == LauncherState.BACKGROUND_APP)) {
            mLauncher.removeResetNormalMsg();
        }

        prepareForOverview(state);
        // Already in the target state: restore the normal views and skip the change if possible
        if (!isFolowPageSet && mLauncher.isInState(state)) {
            recoverNormalState(state);
            if (isNeedAbortStateChange(state, animated, onCompleteRunnable)) {
                return;
            }
        }

        // Called while mState still holds the old state, so the listeners fire only on a real
        // entry into OVERVIEW.
        notifyStateChange(this.mState, state);

        // Reset the current animation unless a spring launch animation is pending
        if (!HwSpringAnimationManager.getSpringAnimationSwitch()
                || (!RtFloatViewManager.getInstance().isNeedFloatView()
                && TextUtils.isEmpty(HwSpringAnimationUtils.getInstance().getLaunchAppName()))
                || state == LauncherState.OVERVIEW) {
            Logger.dbg(TAG, "not isGestureNav");
            mConfig.reset();
        }

        if (!animated) {
            processIfNoAnim(state, onCompleteRunnable);
            return;
        }

        state.setRequestedOrientation(mLauncher);
        // The duration must be set before the handlers build animators, because getProperSetter
        // reads it. Going to NORMAL uses the duration of the state being left, so OVERVIEW to
        // NORMAL takes OVERVIEW's transition duration.
        mConfig.mDuration = (state == LauncherState.NORMAL ? this.mState : state).getTransitionDuration();

        if (state == LauncherState.OVERVIEW) {
            PerfUtil.delayGcTask(12);
        }
        // Create the animation to the new state
        runGoToStateAnimation(state, delay, onCompleteRunnable);
    }

    // Returns true if the state change can be skipped because no animation or the same animation is running
    private boolean isNeedAbortStateChange(LauncherState targetState, boolean animated, final Runnable onCompleteRunnable) {
        if (mConfig.mCurrentAnimationSet == null) {
            executeCompleteRunnable(onCompleteRunnable, targetState);
            return true;
        }

        // A non-user animation already going to the same target is kept, and the completion is
        // chained to it rather than starting again.
        if (!mConfig.mIsUserControlled && animated && mConfig.mTargetState == targetState) {
            executeCompleteRunnable(onCompleteRunnable, targetState);
            return true;
        }
        return false;
    }

    /**
     * A null runnable is ignored; otherwise it runs now when nothing is animating, or when the
     * tracked set reports success.
     */
    private void executeCompleteRunnable(final Runnable onCompleteRunnable, LauncherState targetState) {
        if(onCompleteRunnable == null) {
            return;
        }
        if (mConfig.mCurrentAnimationSet == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "Launcher in state:%s, mConfig.mCurrentAnimationSet == null",
                    targetState));
            onCompleteRunnable.run();
        } else {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "Launcher in state:%s, mConfig.mTargetState == state",
                    targetState));
            mConfig.mCurrentAnimationSet.addListener(new AnimationSuccessListener() {
                @Override
                public void onAnimationSuccess(Animator animator) {
                    onCompleteRunnable.run();
                }
            });
        }
    }

    /**
     * The set built here is already registered in mConfig, which is what StartAnimRunnable checks
     * before starting it.
     */
    private void runGoToStateAnimation(LauncherState state, long delay, Runnable onCompleteRunnable) {
        // Create the animation for the current workspace
        AnimatorSet workspaceAnim = createAnimationToNewWorkspaceInternal(state,
                new AnimatorSetBuilder(),
                onCompleteRunnable);

        // Delay child animations when returning home from double recents
        setAnimationDelayTime(state, workspaceAnim);

        // The focus view is looked up now, at build time, not when the posted runnable runs.
        final StartAnimRunnable startAnimRunnable = new StartAnimRunnable(workspaceAnim,
                state.getFinalFocus(mLauncher));

        // With a delay, mState keeps the old value until the animation starts. Without one, mState
        // jumps to the target at once, so getState reports it right away and the posted start
        // still runs after the current message.
        if (delay > 0) {
            mUiHandler.postDelayed(startAnimRunnable, delay);
        } else {
            this.mState = state;
            mUiHandler.post(startAnimRunnable);
        }
    }

    /**
     * Adds a 250 ms start delay to each direct, non-set child animator when double recents is
     * supported and the change is OVERVIEW to NORMAL; nested AnimatorSets keep their own timing.
     * It returns early if the recents panel is a LauncherRecentsView with no children.
     */
    private void setAnimationDelayTime(LauncherState state, AnimatorSet workspaceAnim) {
        if (!RecentsLayoutManager.isSceneSupportDouble()) {
            return;
        }
        // getState still gives the state being left here, because runGoToStateAnimation updates
        // mState only after this call.
        if (getState() != LauncherState.OVERVIEW || state != LauncherState.NORMAL) {
            return;
        }
        Launcher launcher = this.mLauncher;
        if (launcher != null) {
            View overviewPanel = launcher.getRecentOverviewPanel();
            if (overviewPanel instanceof LauncherRecentsView
                    && ((LauncherRecentsView) overviewPanel).getChildCount() == 0) {
                return;
            }
        }

        List<Animator> animators = workspaceAnim.getChildAnimations();
        for (Animator animator : animators) {
            if (animator != null && !(animator instanceof AnimatorSet)) {
                animator.setStartDelay(250);
            }
        }
    }

    /**
     * Snaps every handler to mState, but only while no tracked animation exists, so a running
     * transition is not overridden.
     */
    public void reapplyState() {
        if (this.mConfig.mCurrentAnimationSet == null) {
            StateHandler[] handlers = this.getStateHandlers();
            int count = handlers.length;
            for (int i = 0; i < count; ++i) {
                handlers[i].setState(this.mState);
            }
        }
    }

    private void recoverNormalState(LauncherState targetState) {
        // Acts only when the target and current state have the same ordinal and that ordinal is 0;
        // any other pairing returns without touching views.
        if (targetState.getOrdinal() != this.mState.getOrdinal() || targetState.getOrdinal() != 0) {
            return;
        }
        ViewUtils.setRecentViewInvisible(mLauncher);
        LauncherVisibleUtils.restoreVisibleForLauncher();

        if (UnifiedBlurUtils.isSupportRecentBlur() && targetState == LauncherState.NORMAL) {
            float currBlurProgress = UnifiedBlurUtils.getCurrentBlurProgress();
            // Blur attributes are cleared only when some blur progress remains; a progress of
            // exactly 0 leaves them alone.
            if (Float.compare(currBlurProgress, 0.0f) != 0) {
                UnifiedBlurUtils.cleanBlurAttr();
            }
        }
    }

    /**
     * Does something only for OVERVIEW: it drops pending launcher-handler messages with what 1044,
     * resets the recents panel and leaves widget resize mode.
     */
    private void prepareForOverview(LauncherState state) {
        if (state == LauncherState.OVERVIEW) {
            if (mLauncher != null && mLauncher.getHandler() != null) {
                mLauncher.getHandler().removeMessages(1044);
            }
            resetRecentForOverview();
            closeOpenWindowForOverview();
        }
    }

    private void resetRecentForOverview() {
        final RecentsView recentsView = (RecentsView) mLauncher.getRecentOverviewPanel();
        if (null != recentsView) {
            recentsView.showTaskHeader();
            recentsView.resetRecentScale();

            // The accessibility announcement depends on the visible task count: any tasks give the
            // apps message, zero gives the empty message.
            if (recentsView.getVisibleTaskCount() > 0) {
                Utilities.sendAccessibilityEvent(mLauncher.getResources().
                    getString(R.string.recents_app_message));
            } else {
                Utilities.sendAccessibilityEvent(mLauncher.getResources().
                    getString(R.string.recents_empty_message));
            }
        }
    }

    private void closeOpenWindowForOverview() {
        if (mLauncher.getWorkspace() != null) {
            mLauncher.getWorkspace().exitWidgetResizeMode();
        }
    }

    /**
     * Order matters: the recents panel is prepared first, then onStateTransitionStart switches
     * mState, handlers snap to the state, the end hook runs, and only then the completion
     * runnable.
     */
    private void processIfNoAnim(LauncherState state, final Runnable onCompleteRunnable) {
        // Prepare the recents panel before entering overview without animation
        if (state == LauncherState.OVERVIEW) {
            final RecentsView recentsView = (RecentsView) mLauncher.getRecentOverviewPanel();
            if (recentsView != null) {
                // Read before onStateTransitionStart changes mState, so it is false only when
                // coming from HOME_OVERVIEW.
                recentsView.setFirstAnim(this.mState != LauncherState.HOME_OVERVIEW);
                RecentsViewUtil.setRecentsToMulti(recentsView);
                recentsView.setTaskVisibleInfo();
            }
        }
        onStateTransitionStart(state);
        StateHandler[] handlers = this.getStateHandlers();
        int count = handlers.length;
        for (int i = 0; i < count; ++i) {
            StateHandler handler = handlers[i];
            handler.setState(state);
        }
        this.onStateTransitionEnd(state);
        if (onCompleteRunnable != null) {
            onCompleteRunnable.run();
        }
        LauncherStateInfo.getInstance()
                .printRealtimeViewState();
        LauncherStateInfo.getInstance().detectViewStateConflict();
    }

    /**
     * Notifies the state change listeners when entering overview
     */
    private void notifyStateChange(LauncherState appState, LauncherState currentState) {
        Logger.dbg(TAG, String.format(Locale.ENGLISH,
                "launcher state manager notify state, old state:%d currentState:%d",
                appState.getOrdinal(), currentState.getOrdinal()));
        // Fires only when the target is OVERVIEW and its ordinal differs from the old one; each
        // listener receives OVERVIEW.
        if (mStateChangeListenerList != null && currentState.getOrdinal() != appState.getOrdinal()
                && currentState == LauncherState.OVERVIEW) {
            for (OnStateChangeListener stateChangeListener : mStateChangeListenerList) {
                stateChangeListener.onStateChanged(currentState);
            }
        }
    }

    /**
     * Returns an animation to go to new state
     */
    public AnimatorPlaybackController createAnimationToNewWorkspace(
            LauncherState state, long duration) {
        return createAnimationToNewWorkspace(state, new AnimatorSetBuilder(), duration);
    }

    /**
     * Returns an animation to go to new state.
     */
    public AnimatorPlaybackController createAnimationToNewWorkspace(
            LauncherState state, AnimatorSetBuilder builder, long duration) {
        // Reset cancels any tracked set first; the duration is then set before the build so
        // getProperSetter uses it, and the new set becomes the tracked one.
        mConfig.reset();
        mConfig.mIsUserControlled = true;
        mConfig.mDuration = duration;
        AnimatorSet anim = createAnimationToNewWorkspaceInternal(state, builder, null);
        return AnimatorPlaybackController.wrap(anim, duration);
    }

    /**
     * Handlers add their animators to the builder in array order. The listener added here reacts
     * to start, cancel, end and success, and mConfig adds its own listener so the set stops being
     * tracked when it ends.
     */
    private AnimatorSet createAnimationToNewWorkspaceInternal(
            final LauncherState state, AnimatorSetBuilder builder,
            final Runnable onCompleteRunnable) {

        for (StateHandler handler : getStateHandlers()) {
            handler.setStateWithAnimation(state, builder, mConfig);
        }

        AnimatorSet animation = builder.build();
        // Captured at build time; in runGoToStateAnimation that is before mState is moved to the
        // target.
        final LauncherState fromState = mState;
        animation.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The return-home status is set to 1 at start and back to 0 on cancel or end;
                // setRecentReturnHomeScenarios does this only on pads and for NORMAL.
                setRecentReturnHomeScenarios(state, 1);
                if (!(state == LauncherState.HOME_OVERVIEW || AllAppsListFocusHelper.isInAllAppsList())) {
                    LauncherAnimUtils.setIsRecentsToNewWorkspaceAnimEnd(false);
                }
                sendBroadcastForRecent(state);
                // With no delay mState already holds the target here, so the state being left
                // is disabled directly.
                if (mState == state && fromState != state) {
                    fromState.onStateDisabled(mLauncher);
                }
                onStateTransitionStart(state);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                // A cancel only runs the state's own end hook, and only for NORMAL or OVERVIEW;
                // stable states and StateListeners are not updated.
                onStateTransitionCancel(state);
                if (state == LauncherState.NORMAL) {
                    LauncherAnimUtils.setIsRecentsToNewWorkspaceAnimEnd(true);
                }
                setRecentReturnHomeScenarios(state, 0);

                Logger.info(TAG, "createAnimationToNewWorkspaceInternal onAnimationCancel.");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Release hidden taskView after recent to new workspace animEnd.
                for (StateHandler handler : getStateHandlers()) {
                    handler.setRecentsViewInvisible(state);
                }

                // After animation ends, print the view status
                LauncherStateInfo.getInstance()
                        .printRealtimeViewState();
                LauncherStateInfo.getInstance().detectViewStateConflict();

                LauncherAnimUtils.setIsRecentsToNewWorkspaceAnimEnd(true);
                if (state instanceof OverviewState
                        && TalkBackUtils.isTalkbackEnabled()) {
                    TalkBackUtils.setDragLayerNoAccessibility();
                }
                setRecentReturnHomeScenarios(state, 0);
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                // The completion runnable runs before onStateTransitionEnd, so it sees the stable
                // states as they were before this change.
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                onStateTransitionEnd(state);
                Logger.info(TAG, "createAnimationToNewWorkspaceInternal onAnimationSuccess.");
            }
        });
        mConfig.setAnimation(animation, state);
        return mConfig.mCurrentAnimationSet;
    }

    private void setRecentReturnHomeScenarios(LauncherState state, int recentReturnHomeStatus) {
        if (!Utilities.isPad() || state != LauncherState.NORMAL) {
            return;
        }
        ApsServiceHelper.setViewAnimationState("RETURN_HOME", recentReturnHomeStatus);
    }

    /**
     * Returns the current state
     */
    public LauncherState getState() {
        return mState;
    }

    /**
     * Disables the old state only when it differs from the target. When runGoToStateAnimation has
     * already set mState, nothing is disabled here, which is why onAnimationStart disables
     * fromState itself.
     */
    private void onStateTransitionStart(LauncherState toState) {
        LauncherState startState = this.mState;
        if (startState != toState) {
            startState.onStateDisabled(mLauncher);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "onStateTransitionStart src state:%s new state:%s",
                this.mState, toState));
        this.mState = toState;
        this.mState.onStateEnabled(mLauncher);
        // The state is enabled before the listeners are called, and onStateStart runs after them.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionStart(toState);
        }
        this.mState.onStateStart();
    }

    private void onStateTransitionCancel(LauncherState targetState) {
        if (targetState == LauncherState.NORMAL || targetState == LauncherState.OVERVIEW) {
            targetState.onStateTransitionEnd(mLauncher);
        }
    }

    /**
     * Example: ending in OVERVIEW while the current stable state is NORMAL sets mLastStableState
     * to OVERVIEW.getHistoryForState(NORMAL) and makes OVERVIEW current. Ending twice in the same
     * state leaves the history unchanged, but still runs the hooks and the listeners.
     */
    private void onStateTransitionEnd(LauncherState finalState) {
        if (finalState != mCurrentStableState) {
            mLastStableState = finalState.getHistoryForState(mCurrentStableState);
            mCurrentStableState = finalState;
        }
        finalState.onStateTransitionEnd(mLauncher);
        if (finalState == LauncherState.NORMAL) {
            setRestState(null);
        }
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionComplete(finalState);
        }
    }

    /**
     * Called when the window focus changes.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        UiFactory.onLauncherStateOrFocusChanged(mLauncher, hasFocus);
    }

    /**
     * Returns to the rest state unless the user controls the current animation.
     */
    public void moveToRestState() {
        if (this.mConfig.mCurrentAnimationSet != null && this.mConfig.mIsUserControlled) {
            Logger.warn(TAG, "moveToRestState, but user is doing something");
            return;
        }

        boolean isBackHomeStatus = LauncherAnimUtils.getBackHomeAnimatioStatus();
        boolean progressIsStilInAnim = isBackHomeStatus || LauncherAnimUtils.isProgressInternalAnimDoing()
                || LauncherAnimUtils.isGestureMoving();

        // Continues only if the state's isDisableRestore is true and the back-home, progress or
        // gesture animation is idle or no quick switch is needed. Example: disable-restore true,
        // gesture moving and quick switch needed, so it returns.
        if (!(this.mState.isDisableRestore()
                && (!progressIsStilInAnim || !RecentsAnimUtils.isNeedQuickSwitch()))) {
            return;
        }
        // Skip while recents enter animation runs with a slowed animator scale
        boolean recentAnimStillRunning = RecentsAnimUtils.isRecentsEnterRunning()
                || RecentsAnimUtils.isSingleToDoubleAnimRunning();
        // In OVERVIEW with the recents enter or single-to-double animation running and an animator
        // duration scale above 1.0, the restore is skipped.
        if (this.mState == LauncherState.OVERVIEW && recentAnimStillRunning &&
                Float.compare(LauncherAnimUtils.getAnimDurationSettingScale(), 1.0f) > 0) {
            Logger.info(TAG, "moveToRestState, but scale is change and recents enter running");
            return;
        }

        // goToState(state) decides on its own whether to animate; the last stable state is then
        // forced to NORMAL whatever the rest state was.
        goToState(getRestState());
        mLastStableState = LauncherState.NORMAL;

        if (UnifiedBlurUtils.isSupportOverViewBlur()) {
            RecentsAnimUtils.cleanBlurAnim();
        }
    }

    /**
     * Falls back to NORMAL when no rest state has been set.
     */
    public LauncherState getRestState() {
        Logger.dbg(TAG, "getRestState, mRestState = " + mRestState);
        return mRestState == null ? LauncherState.NORMAL : mRestState;
    }

    /**
     * Cancels the current animation
     */
    public void cancelAnimation() {
        // Cancels and drops the tracked set, and also clears the duration, the user-control flag
        // and the cached setter; mPlaybackController and mTargetState keep their values.
        mConfig.reset();
    }

    /**
     * Sets the current animation either created from {@link #createAnimationToNewWorkspace} or an
     * external animation
     */
    public void setCurrentAnimation(AnimatorSet animation, Animator... childAnimations) {
        // Cancel any running animation
        boolean canceled = false;
        // A child that is already the tracked set or the controller's target is detached rather
        // than cancelled. It keeps running inside the new animation, so the state is not
        // re-applied for it.
        if (childAnimations != null) {
            for (Animator anim : childAnimations) {
                if (anim != null) {
                    if (mConfig.mPlaybackController != null && mConfig.mPlaybackController.getTarget() == anim) {
                        clearCurrentAnimation();
                        break;
                    } else if (mConfig.mCurrentAnimationSet == anim) {
                        clearCurrentAnimation();
                        break;
                    }
                }
            }
        }
        // Any other tracked set is cancelled by cancelAnimation below, and that counts as a
        // replacement.
        canceled |= mConfig.mCurrentAnimationSet != null;

        cancelAnimation();

        // When a tracked set was cancelled, handlers snap to mState and the end hook runs, so
        // listeners still get a completion for the interrupted change.
        if (canceled) {
            // The previous animation might have set a temporary state for the duration of the
            // animation. Make sure to set the final state.
            reapplyState();
            onStateTransitionEnd(mState);
        }

        // This overload leaves mTargetState unchanged, so the abort check in goToState still
        // compares against the last target set by the state animation path.
        mConfig.setAnimation(animation);
    }

    /**
     * Adds without checking for null or duplicates; remove ignores null.
     */
    public void setOnStateChangeListenner(OnStateChangeListener stateChangeListener) {
        mStateChangeListenerList.add(stateChangeListener);
    }

    public void removeOnStateChangeListenner(OnStateChangeListener stateChangeListener) {
        if (stateChangeListener == null) {
            return;
        }
        mStateChangeListenerList.remove(stateChangeListener);
    }

    /**
     * Remove listenner when launcher destroy.
     */
    public void clearStateChangeListenner() {
        if (mStateChangeListenerList != null) {
            mStateChangeListenerList.clear();
        }
    }

    /**
     * Called only from notifyStateChange, which means only on an entry into OVERVIEW.
     */
    public interface OnStateChangeListener {
        void onStateChanged(LauncherState state);
    }

    /**
     * setState applies a state at once; setStateWithAnimation adds animators for the change to the
     * builder; setRecentsViewInvisible is called when a state animation ends.
     */
    public interface StateHandler {
        void setState(LauncherState state);

        void setStateWithAnimation(LauncherState toState, AnimatorSetBuilder builder,
                                   AnimationConfig config);

        void setRecentsViewInvisible(LauncherState state);
    }

    /**
     * Various animation configuration
     */
    public static class AnimationConfig extends AnimatorListenerAdapter {

        /**
         * Read by getProperSetter while handlers build animators; 0 gives the no-animation setter.
         */
        private long mDuration;

        /**
         * Whether the current animation is controlled by the user
         */
        private boolean mIsUserControlled;

        /**
         * Cached property setter for the current duration
         */
        private PropertySetter mProperSetter;

        /**
         * Controller of the user controlled animation
         */
        private AnimatorPlaybackController mPlaybackController;

        private AnimatorSet mCurrentAnimationSet;

        /**
         * Set only by the two-argument setAnimation, and read by isNeedAbortStateChange to spot an
         * animation already heading to the same target.
         */
        private LauncherState mTargetState;

        public void reset() {
            this.mDuration = 0L;
            this.mIsUserControlled = false;
            this.mProperSetter = null;

            if (mCurrentAnimationSet == null) {
                return;
            }

            // Direct child ObjectAnimators animating the property named "scale" lose their targets
            // before the cancel; children inside nested sets are not checked.
            mCurrentAnimationSet.setDuration(0);
            List<Animator> animators = mCurrentAnimationSet.getChildAnimations();
            for (Animator animator : animators) {
                if (animator instanceof ObjectAnimator) {
                    ObjectAnimator objectAnimator = (ObjectAnimator) animator;
                    if ("scale".equals(objectAnimator.getPropertyName())) {
                        animator.setTarget(null);
                    }
                }
            }
            // The cancel calls this config's onAnimationEnd and the state listeners synchronously,
            // so the reference may already be null before the next line.
            mCurrentAnimationSet.cancel();
            mCurrentAnimationSet = null;
        }

        public PropertySetter getProperSetter(AnimatorSetBuilder builder) {
            // The cached setter is reused until reset, unless the spring animation switch is on,
            // in which case a new one is built on every call from the current duration and
            // builder.
            if (mProperSetter == null || HwSpringAnimationManager.getSpringAnimationSwitch()) {
                // if mDuration == 0, then mProperSetter = PropertySetter.NO_ANIM_PROPERTY_SETTER,
                // otherwise set => mProperSetter = new PropertySetter.AnimatedPropertySetter(mDuration, builder)
                mProperSetter = mDuration == 0 ? PropertySetter.NO_ANIM_PROPERTY_SETTER
                        : new PropertySetter.AnimatedPropertySetter(mDuration, builder);
            }
            return mProperSetter;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The identity checks keep the end of an older, replaced set from clearing the
            // reference to a newer one.
            if (mPlaybackController != null && mPlaybackController.getTarget() == animation) {
                mPlaybackController = null;
            }
            if (mCurrentAnimationSet == animation) {
                mCurrentAnimationSet = null;
            }
        }

        public void setAnimation(AnimatorSet animation) {
            this.mCurrentAnimationSet = animation;
            animation.addListener(this);
        }

        public void setAnimation(AnimatorSet animation, LauncherState state) {
            this.mCurrentAnimationSet = animation;
            this.mTargetState = state;
            animation.addListener(this);
        }

        public long getDuration() {
            return mDuration;
        }
    }

    public interface StateListener {
        void onStateTransitionStart(LauncherState toState);

        void onStateTransitionComplete(LauncherState finalState);
    }

    /**
     * Posted by runGoToStateAnimation; it starts the set only if that set is still the tracked
     * one.
     */
    private class StartAnimRunnable implements Runnable {

        private final AnimatorSet mAnimSet;
        private final View mViewToFocus;

        StartAnimRunnable(AnimatorSet animSet, View viewToFocus) {
            mAnimSet = animSet;
            mViewToFocus = viewToFocus;
        }

        @Override
        public void run() {
            // A later goToState or cancel may have replaced or cleared the set before this posted
            // task runs; the stale set is then never started.
            if (mConfig.mCurrentAnimationSet != mAnimSet) {
                Logger.warn(TAG, "StartAnimRunnable run with wrong para");
                return;
            }

            if (mViewToFocus != null) {
                mViewToFocus.requestFocus();
            }

            mAnimSet.start();
        }
    }

    /**
     * Removes the config listener and forgets the set without cancelling it, so it keeps running
     * but is no longer tracked.
     */
    private void clearCurrentAnimation() {
        if (mConfig.mCurrentAnimationSet != null) {
            mConfig.mCurrentAnimationSet.removeListener(mConfig);
            mConfig.mCurrentAnimationSet = null;
        }
        mConfig.mPlaybackController = null;
    }

    /**
     * Create state element animation.
     *
     * @param elementIndex index of state element
     * @param animValues   values of animation property
     * @return null if index is not found.
     */
    public Animator createStateElementAnimation(int elementIndex, float... animValues) {
        LauncherAppTransitionManager transitionManager = mLauncher.getAppTransitionManager();
        if (transitionManager == null) {
            return null;
        }
        Animator stateElementAnimator;
        if (mStateElementAnimators == null) {
            mStateElementAnimators = new Animator[transitionManager.getStateElementAnimationsCount()];
        }
        if (elementIndex < 0 || elementIndex >= mStateElementAnimators.length) {
            return null;
        }
        cancelStateElementAnimation(elementIndex);

        stateElementAnimator = transitionManager.createStateElementAnimation(elementIndex, animValues);
        mStateElementAnimators[elementIndex] = stateElementAnimator;
        stateElementAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator stateElementAnim) {
                DataProcessUtil.setArrayValue(elementIndex, mStateElementAnimators, null);
            }
        });

        return stateElementAnimator;
    }

    /**
     * Stop the state element animation.
     *
     * @param elementIndex index of state element
     */
    public void cancelStateElementAnimation(int elementIndex) {
        if (mStateElementAnimators == null) {
            return;
        }
        if (elementIndex < 0 || elementIndex >= mStateElementAnimators.length) {
            return;
        }

        Animator stateElementAnim = mStateElementAnimators[elementIndex];
        if (stateElementAnim != null) {
            stateElementAnim.cancel();
        }
    }

    /**
     * pause the state element animation.
     *
     * @param elementIndex index of state element
     */
    public void pauseStateElementAnimation(int elementIndex) {
        if (mStateElementAnimators == null) {
            return;
        }
        if (elementIndex < 0 || elementIndex >= mStateElementAnimators.length) {
            return;
        }

        Animator stateElementAnim = mStateElementAnimators[elementIndex];
        if (stateElementAnim != null && stateElementAnim.isRunning()) {
            Logger.info(TAG, "pause recent translate state animation");
            stateElementAnim.pause();
        }
    }

    /**
     * end the state element animation.
     *
     * @param elementIndex index of state element
     */
    public void endStateElementAnimation(int elementIndex) {
        if (mStateElementAnimators == null) {
            return;
        }
        if (elementIndex < 0 || elementIndex >= mStateElementAnimators.length) {
            return;
        }

        Animator stateElementAnim = mStateElementAnimators[elementIndex];
        if (stateElementAnim != null && stateElementAnim.isPaused()) {
            Logger.info(TAG, "end recent translate state animation");
            stateElementAnim.end();
        }
    }

    /**
     * end all running state element animations.
     */
    public void endAllStateElementAnimation() {
        if (mStateElementAnimators == null) {
            return;
        }

        for (Animator stateElementAnim : mStateElementAnimators) {
            if (stateElementAnim != null && stateElementAnim.isRunning()) {
                stateElementAnim.end();
            }
        }
    }

    /**
     * Set new animation which user can directly control.
     */
    public void setCurrentUserControlledAnimation(AnimatorPlaybackController controller) {
        clearCurrentAnimation();
        if (controller != null) {
            setCurrentAnimation(controller.getTarget());
        }

        mConfig.mIsUserControlled = true;
        mConfig.mPlaybackController = controller;
    }

    public void setRestState(LauncherState launcherState) {
        mRestState = launcherState;
    }

    /**
     * Get a state element animation
     */
    public Animator getStateElementAnimation(int animIdx) {
        return animIdx >= 0 && mStateElementAnimators != null && mStateElementAnimators.length > animIdx
                ? mStateElementAnimators[animIdx] : null;
    }

    /**
     * Called from goToState and again when the animation starts. exit_recent goes out only if
     * mState is OVERVIEW or HOME_OVERVIEW and the target is NORMAL; with no delay, mState already
     * equals the target at animation start, so only the first call can send it.
     */
    private void sendBroadcastForRecent(final LauncherState state) {
        if ((mState == LauncherState.OVERVIEW || mState == LauncherState.HOME_OVERVIEW)
                && state == LauncherState.NORMAL) {
            GestureUtil.sendBroadcastToVisual("exit_recent");
            FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(false);
        }
        if (state == LauncherState.OVERVIEW && LauncherAnimUtils.isFromThreeKey()) {
            GestureUtil.sendBroadcastToVisual("enter_recent");
        }
    }

    /**
     * Notify child view for recent begin and exit.
     *
     * @param state current application state
     */
    private void notifyLauncherChildForRecent(LauncherState state) {
        // Event 11 is sent with true on entering OVERVIEW. It is sent with false on leaving
        // OVERVIEW only when no Launcher instance is available or home is on top.
        if (mState != LauncherState.OVERVIEW && state == LauncherState.OVERVIEW) {
            CloudFolderExposureEventDispatcher.dispatcherExposureEvent(11, true);
        }

        if (mState == LauncherState.OVERVIEW && state != LauncherState.OVERVIEW) {
            if (Launcher.getLauncher() == null || Launcher.getLauncher().isHomeOnTop()) {
                CloudFolderExposureEventDispatcher.dispatcherExposureEvent(11, false);
            }
        }
    }

    /**
     * The next getStateHandlers call rebuilds the handlers through UiFactory.
     */
    public void resetStateHandlers() {
        mStateHandlers = null;
    }

    /**
     * Clear list to avoid leak.
     */
    public void releaseListenerOnDestroy() {
        if (mStateChangeListenerList != null) {
            mStateChangeListenerList.clear();
        }

        if (mListeners != null) {
            mListeners.clear();
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for arrays that have not been created yet.
        return "LauncherStateManager{" +
                "mConfig=" + mConfig +
                ", mUiHandler=" + mUiHandler +
                ", mLauncher=" + mLauncher +
                ", mStateHandlers=" + Arrays.toString(mStateHandlers) +
                ", mState=" + mState +
                ", mLastStableState=" + mLastStableState +
                ", mCurrentStableState=" + mCurrentStableState +
                ", mRestState=" + mRestState +
                ", mStateChangeListenerList=" + mStateChangeListenerList +
                ", mStateElementAnimators=" + Arrays.toString(mStateElementAnimators) +
                ", mListeners=" + mListeners +
                '}';
    }
}
