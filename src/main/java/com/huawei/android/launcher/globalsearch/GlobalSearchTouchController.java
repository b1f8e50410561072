/*
 * Turns a downward vertical swipe on the launcher home screen into a launch of the external search
 * activity, fading and sliding the drag layer while the finger moves. canInterceptTouch decides
 * whether to claim a gesture, onControllerTouchEvent feeds events to the SwipeDetector, and the
 * detector drives onDragStart, onDrag and onDragEnd; getFollowUpAnimation builds the progress
 * animation that onDragEnd plays out. The search activity is started either from onDrag past a
 * distance threshold or from onDragEnd when the animation heads to its end, with
 * mIsHiSearchStarted keeping the two from both starting it. In follow mode, touch events are also
 * forwarded to the search side and the root view is blurred. resetContent restores the content; it
 * runs on animation end or cancel, from the remote animation runner, or from a delayed post on the
 * main handler.
 */
package com.huawei.android.launcher.globalsearch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.android.systemui.shared.system.ActivityOptionsCompat;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.QuickstepAppTransitionManagerImpl;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.quickstep.util.LauncherAnimationRunner;
import com.huawei.android.launcher.quickstep.util.PendingAnimation;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;
import com.huawei.android.launcher.quickstep.util.uioverrides.DraglayerVerticalTouchController;
import com.huawei.android.launcher.splitscreen.SplitScreenMgr;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.SerialExecutor;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Global search touch controller
 */
public class GlobalSearchTouchController extends DraglayerVerticalTouchController {
    /**
     * Pixel distance read from a dimension resource. calculateDistance returns it negated for
     * upward drags, and ContentAnimatorListenner slides views by 0.6 of it at full progress.
     */
    private int mFollowUpDistance;

    /**
     * Drag displacement past which onDrag starts the search before the finger lifts, used when
     * follow mode is off.
     */
    private float mUnReleaseToSearchDistance;

    /**
     * Subtracted from every displacement passed to super.onDrag, so the base animation progress
     * starts near zero once the detector has accepted the swipe.
     */
    private float mTouchThreadHold;

    /**
     * Margin added below the status bar height; touches above that sum are not intercepted.
     */
    private final int mDistanceToStatusBar;

    /**
     * Start threshold used by onDrag instead of mUnReleaseToSearchDistance when follow mode is on.
     */
    private float mFollowToSearchDis;

    /**
     * Views faded and moved by the follow-up animation and restored by resetContent; it is cleared
     * and refilled on each getFollowUpAnimation call.
     */
    private List<View> mViewList = new ArrayList<>(4);

    /**
     * Volatile because the pool thread writes it and canInterceptTouch reads it on the touch
     * thread; it stays false until the background check finishes, so early gestures are not
     * intercepted.
     */
    private volatile boolean mIsGlobalSearchInstalled;

    /**
     * Kept as one Runnable instance so removeCallbacks matches the same object passed to
     * postDelayed; a fresh method reference on each call would not match.
     */
    private final Runnable resetContentTask = this::resetContent;

    /**
     * Same reason as resetContentTask: one instance, so a post can later be found and removed.
     */
    private final Runnable checkResetContentTask = this::checkResetContent;

    /**
     * Cleared just before each startActivity and set by checkResetContent when the remote callback
     * arrives while a controller animation still exists. onCurrentAnimationEnd then resets content
     * at once instead of after a delay.
     */
    private boolean mIsRemoteCallbackCalled = false;

    // Hisearch 是否已经启动
    private boolean mIsHiSearchStarted = false;

    // Hisearch 搜索主页入口Touch Down的Y坐标
    private float mDownY = -1;

    // hisearch是否跟手
    private boolean mShouldFollow = false;

    /**
     * Lets the first ACTION_MOVE seen without a recorded down supply mDownY. It is only ever set
     * to false here, so this fallback applies once per controller instance.
     */
    private boolean mFirstDown= true;

    /**
     * Runs forwarded touch events one after another, so the search side receives them in arrival
     * order.
     */
    private SerialExecutor serialExecutor = new SerialExecutor();

