/*
 * Runs the spring animations for an app launch, for a return to home and for the recents screen,
 * keeping one animation event for the window surface, one for the home background view and one for
 * the float views. Callers set the event and then call the start method for that target. The start
 * method starts, reverses or retargets the matching HwSpringAnimation, and attaches end listeners
 * that clear float views and icons, end the placeholder animators and run saved runnables. Other
 * code reads the shared state: the event fields, mIsReverse, the force-end flags and the saved
 * runnables. Static switches read from system properties decide whether recents interruption and
 * fast launch are allowed.
 */
package com.huawei.android.launcher.animutils;

import static com.huawei.android.launcher.animutils.HwSpringAnimationManager.AnimationEvent.ANIM_END;
import static com.huawei.android.launcher.animutils.HwSpringAnimationManager.AnimationEvent.APP_BACK_EVENT;
import static com.huawei.android.launcher.animutils.HwSpringAnimationManager.AnimationEvent.APP_QUICK_START_EVENT;
import static com.huawei.android.launcher.animutils.HwSpringAnimationManager.AnimationEvent.APP_START_EVENT;
import static com.huawei.android.launcher.animutils.HwSpringAnimationManager.AnimationEvent.APP_SWIPE_EVENT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ReturnHomeParallelManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayChangeFollower;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.util.uioverrides.UiFactory;
import com.huawei.android.launcher.singleton.LauncherInstancePool;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.ToastUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.os.SystemPropertiesEx;

import huawei.android.hwanimation.ExtremeAnimationEx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * A single instance is kept in LauncherInstancePool and registered for rotation callbacks, so
 * surface crop targets follow the display when it rotates.
 */
public class HwSpringAnimationManager implements LauncherInstancePool.Instance, DisplayChangeFollower {
    // hw_mc.spring_interrupt_animation.enable为true时，支持弹性动画接续
    private static final boolean IS_SWITCH_OPEN = SystemPropertiesEx.getBoolean("hw_mc.spring_interrupt_animation.enable",
            false);

    // hw_mc.spring_fast_launch.enable为true时，支持快速打开
    private static final boolean IS_FAST_LAUNCH_SWITCH_OPEN = SystemPropertiesEx.getBoolean(
            "hw_mc.spring_fast_launch.enable",
            false);

    /**
     * Unlike the two flags above, this one defaults to true. All four are static final and are
     * read once at class initialization, so a later property change has no effect in a running
     * process.
     */
    private static final boolean IS_HOME_OVERVIEW_ANIM_SWITCH_OPEN = SystemPropertiesEx.getBoolean(
            "hw_mc.home_overview_animation.enable",
            true);

    // hw_mc.spring_recent_interrupt_animation.enable为true时，支持最近任务弹性动画接续
    private static final boolean IS_RECENT_ANIM_SWITCH_ON = SystemPropertiesEx.getBoolean(
            "hw_mc.spring_recent_interrupt_animation.enable",
            true);

    /**
     * 弹性动画 Event
     */
    public enum AnimationEvent {
        APP_START_EVENT, // 图标起图动画
        APP_SWIPE_EVENT, // 主界面-》多任务视图动画
        APP_BACK_EVENT, // 应用回到主界面动画
        APP_QUICK_START_EVENT, // 快速从多任务切回应用动画
        APP_QUICK_BACK_EVENT, // 快速回主界面
        APP_RECENT_START, // 多任务视图点击卡片起应用
        ANIM_END,
    }

    /**
     * 需要执行的动画 类型
     */
    public enum HwAnimatorType {

        /** Target surface动画 */
        SURFACE,

        /** 桌面背景view动画 */
        VIEW,

        /** 脱落卡片背景view属性动画 */
        FLOAT_VIEW_BG,

        /** 脱落卡片前景view属性动画 */
        FLOAT_VIEW_FG,

        /** 脱落卡片启动窗口view属性动画 */
        FLOAT_VIEW_STARTING_WINDOW,
    }

    private static final String TAG = "HwSpringAnimationManager";

    /**
     * Holds -1 until the first getInstance call, then the pool id returned by pushInstance, so
     * later calls find the same object.
     */
    private static int sInstanceId = -1;

    /**
     * Attached to the surface animation by startSurfaceStartAnim. When the animation ends, it
     * clears the from-bottom flag after a quick start and ends the start placeholder animator. It
     * also drops the start message, re-shows the icon after a reversal, detaches itself, runs the
     * staged launch cleanup and then calls resetFocusToApp.
     */
    private final AnimatorListenerAdapter mSurfaceAnimationAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            TraceController.traceBegin("HwSpringAnimation mSurfaceAnimationAdapter end");
            Logger.info(TAG, "SurfaceAnimation end");
            if (mEvent == APP_QUICK_START_EVENT) {
                LauncherAnimUtils.setIsFromBottomSuccess(false);
            }
            // The placeholder from createStartHwSpringAnimator is ended here so that its own end
            // listeners fire together with the real spring animation's end.
            if (mStartEmptyAnimator != null && mStartEmptyAnimator.isRunning()) {
                mStartEmptyAnimator.end();
            }
            TraceController.traceEnd();
            super.onAnimationEnd(animation);
            HwSpringAnimationUtils.getInstance().doRemoveStartMessage();
            // 逆向动画结束时强制显示一次图标
            if (mIsReverse) {
                RtFloatViewUtils.getInstance().showOrHideIcon(true, "mSurfaceAnimationAdapter");
            }
            HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.SURFACE);
            // The listener detaches only when a target exists. With no target it stays attached,
            // and the contains check in startSurfaceStartAnim stops a second copy being added.
            if (springAnimation.getAnimTarget() != null) {
                if (RtFloatViewUtils.getInstance().getViewType() == RtFloatViewUtils.ViewType.ICON
                        && springAnimation instanceof HwEaSurfaceSpringAnimation) {
                    RtFloatViewManager.getInstance().setIsNeedFloatView(false);
                }
                springAnimation.removeListener(this);
            }

            // While the gesture back-home animation runs, the staged runnable is kept rather than
            // run. It stays saved until a later clearLaunchAnimationState call, for example from
            // finishAllAnimations(SURFACE).
            boolean isRunning = AnimationManager.isAnimationRunning("gesture_back_home_anim");
            Logger.info(TAG, "AnimatorListenerAdapter onAnimationEnd isRunning:" + isRunning);
            if (!isRunning) {
                clearLaunchAnimationState();
            }

            resetFocusToApp();
        }
    };

    /**
     * Attached by startSurfaceBackAnimation. It calls resetFocusToApp while mEvent still holds the
     * old event, and only then ends the back placeholder animator, sets mEvent to ANIM_END and
     * removes the back message.
     */
    private final AnimatorListenerAdapter mBackSurfaceAnimationAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // For APP_BACK_EVENT the icon is not shown here; the float view and the origin view
            // are cleared further down instead. Any other event, such as a quick back, re-shows
            // the icon.
            if (mEvent != APP_BACK_EVENT) {
                RtFloatViewUtils.getInstance().showOrHideIcon(true, "mBackSurfaceAnimationAdapter");
            }
            resetFocusToApp();
            TraceController.traceBegin("HwSpringAnimation mBackEmptyAnimator end");

            Logger.info(TAG, String.format(Locale.ENGLISH, "mBackEmptyAnimator end mEvent=%s", mEvent));

            if (mBackEmptyAnimator != null && mBackEmptyAnimator.isRunning()) {
                Logger.info(TAG, "BackAnimation end and notify emptyAnimator");
                mBackEmptyAnimator.end();
            }
            // 图标动画完成后置未无图标模式
            if (mEvent == APP_BACK_EVENT) {
                UnifiedBlurUtils.startBackgroundBlurAnimation(false, "AnimationEvent.APP_BACK_EVENT");
                RtFloatViewManager.getInstance().clearFloatViewDirect();
                RtFloatViewUtils.getInstance().clearOriginView();
            }
            // The reset comes after the APP_BACK_EVENT checks above. From here on, isAppBackEvent
            // returns false and isScrollToHiBoard no longer treats the state as a back event.
            mEvent = ANIM_END;
            HwSpringAnimationUtils.getInstance().doRemoveBackMessage();
            TraceController.traceEnd();
        }
    };

    /**
     * Attached to the FLOAT_VIEW_BG animation by processFloatViewStartAnimation. When that
     * animation ends it sets mFloatViewEvent to ANIM_END. If the float view was starting an app
     * while the surface animation is idle and has no target, it schedules a not-responding toast.
     */
    private final AnimatorListenerAdapter mIconAnimationAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            Logger.info(TAG, "mIconAnimationAdapter end");
            // The event is captured before the reset so that the start-event check below still
            // sees the animation that just ended.
            AnimationEvent lastFloatViewEvent = mFloatViewEvent;
            mFloatViewEvent = ANIM_END;
            HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.SURFACE);
            if (!springAnimation.isRunning() && lastFloatViewEvent == APP_START_EVENT) {
                if (springAnimation.getAnimTarget() == null) {
                    mNoResponseToast = ToastUtil.makeToast(LauncherApplication.getActiveInstance(),
                            R.string.app_not_responding, Toast.LENGTH_SHORT);
                    // The toast is shown 3000 ms later. The lambda reads mNoResponseToast again
                    // when it runs, so a clearToast call inside that window nulls the field and
                    // the toast never shows.
                    Executors.MAIN_EXECUTOR.getHandler().postDelayed(
                            () -> {
                                if (mNoResponseToast != null) {
                                    Logger.info(TAG, "show app not responding toast.");
                                    mNoResponseToast.show();
                                }
                            }, 3000);
                }
            }

            // The listener detaches from the FLOAT_VIEW_BG animation only when the surface has a
            // target. Otherwise it stays attached, and processFloatViewStartAnimation checks for
            // it before adding it again.
            if (springAnimation.getAnimTarget() != null) {
                HwSpringAnimation viewSpringAnimation = getSpringAnimation(HwAnimatorType.FLOAT_VIEW_BG);
                viewSpringAnimation.removeListener(this);
            }
        }
    };

    /**
     * Used for the APP_START_EVENT and APP_QUICK_START_EVENT background animations. It clears the
     * VIEW animation's maps, then puts the drag layer's pivot, scale and alpha back to their
     * defaults.
     */
    private final AnimatorListenerAdapter mViewStartAnimationAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            TraceController.traceBegin("StartAnimationAdapter end");
            Logger.info(TAG, "mView StartAnimationAdapter end");
            getSpringAnimation(HwAnimatorType.VIEW).clearMaps();
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                Logger.err(TAG, "mViewStartAnimationAdapter failed to get launcher");
                // Every early return closes the trace section so that traceBegin and traceEnd stay
                // paired.
                TraceController.traceEnd();
                return;
            }

            resetBackgroundView(launcher);
            TraceController.traceEnd();
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }
    };

    /**
     * Used for the APP_BACK_EVENT background animation. It resets the drag layer and the notch
     * view and restores launcher visibility.
     */
    private final AnimatorListenerAdapter mViewBackAnimationAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            TraceController.traceBegin("HwSpringAnimation mViewBackAnimationAdapter end");
            Logger.info(TAG, "mView BackAnimationAdapter end");
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                Logger.info(TAG, "mViewBackAnimationAdapter failed to get launcher");
                TraceController.traceEnd();
                return;
            }

            resetBackgroundView(launcher);
            resetNotchView(launcher);

            // 恢复桌面布局可见性
            LauncherVisibleUtils.restoreVisibleForLauncher();
            TraceController.traceEnd();
            // Cleared last. isBackAniRunning reports true from the start of an APP_BACK_EVENT
            // background animation until this point.
            mIsBackAniRunning = false;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            Logger.info(TAG, "mViewBackAnimationAdapter start");
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            Logger.info(TAG, "mViewBackAnimationAdapter cancel");
            super.onAnimationCancel(animation);
        }
    };

    /**
     * Drives startSurfaceAnimation. mViewEvent drives startBackgroundAnimation and mFloatViewEvent
     * drives startFloatViewAnimation, and callers must set each one before calling its start
     * method.
     */
    private AnimationEvent mEvent = ANIM_END;

    private AnimationEvent mViewEvent = ANIM_END;

    private AnimationEvent mFloatViewEvent = ANIM_END;

    /**
     * Placeholder animators, replaced by the two create methods. They are ended by the surface end
     * listeners or by stopEmptyAnimator.
     */
    private ValueAnimator mStartEmptyAnimator;

    private ValueAnimator mBackEmptyAnimator;

    /**
     * Cleared together with mStartRecentRunnable by resetRecentRunnableState.
     */
    private boolean mIsAlreadyRemote;

    private boolean mIsInterceptRepeatedCall;

    private float mCurrentViewTrans;

    /**
     * Set to the current orientation when a start animation begins. The back paths compare it
     * against the orientation at that moment to decide whether to recompute targets.
     */
    private int mOrientation = -1;

    /**
     * Holds the x (width) of the launcher's cached screen size, recorded at start time and
     * compared again on the way back.
     */
    private int mStartScreenSize;

    /**
     * Run by resetFocusToApp when a reversed start animation ends.
     */
    private Runnable mBackHomeAnimRunner;

    private Runnable mStartRecentRunnable;

    private Animator mEnterRecentAnimator;

    private AnimatorSet mBackHomeAnimation;

    private Animator mSideTaskAnimator;

    private boolean mIsBackAniRunning = false;

    /**
     * Set to true by removeBackListener and by the quick-start paths. Set to false by the
     * recent-start path and at the end of every resetFocusToApp call.
     */
    private boolean mIsReverse;

    private boolean mIsRecentSpeedUp = false;

    private boolean mIsRecentFinish = false;

    /**
     * finishAllAnimations sets these flags so the running checks report false even if the
     * underlying animation still says it is running. The next matching start call clears them.
     */
    private boolean mForceEndViewAnimation = false;

    private boolean mForceEndSurfaceAnimation = false;

    private Toast mNoResponseToast;

    private Runnable mEndAllAnimationRunnable;

    private float mBackDelayTime = 2000.0f;

    private float mStartDelayTime = 1500.0f;

    /**
     * Created lazily in getSpringAnimation, one object per non-surface type; VIEW maps to
     * mBackGroundSpringAnimation.
     */
    private HwSpringAnimation mBackGroundSpringAnimation = null;

    private HwSpringAnimation mFloatViewBgAnimation = null;

    private HwSpringAnimation mFloatViewFgAnimation = null;

    private HwSpringAnimation mFloatViewStartingWindowAnimation = null;

    private boolean mIsStartFromTempCard = false;

    // 判断是否启动自快速打开动画
    private boolean mIsStartWithFastLaunch = false;

    /**
     * Filled with double-brace initialization, an anonymous ArrayList subclass. isInTrustList
     * matches entries exactly and is case-sensitive.
     */
    private List<String> mSkipAnimationTrustList = new ArrayList<String>() {
        {
            add("com.iodkols.onekeylockscreen");
            add("com.huawei.hwonekeylock");
        }
    };

    /**
     * Replaced by initSpeedUpFractionFunction, which sets it to null when given a null animator.
     */
    private Function<Float, Float> mSpeedUpFractionFunction;

    /**
     * Saved by saveLaunchAnimationRunnable; clearLaunchAnimationState runs it once and then drops
     * it.
     */
    private Runnable mStagingRunnable;

    private boolean mIsIconOpenAnim;

    public AnimationEvent getAnimationEvent() {
        return mEvent;
    }

    public float getBackDelayTime() {
        return mBackDelayTime;
    }

    public float getCurrentViewTrans() {
        return mCurrentViewTrans;
    }

    public Animator getEnterRecentAnimator() {
        return mEnterRecentAnimator;
    }

    public AnimationEvent getIconAnimationEvent() {
        return mFloatViewEvent;
    }

    public Animator getSideTaskViewAnim() {
        return mSideTaskAnimator;
    }

    public Function<Float, Float> getSpeedUpFractionFunction() {
        return mSpeedUpFractionFunction;
    }

    public float getStartDelayTime() {
        return mStartDelayTime;
    }

    public ValueAnimator getStartEmptyAnimator() {
        return mStartEmptyAnimator;
    }

    public Runnable getStartRecentRunnable() {
        return mStartRecentRunnable;
    }

    public AnimationEvent getViewAnimationEvent() {
        return mViewEvent;
    }

    public boolean isAlreadyRemote() {
        return mIsAlreadyRemote;
    }

    public boolean isBackAniRunning() {
        return mIsBackAniRunning;
    }

    public boolean isIconOpenAnim() {
        return mIsIconOpenAnim;
    }

    public boolean isInterceptRepeatedCall() {
        return mIsInterceptRepeatedCall;
    }

    public boolean isRecentFinish() {
        return mIsRecentFinish;
    }

    public boolean isRecentSpeedUp() {
        return mIsRecentSpeedUp;
    }

    public boolean isStartFromTempCard() {
        return mIsStartFromTempCard;
    }

    public boolean isStartWithFastLaunch() {
        return mIsStartWithFastLaunch;
    }

    /**
     * Drops the saved recents runnable and clears the remote flag in one call, so both are reset
     * together.
     */
    public void resetRecentRunnableState() {
        this.mStartRecentRunnable = null;
        this.mIsAlreadyRemote = false;
    }

    public void saveBackHomeAnimRunnable(Runnable runnable) {
        this.mBackHomeAnimRunner = runnable;
    }

    public void saveBackHomeAnimation(AnimatorSet animatorSet) {
        this.mBackHomeAnimation = animatorSet;
    }

    public void saveEndAllAnimationRunnable(Runnable runnable) {
        this.mEndAllAnimationRunnable = runnable;
    }

    public void saveStartRecentRunnable(Runnable runnable) {
        this.mStartRecentRunnable = runnable;
    }

    public void setAnimationEvent(AnimationEvent event) {
        this.mEvent = event;
    }

    public void setBackDelayTime(float time) {
        this.mBackDelayTime = time;
    }

    public void setCurrentViewTrans(float currentViewTrans) {
        this.mCurrentViewTrans = currentViewTrans;
    }

    public void setEnterRecentAnim(Animator enterAnim) {
        this.mEnterRecentAnimator = enterAnim;
    }

    public void setIconAnimationEvent(AnimationEvent event) {
        this.mFloatViewEvent = event;
    }

    public void setIsAlreadyRemote(boolean isAlreadyRemote) {
        this.mIsAlreadyRemote = isAlreadyRemote;
    }

    public void setIsIconOpenAnim(boolean isIconOpenAnim) {
        this.mIsIconOpenAnim = isIconOpenAnim;
    }

    public void setIsInterceptRepeatedCall(boolean isInterceptRepeatedCall) {
        this.mIsInterceptRepeatedCall = isInterceptRepeatedCall;
    }

    public void setIsRecentFinish(boolean isRecentFinish) {
        this.mIsRecentFinish = isRecentFinish;
    }

    public void setIsRecentSpeedUp(boolean isRecentSpeedUp) {
        this.mIsRecentSpeedUp = isRecentSpeedUp;
    }

    public void setIsStartFromTempCard(boolean isTempCard) {
        mIsStartFromTempCard = isTempCard;
    }

    public void setSideTaskViewAnim(Animator sideTaskViewAnim) {
        this.mSideTaskAnimator = sideTaskViewAnim;
    }

    public void setSpeedUpFractionFunction(Function<Float, Float> function) {
        this.mSpeedUpFractionFunction = function;
    }

    public void setStartDelayTime(float time) {
        this.mStartDelayTime = time;
    }

    public void setStartWithFastLaunch(boolean isFastLaunch) {
        this.mIsStartWithFastLaunch = isFastLaunch;
    }

    public void setViewAnimationEvent(AnimationEvent event) {
        this.mViewEvent = event;
    }

    /**
     * 单例
     *
     * @return HwSpringAnimationManager
     */
    public static synchronized HwSpringAnimationManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls cannot create two
        // managers. If the pool holds nothing under the saved id, a new manager is pushed, its new
        // id is stored and it is registered for rotation changes; release undoes that
        // registration.
        HwSpringAnimationManager service = LauncherInstancePool.getInstance(HwSpringAnimationManager.class,
                sInstanceId);
        if (service == null) {
            service = new HwSpringAnimationManager();
            sInstanceId = LauncherInstancePool.pushInstance(service);
            DisplayRotationListener.addDisplayChangeFollower(service);
        }
        return service;
    }

    /**
     * 判断包名是否在白名单中
     *
     * @param name 应用包名
     * @return boolean
     */
    public boolean isInTrustList(String name) {
        // List.contains uses equals, so only an exact package-name match is found.
        return mSkipAnimationTrustList.contains(name);
    }

    /**
     * 清楚Toast
     */
    public void clearToast() {
        // Setting the field to null also stops the delayed show posted by mIconAnimationAdapter,
        // whose lambda checks for null.
        if (mNoResponseToast != null) {
            Logger.info(TAG, "clear app not responding toast.");
            mNoResponseToast.cancel();
            mNoResponseToast = null;
        }
    }

    /**
     * 弹性动画是否正在运行
     *
     * @return boolean
     */
    public boolean isSurfaceAnimationRunning() {
        // Returns false after a forced finish until the next startSurfaceAnimation, even if the
        // spring animation still reports running.
        HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.SURFACE);
        return springAnimation.isRunning() && !mForceEndSurfaceAnimation;
    }

    /**
     * 背景透明卡片动画是否正在运行
     *
     * @return boolean
     */
    public boolean isFloatViewAnimationRunning() {
        HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.FLOAT_VIEW_BG);
        return springAnimation.isRunning() && !mForceEndViewAnimation;
    }

    /**
     * 主界面多任务动画开关是否打开
     *
     * @return boolean
     */
    public static boolean isHomeOverviewAnimSwitchOpen() {
        // All three conditions must hold: this class's own flag, the recents interrupt switch and
        // the home-overview state.
        return IS_HOME_OVERVIEW_ANIM_SWITCH_OPEN && isRecentInterruptSwitchOn() &&
                RecentsAnimUtils.isHomeOverviewState();
    }

    /**
     * 创建启动弹性动画的空动画
     */
    public ValueAnimator createStartHwSpringAnimator() {
        // A placeholder that is still running is ended first, so its end listeners fire before the
        // field is overwritten.
        if (mStartEmptyAnimator != null && mStartEmptyAnimator.isRunning()) {
            Logger.info(TAG, "HwSpringAnimation createStartHwSpringAnimator,but running stop first");
            mStartEmptyAnimator.end();
        }
        // A single-value ValueAnimator is returned to the caller and also kept here, so the
        // surface listeners and stopEmptyAnimator can end it later.
        mStartEmptyAnimator = ValueAnimator.ofFloat(0.0f);
        return mStartEmptyAnimator;
    }

    /**
     * 创建回主界面弹性动画的空动画
     */
    public ValueAnimator createBackHwSpringAnimator() {
        if (mBackEmptyAnimator != null && mBackEmptyAnimator.isRunning()) {
            Logger.info(TAG, "HwSpringAnimation createBackHwSpringAnimator,but running stop first");
            mBackEmptyAnimator.end();
        }
        mBackEmptyAnimator = ValueAnimator.ofFloat(0.0f);
        return mBackEmptyAnimator;
    }

    /**
     * 停止所有动画
     */
    public void endAllLauncherAnimation() {
        // Does nothing if no runnable was saved. The runnable is not cleared, so each call runs it
        // again.
        if (mEndAllAnimationRunnable != null) {
            mEndAllAnimationRunnable.run();
        }
    }

    /**
     * 移除Back监听
     */
    public void removeBackListener() {
        Logger.info(TAG, "reverse  removeBackListener");
        if (mBackHomeAnimation != null) {
            // Before all listeners are removed, clearCallback is called on every
            // AnimatorListenerAdapterEx among them.
            Collection<Animator.AnimatorListener> listeners = mBackHomeAnimation.getListeners();
            if (listeners != null) {
                listeners.stream()
                    .filter(listener -> listener instanceof AnimatorListenerAdapterEx)
                    .forEach(listener -> ((AnimatorListenerAdapterEx) listener).clearCallback());
            }
            mBackHomeAnimation.removeAllListeners();
        }
        // Set even when no back-home animation is saved. When a start-event surface animation
        // later ends, resetFocusToApp reads this flag and runs mBackHomeAnimRunner.
        mIsReverse = true;
    }

    public boolean isReverseAnimation() {
        Logger.info(TAG, "isReverseAnimation:" + mIsReverse);
        return this.mIsReverse;
    }

    /**
     * 开始surface动画
     */
    public void startSurfaceAnimation() {
        // Both flags are cleared before dispatching, so isSurfaceAnimationRunning reflects this
        // new run.
        mForceEndSurfaceAnimation = false;
        mIsRecentSpeedUp = false;
        HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.SURFACE);
        TraceController.traceBegin("ValueAnimator start " + mEvent);
        if (mEvent != APP_SWIPE_EVENT) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "startSurfaceAnimation mEvent:%s", mEvent));
        }

        try {
            // APP_START_EVENT and APP_BACK_EVENT build or retarget a full animation.
            // APP_SWIPE_EVENT and APP_QUICK_BACK_EVENT only move toward final-value states 1 and
            // 2. ANIM_END does nothing apart from the map refresh below.
            switch (mEvent) {
                case APP_START_EVENT :
                    startSurfaceStartAnim(springAnimation);
                    break;
                case APP_BACK_EVENT :
                    startSurfaceBackAnimation(springAnimation);
                    break;
                case APP_SWIPE_EVENT :
                    springAnimation.updateFinalValueWithAnimation(1);
                    break;
                case APP_RECENT_START :
                    startSurfaceAnimFromRecent(springAnimation);
                    // The recent start path clears the reverse flag after starting, so a later
                    // resetFocusToApp does not run the back-home runner.
                    mIsReverse = false;
                    break;
                case APP_QUICK_START_EVENT :
                    // Marks the run as reversed so the end listeners' resetFocusToApp treats it as
                    // an interrupted start. The animation is then reversed with the quick-start
                    // spring parameters and sent toward state 0.
                    mIsReverse = true;
                    springAnimation.setSpringParam(0.2733f, 1.157f, 0.0f);
                    springAnimation.reverseAnimation();
                    springAnimation.updateFinalValueWithAnimation(0);
                    break;
                case APP_QUICK_BACK_EVENT :
                    springAnimation.updateFinalValueWithAnimation(2);
                    break;
                default :
                    break;
            }
        } catch (IllegalStateException | NoSuchMethodError e) {
            Logger.err(TAG, "startSurfaceAnimation error");
            finishAllAnimations(HwAnimatorType.SURFACE);
        }

        springAnimation.refreshStagingAnimatorMaps();
        TraceController.traceEnd();
    }

    private void startSurfaceAnimFromRecent(HwSpringAnimation genericSpringAnimation) {
        // The EA surface variant only has its properties reset, while the other variant goes
        // through the full start path with its end listener. Both then move toward state 1 and
        // refresh the background view targets.
        if (genericSpringAnimation instanceof HwEaSurfaceSpringAnimation) {
            HwEaSurfaceSpringAnimation hwEaSurfaceSpringAnimation =
                (HwEaSurfaceSpringAnimation) genericSpringAnimation;
            hwEaSurfaceSpringAnimation.resetProperty();
        } else {
            startSurfaceStartAnim(genericSpringAnimation);
        }
        genericSpringAnimation.updateFinalValueWithAnimation(1);
        updateViewAnimation();
    }

    /**
     * 更新view动画
     */
    public void updateViewAnimation() {
        // Rebuilds the back view animation and recomputes the VIEW animation's final values
        // without starting it.
        HwSpringAnimationUtils.createBackViewAnimation();
        HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.VIEW);
        springAnimation.updateFinalValue();
    }

    /**
     * 开始透明卡片动画
     */
    public void startFloatViewAnimation() {
        // Runs only when a float view is needed. The three layers start in order background,
        // foreground, starting window, and each one is skipped if its view is missing.
        if (RtFloatViewManager.getInstance().isNeedFloatView()) {
            startFloatViewAnimation(HwAnimatorType.FLOAT_VIEW_BG);
            startFloatViewAnimation(HwAnimatorType.FLOAT_VIEW_FG);
            startFloatViewAnimation(HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW);
        }
    }

    private boolean checkIsAnimationValid(HwAnimatorType type) {
        // Only the three float-view types can pass. SURFACE and VIEW always return false, so
        // startFloatViewAnimation returns early for them.
        switch (type) {
            case FLOAT_VIEW_BG:
                return RtFloatViewManager.getInstance().getFloatViewBg() != null;
            case FLOAT_VIEW_FG:
                return RtFloatViewManager.getInstance().getFloatViewFg() != null;
            case FLOAT_VIEW_STARTING_WINDOW:
                return RtFloatViewManager.getInstance().getFloatViewStartWindow() != null;
            default:
                return false;
        }
    }

    /**
     * 开始透明卡片动画
     *
     * @param type HwAnimatorType
     */
    public void startFloatViewAnimation(HwAnimatorType type) {
        // The flag is cleared before the validity check, so even a call that is skipped resets it.
        mForceEndViewAnimation = false;
        HwSpringAnimation springAnimation = getSpringAnimation(type);
        TraceController.traceBegin("ValueAnimator start " + mFloatViewEvent);
        Logger.info(TAG, "startFloatingViewAnimation: " + type + " Icon mEvent:" + mFloatViewEvent);
        if (!checkIsAnimationValid(type)) {
            Logger.info(TAG, "skip start:" + type);
            TraceController.traceEnd();
            return;
        }
        try {
            // APP_RECENT_START has no case here and falls to default. Both back events cancel any
            // pending not-responding toast before animating.
            switch (mFloatViewEvent) {
                case APP_START_EVENT:
                    processFloatViewStartAnimation(type);
                    break;
                case APP_BACK_EVENT:
                    startFloatViewBackAnimation(springAnimation);
                    break;
                case APP_SWIPE_EVENT:
                    springAnimation.updateFinalValueWithAnimation();
                    break;
                case APP_QUICK_START_EVENT:
                    mIsReverse = true;
                    springAnimation.setSpringParam(0.2733f, 1.157f, 0.0f);
                    springAnimation.reverseAnimation();
                    springAnimation.updateFinalValueWithAnimation();
                    break;
                case APP_QUICK_BACK_EVENT:
                    clearToast();
                    springAnimation.updateFinalValueWithAnimation();
                    break;
                default:
                    break;
            }
        } catch (IllegalStateException | NoSuchMethodError e) {
            Logger.err(TAG, "startFloatViewAnimation  error");
            finishAllAnimations(type);
        }
        springAnimation.refreshStagingAnimatorMaps();
        TraceController.traceEnd();
    }

    private void resetNotchView(Launcher launcher) {
        // 恢复刘海区域黑色view的透明度
        View mNavigationBarImage;
        // The notch view's current alpha is written back only when it is above 0. With no notch
        // view the alpha stays at -1 and nothing is written.
        if (launcher.getNotchTopBlackView() != null) {
            mNavigationBarImage = launcher.getNotchTopBlackView();
        } else {
            mNavigationBarImage = null;
        }
        float navigationAlpha = -1.0f;
        if (mNavigationBarImage != null) {
            navigationAlpha = mNavigationBarImage.getAlpha();
        }
        View notchTopBlackView = launcher.getNotchTopBlackView();
        if (notchTopBlackView != null && Float.compare(navigationAlpha, 0.0f) > 0) {
            notchTopBlackView.setAlpha(navigationAlpha);
        }

        // The transition request is reset only once the launcher has been resumed.
        if (launcher.hasBeenResumed()) {
            launcher.getRotationHelper().setCurrentTransitionRequest(0);
        }
    }

    private void processFloatViewStartAnimation(HwAnimatorType type) {
        HwSpringAnimation springAnimation = getSpringAnimation(type);
        if (Launcher.getLauncher() != null) {
            // The screen width and orientation recorded here are what startFloatViewBackAnimation
            // compares against later.
            mStartScreenSize = LayoutUtil.getCacheScreenSize(Launcher.getLauncher()).x;
        }
        mOrientation = DisplayRotationListener.getCurrentOrientation();
        // Only the background layer is marked as a background animation, and only when the surface
        // currently resolves to the EA variant.
        if (type == HwAnimatorType.FLOAT_VIEW_BG &&
            getSpringAnimation(HwAnimatorType.SURFACE) instanceof HwEaSurfaceSpringAnimation) {
            Logger.info(TAG, "setIsBackgroundAnimation true for iconSurface");
            springAnimation.isBackgroundAnimation(true);
        } else {
            springAnimation.isBackgroundAnimation(false);
        }
        springAnimation.createSpringAnimatorSet();
        // The icon listener goes on the background layer alone, and the contains check keeps a
        // single copy of it attached.
        if (type == HwAnimatorType.FLOAT_VIEW_BG
            && (springAnimation.getListeners() == null
                || !springAnimation.getListeners().contains(mIconAnimationAdapter))) {
            springAnimation.addAnimationEndListener(mIconAnimationAdapter);
        }
        springAnimation.startAllAnimation();
    }

    /**
     * 启动事件下用动画目标surface更新surface动画
     */
    public void doUpdateSurface() {
        HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.SURFACE);
        // Proceeds only when the surface target is a SurfaceControl and the event is
        // APP_START_EVENT. It then turns off the need for a float view and passes the control on
        // with 0.
        if (!(springAnimation.getAnimTarget() instanceof SurfaceControl)) {
            return;
        }
        SurfaceControl surfaceControl = (SurfaceControl) springAnimation.getAnimTarget();
        if (surfaceControl == null) {
            Logger.info(TAG, "doUpdateSurface surface not ready");
            return;
        }
        if (this.mEvent != APP_START_EVENT) {
            Logger.info(TAG, "doUpdateSurface not start event, skip this updateSurface event: " + this.mEvent);
            return;
        }
        RtFloatViewManager.getInstance().setIsNeedFloatView(false);
        springAnimation.updateSurface(surfaceControl, 0);
    }

    private void startFloatViewBackAnimation(HwSpringAnimation springAnimation) {
        clearToast();
        // For example, starting in portrait with a cached width of 1080 and coming back in
        // landscape with a width of 2340 fails both checks, so the targets are recomputed before
        // animating back.
        if (DisplayRotationListener.getCurrentOrientation() != mOrientation || (Launcher.getLauncher() != null
            && mStartScreenSize != LayoutUtil.getCacheScreenSize(Launcher.getLauncher()).x)) {
            // 方向或屏幕尺寸变化时重新获取目标位置
            springAnimation.updateFinalValue();
        }
        springAnimation.updateFinalValueWithAnimation();
    }

    private void startSurfaceStartAnim(HwSpringAnimation springAnimation) {
        if (Launcher.getLauncher() != null) {
            mStartScreenSize = LayoutUtil.getCacheScreenSize(Launcher.getLauncher()).x;
        }
        mOrientation = DisplayRotationListener.getCurrentOrientation();
        // The animator set is rebuilt for every start, and the end listener is attached at most
        // once.
        springAnimation.createSpringAnimatorSet();
        if (springAnimation.getListeners() == null
                || !springAnimation.getListeners().contains(mSurfaceAnimationAdapter)) {
            springAnimation.addAnimationEndListener(mSurfaceAnimationAdapter);
        }
        springAnimation.startAllAnimation();
        // If the spring animation did not end up running, the placeholders are ended straight away
        // so their end listeners are not left waiting.
        stopEmptyAnimator(springAnimation);
    }

    private void startSurfaceBackAnimation(HwSpringAnimation springAnimation) {
        // The back listener is attached only if it is absent, because it may still be attached
        // from an earlier back run.
        if (springAnimation.getListeners() == null
                || !springAnimation.getListeners().contains(mBackSurfaceAnimationAdapter)) {
            Logger.info(TAG, "startSurfaceAnimation addAnimationEndListener mBackSurfaceAnimationAdapter");
            springAnimation.addAnimationEndListener(mBackSurfaceAnimationAdapter);
        }
        if (DisplayRotationListener.getCurrentOrientation() != mOrientation || (Launcher.getLauncher() != null
                && mStartScreenSize != LayoutUtil.getCacheScreenSize(Launcher.getLauncher()).x)) {
            // 方向或屏幕尺寸变化时重新获取目标位置
            springAnimation.updateFinalValue();
        }
        // The consumer type is 1 when the platform reports EA on and 2 otherwise.
        ReturnHomeParallelManager.getInstance().setConsumerType(
            ExtremeAnimationEx.isEaOn() ? 1 : 2,
            "startSurfaceAnimCaseBackEvent");
        // The corner radius's final value is pinned to its current from value, so the radius stays
        // where it is during the back animation. The from value is unboxed from a Float, so the
        // corner value state must hold a non-null Float.
        float cornerValue = (Float) springAnimation.getValue(
                HwSpringAnimation.SurfaceProperty.SURFACE_ROUND_CORNER_RADIUS.ordinal()).getFrom();
        springAnimation.updateFinalValue(HwSpringAnimation.SurfaceProperty.SURFACE_ROUND_CORNER_RADIUS.ordinal(),
                cornerValue);
        // Sends the surface toward state 2, the same target APP_QUICK_BACK_EVENT uses.
        springAnimation.updateFinalValueWithAnimation(2);
        stopEmptyAnimator(springAnimation);
    }

    /**
     * 开始背景view动画
     */
    public void startBackgroundAnimation() {
        HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.VIEW);
        Logger.info(TAG, "startBackgroundAnimation event is " + mViewEvent);
        // Every listener is removed first, so a listener left from an earlier event cannot fire at
        // the end of this run.
        springAnimation.removeAllListeners();
        try {
            switch (mViewEvent) {
                case APP_START_EVENT :
                    mIsBackAniRunning = false;
                    springAnimation.createSpringAnimatorSet();
                    springAnimation.addAnimationEndListener(mViewStartAnimationAdapter);
                    LauncherVisibleUtils.setBackgroundAlpha(0.99f, "APP_START", LauncherState.NORMAL);
                    springAnimation.startAllAnimation();
                    break;
                case APP_BACK_EVENT :
                    // changeBackState only posts the state change to the main thread. It runs
                    // after this method returns, and by then the back animation has already been
                    // retargeted.
                    changeBackState();
                    mIsBackAniRunning = true;
                    springAnimation.addAnimationEndListener(mViewBackAnimationAdapter);
                    springAnimation.updateFinalValueWithAnimation();
                    break;
                case APP_QUICK_START_EVENT :
                    mIsBackAniRunning = false;
                    // These are the same quick-start spring parameters used by the surface and
                    // float-view paths.
                    springAnimation.setSpringParam(0.2733f, 1.157f, 0.0f);
                    springAnimation.reverseAnimation();
                    springAnimation.addAnimationEndListener(mViewStartAnimationAdapter);
                    LauncherVisibleUtils.setBackgroundAlpha(0.99f, "APP_START", LauncherState.NORMAL);
                    // 快速打开时将view动画逆向
                    springAnimation.updateFinalValueWithAnimation();
                    break;
                // APP_SWIPE_EVENT, APP_RECENT_START, APP_QUICK_BACK_EVENT and ANIM_END only log a
                // warning here, but the staging maps are still refreshed below.
                default :
                    Logger.warn(TAG, "background animator event not found");
                    break;
            }
        } catch (IllegalStateException | NoSuchMethodError e) {
            Logger.err(TAG, "startBackgroundAnimation err");
            finishAllAnimations(HwAnimatorType.VIEW);
        }
        springAnimation.refreshStagingAnimatorMaps();
    }

    private void changeBackState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        LauncherStateManager stateManager = launcher.getStateManager();
        if (stateManager != null) {
            // Wrapped in TaskWrapper with a name, and posted rather than run inline. The launcher
            // state and the background alpha are set together on the main thread.
            Executors.MAIN_EXECUTOR.getHandler().post(new TaskWrapper(() -> {
                stateManager.goToState(LauncherState.NORMAL, false);
                LauncherVisibleUtils.setBackgroundAlpha(0.99f, "BackToHome", LauncherState.NORMAL);
            }, "HwSpringAnimationManager.changeBackState"));
        }
    }

    private void stopEmptyAnimator(HwSpringAnimation hwSpringAnimation) {
        // Both placeholders are ended only when the spring animation is not running. The start
        // placeholder is also left alone for the EA surface variant, while the back placeholder is
        // ended for either variant.
        if (!hwSpringAnimation.isRunning() && mStartEmptyAnimator != null && mStartEmptyAnimator.isRunning()) {
            Logger.info(TAG, "stopEmptyAnimator mStartEmptyAnimator end");
            if (!(hwSpringAnimation instanceof HwEaSurfaceSpringAnimation)) {
                mStartEmptyAnimator.end();
            }
        }
        if (!hwSpringAnimation.isRunning() && mBackEmptyAnimator != null && mBackEmptyAnimator.isRunning()) {
            Logger.info(TAG, "stopEmptyAnimator mBackEmptyAnimator end");
            mBackEmptyAnimator.end();
        }
    }

    private void resetBackgroundView(Launcher launcher) {
        View dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            Logger.info(TAG, "resetBackgroundView failed to get drag layer");
            return;
        }

        // Resets pivot, scale and alpha on the drag layer to their default values, undoing
        // whatever the background spring animation applied.
        dragLayer.resetPivot();
        dragLayer.setScaleX(1.0f);
        dragLayer.setScaleY(1.0f);
        dragLayer.setAlpha(1.0f);
    }

    private boolean useEaAnimation() {
        // EA is used only when the platform reports it on and the float view type is not
        // ABILITY_CARD. This is checked on each call, so SURFACE can resolve to a different
        // singleton from one call to the next.
        if (!ExtremeAnimationEx.isEaOn()) {
            return false;
        }
        return RtFloatViewUtils.getInstance().getViewType() != RtFloatViewUtils.ViewType.ABILITY_CARD;
    }

    /**
     * 获取弹性动画的实例
     *
     * @param type HwAnimatorType
     * @return HwSpringAnimation
     */
    public HwSpringAnimation getSpringAnimation(HwAnimatorType type) {
        // Any type other than SURFACE and the three float-view types falls to the last branch,
        // which is the VIEW background animation.
        if (type == HwAnimatorType.SURFACE) {
            return useEaAnimation() ? HwEaSurfaceSpringAnimation.getInstance() :
                    HwSurfaceSpringAnimation.getInstance();
        } else if (type == HwAnimatorType.FLOAT_VIEW_BG) {
            if (mFloatViewBgAnimation == null) {
                mFloatViewBgAnimation = new HwViewSpringAnimation();
            }
            return mFloatViewBgAnimation;
        } else if (type == HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW) {
            if (mFloatViewStartingWindowAnimation == null) {
                mFloatViewStartingWindowAnimation = new HwViewSpringAnimation();
            }
            return mFloatViewStartingWindowAnimation;
        } else if (type == HwAnimatorType.FLOAT_VIEW_FG) {
            if (mFloatViewFgAnimation == null) {
                mFloatViewFgAnimation = new HwViewSpringAnimation();
            }
            return mFloatViewFgAnimation;
        } else {
            if (mBackGroundSpringAnimation == null) {
                mBackGroundSpringAnimation = new HwViewSpringAnimation();
            }
            return mBackGroundSpringAnimation;
        }
    }

    public void finishAllAnimations() {
        // Covers the surface and the three float-view layers; the VIEW background animation is not
        // finished here.
        finishAllAnimations(HwAnimatorType.SURFACE);
        finishAllAnimations(HwAnimatorType.FLOAT_VIEW_BG);
        finishAllAnimations(HwAnimatorType.FLOAT_VIEW_FG);
        finishAllAnimations(HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW);
    }

    /**
     * 结束回主界面动画
     */
    public static void finishReturnHomeAnim() {
        // Clears the shared swipe state, force-finishes the surface and float-view animations,
        // then marks the back-home animation as not running.
        UiFactory.clearSwipeSharedState(true);
        HwSpringAnimationManager.getInstance().finishAllAnimations();
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
    }

    /**
     * 停止对应的动画
     *
     * @param type HwAnimatorType
     */
    public void finishAllAnimations(HwAnimatorType type) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "force finishAllAnimations type=%s", type));
        // For SURFACE, both surface singletons are finished no matter which one useEaAnimation
        // currently picks, and the staged launch cleanup runs. For the other types the view force
        // flag is set, and the float views are cleared only for float-view types.
        if (type == HwAnimatorType.SURFACE) {
            mForceEndSurfaceAnimation = true;
            finishAnimation(HwSurfaceSpringAnimation.getInstance());
            finishAnimation(HwEaSurfaceSpringAnimation.getInstance());
            clearLaunchAnimationState();
        } else {
            mForceEndViewAnimation = true;
            finishAnimation(getSpringAnimation(type));
            if (type == HwAnimatorType.FLOAT_VIEW_BG || type == HwAnimatorType.FLOAT_VIEW_FG
                || type == HwAnimatorType.FLOAT_VIEW_STARTING_WINDOW) {
                RtFloatViewManager.getInstance().clearFloatViewDirect();
            }
        }
    }

    private void finishAnimation(HwSpringAnimation springAnimation) {
        if (springAnimation == null) {
            Logger.warn(TAG, "Cannot finish the HwSpringAnimation, cause it is NULL");
            return;
        }
        if (springAnimation.getListeners() instanceof ArrayList) {
            // The listener list is cloned before any callback runs, because callbacks such as
            // mSurfaceAnimationAdapter call removeListener on this same animation during the loop.
            // Listeners are told only when getListeners returns an ArrayList.
            Object object = ((ArrayList) springAnimation.getListeners()).clone();
            if (!(object instanceof ArrayList)) {
                return;
            }
            ArrayList<Animator.AnimatorListener> arrayList = (ArrayList<Animator.AnimatorListener>) object;
            if (springAnimation.isRunning()) {
                // 立刻通知监听动画结束
                int count = arrayList.size();
                for (int i = 0; i < count; i++) {
                    // Each listener receives a null animator, so any listener notified this way
                    // must not use its argument.
                    arrayList.get(i).onAnimationEnd(null);
                }
            }
        }
        springAnimation.removeAllListeners();
        // After the forced notifications the listeners are detached, then the animations are
        // stopped.
        springAnimation.stopAllAnimation();
    }

    public void saveLaunchAnimationRunnable(Runnable stagingRunnable) {
        Logger.info(TAG, "save launch Animation Runnable");
        // A runnable saved earlier is overwritten without being run.
        this.mStagingRunnable = stagingRunnable;
    }

    private void clearLaunchAnimationState() {
        if (mStagingRunnable != null) {
            Logger.info(TAG, "clearLaunchAnimationState");
            // The runnable runs once and the field is then cleared, so further calls only log.
            mStagingRunnable.run();
            mStagingRunnable = null;
        } else {
            Logger.info(TAG, "mStagingRunnable is null");
        }
    }

    @Override
    public void release() {
        // Undoes the rotation registration made when getInstance created this manager.
        DisplayRotationListener.removeDisplayChangeFollower(this);
    }

    /**
     * 最近任务动画可接续总开关
     *
     * @return 是否可接续
     */
    public static boolean isRecentInterruptSwitchOn() {
        // 先判断弹性动画开关状态
        if (!getSpringAnimationSwitch()) {
            return false;
        }
        // 动画可接续开关
        boolean isPortrait = DisplayRotationListener.isPortrait();
        // True when needChangeToDouble returns false. Together with portrait orientation and the
        // recents property, it is required on top of getSpringAnimationSwitch.
        boolean isNeedChangeToDouble = !RecentsLayoutManager.needChangeToDouble();
        return IS_RECENT_ANIM_SWITCH_ON && isPortrait && isNeedChangeToDouble;
    }

    /**
     * 最近任务弹性动画开关
     *
     * @return 是否打开
     */
    public static boolean isRecentSpringAnimSwitchOn() {
        // Unlike isRecentInterruptSwitchOn, this switch does not require portrait orientation,
        // turbo support or the fast-launch flag. It needs the main switch, gesture navigation, the
        // recents property and needChangeToDouble returning false.
        if (!IS_SWITCH_OPEN) {
            return false;
        }
        boolean isGestureNav = GestureUtil.isGestureNav();
        boolean isNeedChangeToDouble = !RecentsLayoutManager.needChangeToDouble();
        return IS_RECENT_ANIM_SWITCH_ON && isGestureNav && isNeedChangeToDouble;
    }

    /**
     * 弹性动画开关，即是否支持接续和快速打开，设置可通过hw_mc.spring_interrupt_animation.enable、
     * hw_mc.spring_fast_launch.enable打开开关。
     *
     * @return true: 开启 false: 关闭
     */
    public static boolean getSpringAnimationSwitch() {
        // 先判断弹性动画开关状态
        if (!IS_SWITCH_OPEN) {
            return false;
        }
        // 弹性动画开关打开,且手势导航，弹性动画才生效
        boolean isGestureNav = GestureUtil.isGestureNav();
        // For example, with the main switch on, no turbo support and the fast-launch flag off,
        // this returns false even under gesture navigation.
        return (RecentsAnimUtils.isSupportAnimationTurbo() || IS_FAST_LAUNCH_SWITCH_OPEN) && isGestureNav;
    }

    public static boolean getIsSwitchOpen() {
        return IS_SWITCH_OPEN;
    }

    public static boolean isFastLaunchSwitchOpen() {
        return IS_FAST_LAUNCH_SWITCH_OPEN;
    }

    public boolean isAppBackEvent() {
        // Both back variants count. After mBackSurfaceAnimationAdapter sets mEvent to ANIM_END
        // this returns false.
        return mEvent == APP_BACK_EVENT || mEvent == AnimationEvent.APP_QUICK_BACK_EVENT;
    }

    public boolean isFloatViewBackEvent() {
        return mFloatViewEvent == APP_BACK_EVENT
            || mFloatViewEvent == AnimationEvent.APP_QUICK_BACK_EVENT;
    }

    private void resetFocusToApp() {
        // The back-home runner runs only when it has been saved, the run was reversed and the
        // event is a start event. The blur is lifted only once the launcher has resumed.
        if (mBackHomeAnimRunner != null && mIsReverse && (mEvent == APP_START_EVENT || mEvent == APP_QUICK_START_EVENT)) {
            Logger.info(TAG, "reset focus to app");
            if (Launcher.getLauncher() != null && Launcher.getLauncher().hasBeenResumed()) {
                UnifiedBlurUtils.startBackgroundBlurAnimation(false, "resetFocusToApp");
            }
            mBackHomeAnimRunner.run();
            if (mBackHomeAnimation != null) {
                mBackHomeAnimation.removeAllListeners();
            }
        }
        // Always cleared, so a reversal is honoured by one end callback at most.
        mIsReverse = false;
    }

    @Override
    public void onRotationChanged(int rotation) {
        Point screenSize = CellNumCalculator.getScreenSize(Launcher.getLauncher());
        // Without rotation the crop insets take the short side as X and the long side as Y. For a
        // 1080 by 2340 screen that gives 1080 and 2340 at ROTATION_0, and 2340 and 1080 at
        // ROTATION_90.
        int screenPointX = Math.min(screenSize.x, screenSize.y);
        int screenPointY = Math.max(screenSize.x, screenSize.y);
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            screenPointX = Math.max(screenSize.x, screenSize.y);
            screenPointY = Math.min(screenSize.x, screenSize.y);
        }
        HwSpringAnimation hwSpringAnimation = getSpringAnimation(HwAnimatorType.SURFACE);
        hwSpringAnimation.updateFinalValue(
                HwSpringAnimation.SurfaceProperty.SURFACE_WINDOW_CROP_INSETR.ordinal(), screenPointX);
        hwSpringAnimation.updateFinalValue(
                HwSpringAnimation.SurfaceProperty.SURFACE_WINDOW_CROP_INSETB.ordinal(), screenPointY);
        Logger.info(TAG, "onRotationChanged screenPoint " + screenPointX + " " + screenPointY);
    }

    public boolean isScrollToHiBoard() {
        HwSpringAnimation springAnimation = getSpringAnimation(HwAnimatorType.SURFACE);
        // Returns false only when the surface has no target, a float view exists and the event is
        // not a back event; in every other case it returns true.
        if (springAnimation.getAnimTarget() == null && RtFloatViewManager.getInstance().isFloatViewExist()
            && !isAppBackEvent()) {
            Logger.info(TAG, "FloatViewExit is exist & Target leash is null");
            return false;
        }
        return true;
    }

    /**
     * 初始化加速fraction函数
     *
     * @param animator 当前动画
     */
    public void initSpeedUpFractionFunction(ValueAnimator animator) {
        if (animator == null) {
            this.mSpeedUpFractionFunction = null;
            return;
        }
        // The fraction and the remaining milliseconds are captured at the time of the call and
        // kept by the lambda. The current play time is subtracted from the duration, so a play
        // time past the duration gives zero or less.
        float curFraction = animator.getAnimatedFraction();
        long lastDuration = animator.getDuration() - animator.getCurrentPlayTime();
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "initSpeedUpFractionFunction curFraction = %f; lastDuration = %d",
                curFraction, lastDuration));
        this.mSpeedUpFractionFunction = (fraction) -> {
            // 原动画已完成时直接返回1.0f
            if (Float.compare(curFraction, 1.0f) >= 1 || lastDuration <= 0) {
                return 1.0f;
            }
            // 未超过接续时的fraction时保持不变
            if (Float.compare(fraction, curFraction) <= 0) {
                return fraction;
            }
            if (Float.compare(fraction, 1.0f) >= 0) {
                return 1.0f;
            }
            // The gap past the captured point is stretched by lastDuration divided by 75. For
            // example, with curFraction 0.4 and 300 ms left, an input of 0.45 gives 0.4 + 0.05 × 4
            // = 0.6, and 0.6 gives 1.2, which is clamped to 1.0.
            float newFraction = curFraction + (fraction - curFraction) * lastDuration / 75.0f;
            return Float.compare(newFraction, 1.0f) >= 1 ? 1.0f : newFraction;
        };
    }

    /**
     * 最近任务动画可接续
     *
     * @return boolean
     */
    public static boolean isCanInterruptRecentAnim() {
        // True only when the interrupt switch is on, the state is background-app or home-overview,
        // and the saved enter-recents animator is running.
        if (!isRecentInterruptSwitchOn()) {
            return false;
        }
        boolean isBackGroundApp = RecentsAnimUtils.isBackGroundAppState();
        boolean isHomeOverviewState = RecentsAnimUtils.isHomeOverviewState();
        Animator animator = getInstance().getEnterRecentAnimator();
        boolean isEnterRecentAnimRunning = animator != null && animator.isRunning();
        return (isBackGroundApp || isHomeOverviewState) && isEnterRecentAnimRunning;
    }

    public static boolean isCanInterruptRecentAnim2() {
        if (!isRecentInterruptSwitchOn()) {
            return false;
        }
        boolean isBackGroundApp = RecentsAnimUtils.isBackGroundAppState();
        boolean isHomeOverviewState = RecentsAnimUtils.isHomeOverviewState();
        boolean isOverviewState = RecentsAnimUtils.isOverviewState();
        Animator animator = getInstance().getEnterRecentAnimator();
        boolean isEnterRecentAnimRunning = animator != null && animator.isRunning();
        // Same as isCanInterruptRecentAnim, except that the overview state alone is also enough,
        // whether or not the animator is running.
        return ((isBackGroundApp || isHomeOverviewState) && isEnterRecentAnimRunning) || isOverviewState;
    }

    /**
     * Bundles the from and to matrices, the crop rectangles and the window-corner value state. The
     * constructor stores the references it is given as they are, so the Matrix and RectF objects
     * remain shared with the caller.
     */
    public static class AnimationArgsPack {
        public final Matrix matrixFrom;

        public final Matrix matrixTo;

        public final RectF cropFrom;

        public final RectF cropTo;

        public final HwSpringAnimation.ValueState<Float> windowCorner;

        public AnimationArgsPack(Matrix matrixFrom, Matrix matrixTo, RectF cropFrom, RectF cropTo,
                                 HwSpringAnimation.ValueState<Float> windowCorner) {
            this.matrixFrom = matrixFrom;
            this.matrixTo = matrixTo;
            this.cropFrom = cropFrom;
            this.cropTo = cropTo;
            this.windowCorner = windowCorner;
        }
    }
}