    /**
     * Builds a vertical SwipeDetector with the paging touch slop and a PI / 3 angle, then loads
     * the distance thresholds from resources.
     */
    public GlobalSearchTouchController(Launcher base) {
        super(base);
        float touchSlop = ViewConfiguration.get(base).getScaledPagingTouchSlop();
        mDetector = new SwipeDetector(touchSlop, this, SwipeDetector.VERTICAL, Math.PI / 3);
        mFollowUpDistance = base.getResources().getDimensionPixelSize(R.dimen.pull_to_search_distance);
        // The install check runs asynchronously, so mIsGlobalSearchInstalled is false until it
        // completes.
        getApkInstallState(base);
        mUnReleaseToSearchDistance = base.getResources().getDimensionPixelSize(R.dimen.pull_unrelease_to_search_distance);
        // Threshold = slop * atan(PI / 3), about slop * 0.808; a slop of 16 px gives roughly 12.9
        // px.
        mTouchThreadHold = touchSlop * (float)Math.atan(Math.PI / 3);
        mDistanceToStatusBar = base.getResources().getDimensionPixelSize(R.dimen.global_search_safe_distance);
        mFollowToSearchDis = base.getResources().getDimensionPixelSize(R.dimen.pull_follow_to_search_distance);
    }

    /**
     * Queries the package manager on a pool thread and stores the result in the volatile field
     * read by canInterceptTouch.
     */
    private void getApkInstallState(final Launcher launcher) {
        ThreadPoolManager.executeRunnable(() -> {
            mIsGlobalSearchInstalled = PackageManagerHelper.isApkInstalled(launcher, "com.huawei.search");
            Logger.info("GlobalSearchTouchController ", "isGlobalSearchInstalled: " + mIsGlobalSearchInstalled);
        }, "GlobalSearchTouchController.getApkInstallState");
    }

    /**
     * True when the touch Y lies above status bar height plus mDistanceToStatusBar. For example,
     * with a bar of 80 and a margin of 40, touches with Y below 120 are rejected. It returns false
     * when the activity is not a Launcher or has no drag layer.
     */
    private boolean isNearAboutStatusBar(MotionEvent event) {
        if (!(mBaseActivity instanceof Launcher) || mBaseActivity.getDragLayer() == null) {
            return false;
        }
        int toSearchDistance = mDistanceToStatusBar + (int)LauncherLayoutManager.getInstance().getCurrentUsedConfig().getSystemViewLayout().getStatusBarHeight();
        return event.getY() < toSearchDistance;
    }

    /**
     * Follow mode needs both the device property and the search manager's support. It is
     * recomputed at every drag start, so it can differ between gestures.
     */
    private void updateShouldFollow() {
        mShouldFollow = RoPropConstant.DEVICE_SUPPORT_HISEARCH_FOLLOW_HAND
            && HiSearchTouchManager.getInstance().isHiSearchSupportFollow();
        Logger.info("GlobalSearchTouchController ", "updateShouldFollow: " + mShouldFollow);
    }

    /**
     * Starts the search at most once while mIsHiSearchStarted is false. With a threshold of 200, a
     * displacement of 150 does nothing and 210 starts the search and sets the flag. In follow mode
     * with no recorded down Y, the start is skipped, but the base drag still tracks the finger.
     */
    @Override
    public boolean onDrag(float displacement) {
        if (mShouldFollow && mDownY < 0) {
            Logger.warn("GlobalSearchTouchController ", "onDrag startSearch aborted. No down event.");
            return super.onDrag(displacement - mTouchThreadHold);
        }
        float startSearchDis = mShouldFollow ? mFollowToSearchDis : mUnReleaseToSearchDistance;
        if (displacement > startSearchDis && !mIsHiSearchStarted) {
            Logger.info("GlobalSearchTouchController ", "onDrag startSearch, displacement: " + displacement);
            mIsHiSearchStarted = true;
            startSearch();
        }
        return super.onDrag(displacement - mTouchThreadHold);
    }

    /**
     * Finishes any back-home animations before the base class sets up the drag, then decides
     * follow mode for this gesture.
     */
    @Override
    public void onDragStart(boolean start) {
        Logger.info("GlobalSearchTouchController ", "onDragStart isStart: " + start);
        if (LauncherAnimUtils.getBackHomeAnimatioStatus()) {
            endAllRunningAnim();
        }
        super.onDragStart(start);
        updateShouldFollow();
    }

    /**
     * Always ends the normal state animations. Spring animations are finished only when the spring
     * switch is on and the current event is an app or float-view back event.
     */
    private void endAllRunningAnim() {
        // end all normal state anim
        RecentsAnimUtils.endAllStateElementAnim();
        AnimationManager.interrupt(Integer.valueOf(262144));
        // end app or float view opening and closing anim
        HwSpringAnimationManager hwSpringAnimationManager = HwSpringAnimationManager.getInstance();
        if (!HwSpringAnimationManager.getSpringAnimationSwitch()
            || (!hwSpringAnimationManager.isAppBackEvent() && !hwSpringAnimationManager.isFloatViewBackEvent())) {
            return;
        }
        HwSpringAnimationManager.getInstance().finishAllAnimations();
        HwSpringAnimationManager.getInstance().finishAllAnimations(HwSpringAnimationManager.HwAnimatorType.VIEW);
    }

    /**
     * Clears the launcher's animating flag before the base class releases the controller.
     */
    @Override
    public void releaseTouchController(boolean forceEndAnimation) {
        if (mBaseActivity instanceof Launcher) {
            ((Launcher)mBaseActivity).setIsAnimating(false);
        }
        super.releaseTouchController(forceEndAnimation);
    }

    /**
     * Each check below that fails returns false, in this order: activity, app drawer, install
     * state, search switch, split screen, running animation, status-bar zone. In the normal state
     * with a back-home animation running, the gesture is claimed directly; every other case defers
     * to the base class.
     */
    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        if (mBaseActivity == null) {
            Logger.info("GlobalSearchTouchController ", "BaseActivity is null, do not intercept");
            return false;
        }

        if (mBaseActivity instanceof DrawerLauncher && ((DrawerLauncher) mBaseActivity).isAppsViewVisible()) {
            Logger.info("GlobalSearchTouchController ", "all apps is shown, not intercept touch event");
            return false;
        }

        if (!mIsGlobalSearchInstalled) {
            Logger.info("GlobalSearchTouchController ", "globalSearch has not installed, not intercept touch event");
            return false;
        }

        // Treated as closed only when the stored switch is false and the switch is visible; a
        // missing key counts as open.
        if (!LauncherApplication.getActiveInstance().getSettings().getBooleanValueFromSettingsSp(
                    "hisearch_open_state", true) && !Settings.isHiSearchSwitchInvisible(mBaseActivity)) {
            Logger.info("GlobalSearchTouchController ", "Hisearch is closed, not intercept touch event");
            return false;
        }

        // Left/right split screen is allowed; any other split-screen state rejects the gesture.
        if (SplitScreenMgr.getInstance().isInSplitScreenState() && !SplitScreenMgr.getInstance().isLeftRightSplitScreen()) {
            Logger.info("GlobalSearchTouchController ", "is In Splite screen state, not intercept touch event");
            return false;
        }

        // A live animation blocks a new gesture. If the enter animation flag is still set, the
        // animation is forced to its end first, so a later gesture can begin.
        if (mCurrentAnimation != null) {
            Logger.info("GlobalSearchTouchController ", "current animation not null, do not intercept");
            if (LauncherAnimUtils.isGlobalSearchEnterAnimDoing()) {
                Logger.err("GlobalSearchTouchController ", "force end current animation");
                onCurrentAnimationEnd(true, 4);
            }
            return false;
        }

        if (isNearAboutStatusBar(ev)) {
            Logger.info("GlobalSearchTouchController ", "near status bar, do not intercept");
            return false;
        }

        if (!RecentsAnimUtils.isNormalState() || !LauncherAnimUtils.getBackHomeAnimatioStatus()) {
            return super.canInterceptTouch(ev);
        }
        Logger.info("GlobalSearchTouchController ", "launcher state not in normal back home animation,  intercept touch event");
        return true;
    }

    @Override
    protected void reInitAnimationController(boolean goingUp) {
        super.reInitAnimationController(goingUp);
    }

    /**
     * Passes a fixed 1200 and the duration chosen by getFollowUpDuration to
     * SwipeDetector.calculateDuration.
     */
    @Override
    public long calculateAnimationDuration(float velocity, float progress) {
        return SwipeDetector.calculateDuration(velocity, progress, 1200.0f, getFollowUpDuration(
            RoPropConstant.FOLLOW_UP_ANIMATION_MIN_DURATION));
    }

    /**
     * Keeps a configured duration inside [400, 700]; anything else becomes the lite-device value
     * or 400. For example, 500 stays 500, and 300 becomes 400 on a non-lite device.
     */
    private long getFollowUpDuration(long duration) {
        long defaultDuration = 400;
        if (duration >= 400 && duration <= 700) {
            return duration;
        }
        return Settings.isLiteDevice() ? RoPropConstant.FOLLOW_UP_LITE_DURATION : defaultDuration;
    }

    /**
     * The isFollowUp and duration arguments are not used. The duration comes from
     * calculateMaxDuration, and the animator runs 0 to 1 and drives one ContentAnimatorListenner
     * per non-null view in mViewList.
     */
    @Override
    protected PendingAnimation getFollowUpAnimation(boolean isFollowUp, long duration) {
        mViewList.clear();
        ValueAnimator valueAnimator = LauncherAnimUtils.ofFloat(new float[] { 0.0f, 1.0f });
        valueAnimator.setDuration(calculateMaxDuration());
        mViewList.add(((Launcher)mBaseActivity).getDragLayer());
        // In follow mode the whole root view is blurred before the content starts to fade.
        if (mShouldFollow) {
            blur(mBaseActivity.getRootView());
        }

        if (mBaseActivity instanceof DrawerLauncher) {
            mViewList.add(((DrawerLauncher)mBaseActivity).getUserGuideFlipper());
        }
        for (View view : mViewList) {
            if (view == null) {
                continue;
            }
            valueAnimator.addUpdateListener(new ContentAnimatorListenner(view));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(valueAnimator);
        // Brackets the animation with the enter-animation flag that canInterceptTouch checks. A
        // cancel also restores the content, because the views may be left part-faded.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                AnimationFrameUtils.setJankSceneStart(70);
                LauncherAnimUtils.setGlobalSearchEnterAnimDoing(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationFrameUtils.setJankSceneEnd(70);
                LauncherAnimUtils.setGlobalSearchEnterAnimDoing(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info("GlobalSearchTouchController ", "Follow-up animation onAnimationCancel");
                resetContent();
                AnimationFrameUtils.setJankSceneEnd(70);
                LauncherAnimUtils.setGlobalSearchEnterAnimDoing(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return new PendingAnimation(animatorSet);
    }

    /**
     * Only velocities of at least 1.5 can count as a fling, and a fling blocked by
     * mFlingBlockCheck never does. A fling aims for target state 4 and goes to the end when its
     * direction matches the animation's direction. A non-fling aims for state 3 and goes to the
     * end only past half progress, so 0.6 finishes and 0.4 returns.
     */
    @Override
    public void onDragEnd(float velocity) {
        boolean fling = mDetector.isFling(velocity);
        boolean isGoingUp = velocity < 0.0f;
        boolean flingFromContentState = fling && mFlingBlockCheck.isBlocked();
        if (flingFromContentState || Float.compare(velocity, 1.5f) < 0) {
            fling = false;
        }
        int targetState = 3;
        float progress = mCurrentAnimation.getProgressFraction();
        boolean goingToEnd;
        if (fling) {
            goingToEnd = isGoingUp == mIsCurrentAnimationGoingUp;
            targetState = 4;
        } else {
            goingToEnd = progress > 0.5f;
        }

        Logger.info("GlobalSearchTouchController ", String.format(Locale.ENGLISH, "onDragEnd isFling:%b,isGoingToEnd:%b,progress:%f,velocity:%f",
                fling, goingToEnd, progress, velocity));
        // Remaining fraction used for the duration. For example, progress 0.7 heading to the end
        // leaves 0.3.
        float f = goingToEnd ? 1.0f - progress : progress;

        long duration = calculateAnimationDuration(velocity, f);
        // A blocked fling that returns is slowed by blockedFlingDurationFactor.
        if (flingFromContentState && !goingToEnd) {
            duration *= (long) LauncherAnimUtils.blockedFlingDurationFactor(velocity);
        }

        // In follow mode, an upward release with no progress has nothing to animate, so it
        // finishes at once.
        if (mShouldFollow && progress <= 0 && isGoingUp) {
            Logger.warn("GlobalSearchTouchController ", "onDragEnd no need to play end anim. animationDuration set to 0");
            duration = 0;
        }
        // Starts the player one frame ahead: progress + frameMs * velocity / |mEndDisplacement|,
        // clamped to 0..1. For example, progress 0.5, a 16 ms frame, velocity 2 and displacement
        // 400 give 0.58.
        float singleFrameMs = DefaultDisplay.getSingleFrameMs(mBaseActivity);
        float nextFrameProgress = progress + singleFrameMs * velocity / Math.abs(mEndDisplacement);
        nextFrameProgress = AnimationUtil.boundToRange(nextFrameProgress, 0.0f, 1.0f);
        // The decided values are copied to effectively final locals so the end action lambda can
        // capture them.
        boolean finalGoingToEnd = goingToEnd;
        int finalTargetState = targetState;
        mCurrentAnimation.setEndAction(() -> onCurrentAnimationEnd(finalGoingToEnd, finalTargetState));

        // Paired with notifyAnimationEnd in onCurrentAnimationEnd, using the same hashCode as the
        // key.
        ApsServiceHelper.notifyAnimationBegin("H_HDS",
            mCurrentAnimation.hashCode());
        float finalAnimateValue = calculateFinalAnimateValue(finalGoingToEnd, isGoingUp);
        Logger.info("GlobalSearchTouchController ", String.format(Locale.ENGLISH,
                "onDragEnd final animate value:%f animationDuration:%d velocity:%f nextFrameProgress:%f",
                finalAnimateValue, duration, velocity, nextFrameProgress));
        ValueAnimator animationPlayer = mCurrentAnimation.getAnimationPlayer();
        animationPlayer.setFloatValues(new float[] { nextFrameProgress, finalAnimateValue });
        animationPlayer.setDuration(duration);
        animationPlayer.setInterpolator(Curves.STANDARD);
        addListenerForEndAnim(animationPlayer);
        // Registered with AnimationManager under the CANCEL interrupt type, so an interrupt
        // reaches the cancel listener added above.
        AnimationManager.registerAnim(animationPlayer, 65540, AnimationManager.InterruptType.CANCEL);
        animationPlayer.start();

        // Runs after the player starts, so the search launch does not hold up the release
        // animation.
        startSearchIfNeeded(goingToEnd);
    }

    /**
     * Handles the search start for non-follow mode only. It starts the search when the animation
     * goes to its end and onDrag has not already started it, then clears mIsHiSearchStarted for
     * the next gesture.
     */
    private void startSearchIfNeeded(boolean isGoingToEnd) {
        // 跟手场景下自行管理启动, 无需在非跟手下的这里启动
        if (mShouldFollow) {
            Logger.warn("GlobalSearchTouchController ", "startSearchIfNeeded abort starting search.");
            return;
        }
        if (isGoingToEnd && !mIsHiSearchStarted) {
            Logger.info("GlobalSearchTouchController ", "startSearchIfNeeded start search");
            startSearch();

            if (!(mBaseActivity instanceof Launcher)) {
                return;
            }
            ((Launcher)mBaseActivity).initHanziToPinyinIfNeeded();
        }
        mIsHiSearchStarted = false;
    }

    /**
     * The absolute end displacement in pixels is reused as milliseconds, so a 300 px drag gives a
     * 300 ms animation.
     */
    @Override
    protected long calculateMaxDuration() {
        return (long) Math.abs(mEndDisplacement);
    }

    /**
     * Adds two listeners. The adapter receives a callback that clears the launcher's animating
     * flag, together with the follow-up duration. The second listener sets the flag on start and
     * clears it on end. On cancel it also restores the content and forces the end path with target
     * state 4.
     */
    private void addListenerForEndAnim(ValueAnimator valueAnimator) {
        if (valueAnimator != null && mBaseActivity != null) {
            LauncherAnimatorListenerAdapter.AnimationCompleteCallBack animCallback = () -> {
                if (!(mBaseActivity instanceof Launcher)) {
                    return;
                }
                ((Launcher)mBaseActivity).setIsAnimating(false);
                Logger.info("GlobalSearchTouchController ", "callback excute, set launcher animating false");
            };
            valueAnimator.addListener(
                new LauncherAnimatorListenerAdapter(animCallback,
                        getFollowUpDuration(RoPropConstant.FOLLOW_UP_ANIMATION_MIN_DURATION)));
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (!(mBaseActivity instanceof Launcher)) {
                        return;
                    }
                    ((Launcher) mBaseActivity).setIsAnimating(true);
                    Logger.info("GlobalSearchTouchController ", "onAnimationStart set launcher animating true");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!(mBaseActivity instanceof Launcher)) {
                        return;
                    }
                    ((Launcher) mBaseActivity).setIsAnimating(false);
                    Logger.info("GlobalSearchTouchController ", "onAnimationEnd set launcher animating false");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (!(mBaseActivity instanceof Launcher)) {
                        return;
                    }
                    Logger.info("GlobalSearchTouchController ", "onAnimationCancel set launcher animating false");
                    ((Launcher) mBaseActivity).setIsAnimating(false);
                    resetContent();
                    onCurrentAnimationEnd(true, 4);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * If the launcher has not been resumed yet, the launch waits for its resume callback;
     * otherwise it happens now.
     */
    private void startSearch() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!launcher.hasBeenResumed()) {
            Logger.info("GlobalSearchTouchController ",  " launcher has not been resumed");
            launcher.addOnResumeCallback(this::startSearchWhenLauncherResume);
        } else {
            startSearchWhenLauncherResume();
        }
    }

    /**
     * Follow mode opens HomeActivity, otherwise MainActivity, in a new task with downY as an extra
     * (-1 when no down was recorded). startActivity runs on the offload executor, and
     * mIsRemoteCallbackCalled is cleared there just before the call. Outside follow mode, a
     * delayed reset is posted as a fallback.
     */
    private void startSearchWhenLauncherResume() {
        if (mBaseActivity == null) {
            return;
        }
        Logger.info("GlobalSearchTouchController ", "start search activity");
        try {
            Intent searchIntent = new Intent();
            // NEW_TASK flag
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            searchIntent.setComponent(new ComponentName("com.huawei.search",
                    mShouldFollow ? "com.huawei.search.HomeActivity" : "com.huawei.search.MainActivity"));
            final float downY = mDownY;
            searchIntent.putExtra("downY", downY);
            Logger.info("GlobalSearchTouchController ", "start search activity, downY: " + downY);
            Executors.OFFLOAD_EXECUTOR.execute(
                new TaskWrapper(
                    () -> {
                        if (mBaseActivity == null) {
                            Logger.err("GlobalSearchTouchController ", "startSearch failed, mBaseActivity is null");
                            return;
                        }
                        Logger.info("GlobalSearchTouchController ", "start search activity in offload thread");
                        mIsRemoteCallbackCalled = false;
                        mBaseActivity.startActivity(searchIntent, getActivityOptions());
                        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
                            HwSpringAnimationUtils
                                .getInstance()
                                .setLaunchAppName("com.huawei.search");
                        }
                    },
                    "GlobalSearchTouchController.startSearch")
            );
            if (!mShouldFollow) {
                Executors.MAIN_EXECUTOR.getHandler().postDelayed(resetContentTask, RoPropConstant.LAUNCHER_CONTENT_RESET_DELAY_TIME);
            }
        } catch (ActivityNotFoundException error) {
            Logger.info("GlobalSearchTouchController ", "search activity not found exception");
        } catch (SecurityException error) {
            Logger.info("GlobalSearchTouchController ", "catch exception for security issue");
        }
    }

    /**
     * The launch transition goes to GlobalSearchAnimationRunner, which schedules a content check
     * and sets no window animation.
     */
    private Bundle getActivityOptions() {
        GlobalSearchAnimationRunner animationRunner =
            new GlobalSearchAnimationRunner(Executors.MAIN_EXECUTOR.getHandler(), true, this);
        RemoteAnimationAdapterCompat remoteAnimationAdapter = new RemoteAnimationAdapterCompat(animationRunner,
            QuickstepAppTransitionManagerImpl.RECENTS_LAUNCH_DURATION, 120L);
        return ActivityOptionsCompat.makeRemoteAnimation(remoteAnimationAdapter).toBundle();
    }

    /**
     * Does nothing unless the blur feature is enabled. The flag and blur style are applied through
     * LayoutParamsEx to the window's attributes, and setAttributes writes them back before blur is
     * turned on for the view.
     */
    private void blur(View view) {
        if (!WindowManagerEx.getBlurFeatureEnabled()) {
            Logger.err("GlobalSearchTouchController ", "getBlurFeatureEnabled false");
            return;
        }

        WindowManager.LayoutParams winParams = mBaseActivity.getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx winParamsEx = new WindowManagerEx.LayoutParamsEx(winParams);
        winParamsEx.addHwFlags(67108864);

        WindowManagerEx.setBlurMode(view, 1);
        winParamsEx.setBlurStyle(100);
        mBaseActivity.getWindow().setAttributes(winParams);
        ViewEx.setBlurEnabled(view, true);
    }

    /**
     * Called after the remote reveal delay. If a controller animation still exists, it only sets
     * the flag so onCurrentAnimationEnd resets at once; otherwise it drops the pending delayed
     * reset and resets now.
     */
    private void checkResetContent() {
        if (mCurrentAnimation != null) {
            mIsRemoteCallbackCalled = true;
            Logger.info("GlobalSearchTouchController ", "checkResetContent isAnimating: true, wait");
        } else {
            // 注销重置状态的Handler
            Logger.info("GlobalSearchTouchController ", "checkResetContent isAnimating: false, resetContent");
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(resetContentTask);
            resetContent();
        }
    }

    /**
     * Removes any pending post first, so a reset that runs early is not repeated later. It sets
     * each view back to alpha 1 and translation 0, and clears blur in follow mode. The list is
     * empty before the first follow-up animation is built, and then nothing happens.
     */
    private void resetContent() {
        Logger.info("GlobalSearchTouchController ", "resetContent");
        Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(resetContentTask);
        if (CollectionUtil.isListEmpty(mViewList)) {
            Logger.info("GlobalSearchTouchController ", "resetContent mViewList is empty");
            return;
        }
        for (View view : mViewList) {
            if (view == null) {
                Logger.warn("GlobalSearchTouchController ", "resetContent view is null");
                continue;
            }
            view.setAlpha(1.0f);
            view.setTranslationY(0.0f);
            if (mShouldFollow) {
                WindowManagerEx.setBlurProgress(view, 0.0f);
            }
        }
    }

    /**
     * If the remote callback has not arrived, the reset is delayed by
     * LAUNCHER_CONTENT_RESET_DELAY_TIME - 400, after removing any earlier post so only one stays
     * pending. Otherwise the content is reset at once. mCurrentAnimation is read for the end
     * notification before super runs.
     */
    @Override
    protected void onCurrentAnimationEnd(boolean goingToEnd, int endState) {
        Logger.info("GlobalSearchTouchController ", "current animation end, mIsRemoteCallbackCalled: " + mIsRemoteCallbackCalled);

        if (!mIsRemoteCallbackCalled) {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(resetContentTask);
            Executors.MAIN_EXECUTOR.getHandler().postDelayed(
                resetContentTask, RoPropConstant.LAUNCHER_CONTENT_RESET_DELAY_TIME - 400);
        } else {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(resetContentTask);
            resetContent();
        }

        if (mCurrentAnimation != null) {
            ApsServiceHelper.notifyAnimationEnd("H_HDS",
                mCurrentAnimation.hashCode());
        }
        RtFloatViewUtils.getInstance().clearOriginView();
        super.onCurrentAnimationEnd(goingToEnd, endState);
    }

    /**
     * Shifts each event by the drag layer's current translationY before the detector sees it. In
     * follow mode, every event is recorded as the last event. After the search has started, a copy
     * of each event is forwarded, because the executor uses it after this method returns. A down
     * stores mDownY and clears the started flag; an up or cancel sets mDownY back to -1.
     */
    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        if (mBaseActivity == null) {
            return false;
        }
        View dragLayer = mBaseActivity.getDragLayer();
        float dragLayerY = dragLayer != null ? dragLayer.getTranslationY() : 0.0f;
        ev.offsetLocation(0, dragLayerY);
        if (mShouldFollow) {
            HiSearchTouchManager.getInstance().setLastEv(new TouchServiceEvent(ev.getX(), ev.getY(), ev.getActionMasked()));
            if (mIsHiSearchStarted) {
                final MotionEvent finalEvent = MotionEvent.obtain(ev);
                serialExecutor.execute(() -> {
                    HiSearchTouchManager.getInstance().transferTouchEvent(finalEvent);
                });
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mDownY = ev.getY();
                mIsHiSearchStarted = false;
                Logger.info("GlobalSearchTouchController ", "onControllerTouchEvent receive down: " + mDownY);
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE && mDownY == -1 && mFirstDown) {
                mDownY = ev.getY();
                mFirstDown = false;
                Logger.info("GlobalSearchTouchController ", "onControllerTouchEvent first receive move, set downY: " + mDownY);
            }
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                Logger.info("GlobalSearchTouchController ", "reset mDownY to -1");
                mDownY = -1;
            }
        }
        return mDetector.onTouchEvent(ev);
    }

    /**
     * Negative for upward drags, so the end displacement carries the direction.
     */
    @Override
    protected float calculateDistance(boolean isGoingUp) {
        return isGoingUp ? -mFollowUpDistance : mFollowUpDistance;
    }

    /**
     * Returns the same direction constant for every event.
     */
    @Override
    protected int figureOutDirection(MotionEvent ev) {
        return 2;
    }

    /**
     * Maps play time over duration to k, using 0 when the duration is 0 to avoid dividing by zero.
     * Alpha is 1 - k and translation is 0.6 * mFollowUpDistance * k; for example, a distance of
     * 300 and k 0.5 give alpha 0.5 and a translation of 90. In follow mode, blur ramps only after
     * the search has started and k exceeds 0.8, so k 0.9 gives blur 0.5.
     */
    private class ContentAnimatorListenner implements ValueAnimator.AnimatorUpdateListener {
        private final View mView;

        ContentAnimatorListenner(View view) {
            mView = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float k;
            float currentValue;
            long currentTime = animation.getCurrentPlayTime();
            long duration = animation.getDuration();
            if (duration == 0) {
                k = 0.0f;
            } else {
                k = (float)currentTime / (float)duration;
            }
            currentValue = Curves.LINEAR.getInterpolation(k);
            float fade = Curves.LINEAR.getInterpolation(k);
            mView.setAlpha(1.0f - currentValue);
            mView.setTranslationY(mFollowUpDistance * fade * 0.6f);
            Logger.info("GlobalSearchTouchController ", "onAnimationUpdate alpha: " + (1.0f - currentValue) + " y: " + mFollowUpDistance * fade * 0.6f);
            if (!mShouldFollow) {
                return;
            }
            if (currentValue > 0.8f && mIsHiSearchStarted) {
                WindowManagerEx.setBlurProgress(mView, (currentValue - 0.8f) / 0.19999999f);
            } else {
                WindowManagerEx.setBlurProgress(mView, 0.0f);
            }
        }
    }

    /**
     * Holds the controller through a WeakReference, so a pending remote callback does not keep it
     * alive; a null reference makes both callbacks return early.
     */
    private static class GlobalSearchAnimationRunner extends LauncherAnimationRunner {
        private WeakReference<GlobalSearchTouchController> mWeakController;

        GlobalSearchAnimationRunner(Handler periodicPoster, boolean startAtTop, GlobalSearchTouchController controller) {
            super(periodicPoster, startAtTop);
            mWeakController = new WeakReference<>(controller);
        }

        /**
         * Posts checkResetContent after the search manager's reveal delay, logs whether a reset is
         * pending and whether the player is running, and sets a null animation.
         */
        @Override
        public void onCreateAnimation(RemoteAnimationTargetCompat[] targets, AnimationResult animationResult) {
            GlobalSearchTouchController controller = mWeakController.get();
            if (controller == null) {
                return;
            }
            Executors.MAIN_EXECUTOR.getHandler().postDelayed(
                controller.checkResetContentTask, HiSearchTouchManager.getInstance().getRevealDelayTime());
            boolean hasTask = Executors.MAIN_EXECUTOR.getHandler().hasCallbacks(controller.resetContentTask);
            boolean animating = controller.mCurrentAnimation != null && controller.mCurrentAnimation.getAnimationPlayer().isRunning();
            Logger.info("GlobalSearchTouchController ", String.format(Locale.ENGLISH, "onCreateAnimation: taskExist=%b, animating=%b",
                hasTask, animating));
            animationResult.setAnimation(null);
        }

        /**
         * Restores the content on the UI thread, because the cancelled transition will not trigger
         * the normal reset path.
         */
        @Override
        public void onAnimationCancelled() {
            Logger.info("GlobalSearchTouchController ", "GlobalSearch animation cancelled");
            GlobalSearchTouchController controller = mWeakController.get();
            if (controller == null) {
                return;
            }
            Executors.runOnUiThread(() -> controller.resetContent());
        }
    }
}
