/*
 * Builds the remote window animations the launcher runs when an app opens from an icon, card or
 * recents entry, and when the device unlocks into the launcher. getActivityLaunchOptions wraps a
 * LauncherAnimationRunner in the activity options. When the system later calls onCreateAnimation
 * with the window targets, composeAppLaunchAnimation does one of two things: in fast launch it
 * hands the opening surface to the spring animation already started at click time, and otherwise
 * it builds an AnimatorSet from a floating icon or form view, using either a plain ValueAnimator
 * or an RT spring animator. The constructor registers a RemoteAnimationDefinitionCompat that can
 * carry unlock and back-home runners. Shared state lives mostly in singletons such as
 * HwSpringAnimationManager and RtFloatViewManager, which are set before the targets arrive and
 * read afterwards; launch sets are registered under launcher_anim so finishRemoteAnim can cancel
 * them.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.android.systemui.shared.system.ActivityCompat;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.ActivityOptionsCompat;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationDefinitionCompat;
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SurfaceControlCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.HwMotionBlurHelper;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.animutils.StartWindowAndSnapshotUtil;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.exitapp.BackHomeRemoteAnimRunner;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.middleground.MiddleGroundConstant;
import com.huawei.android.launcher.middleground.MiddleGroundManager;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.oscarwindow.SplitScreenStatusChange;
import com.huawei.android.launcher.quickstep.SysUiNavigationMode;
import com.huawei.android.launcher.quickstep.anim.AppLaunchAnimation;
import com.huawei.android.launcher.quickstep.anim.BaseLaunchAnimation;
import com.huawei.android.launcher.quickstep.anim.FormLaunchAnimation;
import com.huawei.android.launcher.quickstep.util.LauncherAnimationRunner;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.util.uioverrides.OverviewState;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.unlock.SoftLightUnlockAnimationManager;
import com.huawei.android.launcher.unlock.UnlockAnimationManager;
import com.huawei.android.launcher.unlock.UnlockAnimationManagerFactory;
import com.huawei.android.launcher.utils.AnimationDelayUtils;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.ui.UiUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.views.FloatingFormView;
import com.huawei.android.launcher.views.FloatingIconView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class QuickstepAppTransitionManagerImpl extends LauncherAppTransitionManager {
    private static final String TAG = "QuickstepAppTransitionManagerImpl ";
    /**
     * Remote animation duration in milliseconds for launches from recents.
     * getActivityLaunchOptions passes it together with a second value 120 lower, for example 200
     * and 80, or 150 and 30 on low-performance builds.
     */
    public static final int RECENTS_LAUNCH_DURATION = (RoPropConstant.LOW_PERF_ANIM ? 150 : 200);
    /**
     * Longer and centered variants of the recents duration, likewise lowered on low-performance
     * builds.
     */
    public static final int RECENTS_LAUNCH_DURATION_BS = (RoPropConstant.LOW_PERF_ANIM ? 275 : 350);
    public static final int RECENTS_LAUNCH_DURATION_CENTER = (RoPropConstant.LOW_PERF_ANIM ? 225 : 300);
    /**
     * Attached to fast-launch sets and to any launch set that runs while the launcher task is
     * closing. For the length of the run it sets force-invisible flag 2 on the launcher and sets
     * mIsAnimationStart, then clears both at the end. Both notify calls pass this listener's own
     * hashCode, so the begin and end ids match.
     */
    private final AnimatorListenerAdapter mForceInvisibleListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            ApsServiceHelper.notifyAnimationBegin("APP_START_ANIMATION", hashCode());
            BaseActivity baseActivity = Launcher.getLauncher();
            if (baseActivity != null) {
                baseActivity.addForceInvisibleFlag(2);
            }
            QuickstepAppTransitionManagerImpl.this.mIsAnimationStart = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            BaseActivity baseActivity = Launcher.getLauncher();
            if (baseActivity != null) {
                baseActivity.clearForceInvisibleFlag(2);
            }
            QuickstepAppTransitionManagerImpl.this.mIsAnimationStart = false;
            ApsServiceHelper.notifyAnimationEnd("APP_START_ANIMATION", hashCode());
        }
    };
    /**
     * Main-thread handler that the launch, unlock and back-home runners receive, and where the
     * unlock retry after resume is posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True only between the start and end of a set carrying mForceInvisibleListener.
     */
    private boolean mIsAnimationStart = false;
    /**
     * Posted 20 or 50 ms after an unlock animation is created, to mark the activity visible again.
     */
    private final Runnable setVisibleRunnable = new Runnable() {
        @Override
        public final void run() {
            ViewUtils.setActivityVisibleInFingerBoost(true, "onCreateAnimation");
        }
    };

    /**
     * Registration needs Launcher.getLauncher() to be non-null and the permission to be granted;
     * otherwise nothing is registered here.
     */
    public QuickstepAppTransitionManagerImpl() {
        registerRemoteAnimations();
    }

    /**
     * With a null launcher or without the remote transition permission, this falls back to the
     * parent's options. Otherwise the view counts as a recents launch when TaskViewUtils finds a
     * task view for it. The runner is built right away, which may already start a fast-launch
     * animation. The adapter gets RECENTS_LAUNCH_DURATION for recents and -1 otherwise. If the
     * shared system classes are absent, the NoClassDefFoundError is logged and the parent's
     * options are returned.
     */
    @Override
    public ActivityOptions getActivityLaunchOptions(Launcher launcher, View view) {
        if (launcher != null && hasControlRemoteAppTransitionPermission()) {
            try {
                // Stamps the click time in AnimationDelayUtils before any animation work begins.
                AnimationDelayUtils.getInstance().setStartTime(System.currentTimeMillis());
                boolean isFromRecents = TaskViewUtils.findTaskViewToLaunch(launcher, view, null) != null;
                LauncherAnimationRunner activityOpenAnimRunner = getActivityOpenAnimRunner(view, isFromRecents);
                int duration = -1;
                if (isFromRecents) {
                    duration = RECENTS_LAUNCH_DURATION;
                }
                return ActivityOptionsCompat.makeRemoteAnimation(new RemoteAnimationAdapterCompat(activityOpenAnimRunner, (long) duration, (long) (duration - 120)));
            } catch (NoClassDefFoundError e) {
                Logger.err(TAG, "getActivityLaunchOptions occur NoClassDefFoundError");
            }
        }
        return super.getActivityLaunchOptions(launcher, view);
    }

    /**
     * Starts the launch animation at click time, before any window targets exist. The float view
     * is created first. The set is then composed with null targets and launcherClosing true, so
     * the bounds come from the launcher window size and the launcher content animator is attached.
     * The set is registered under launcher_anim so finishRemoteAnim can cancel it. Data goes to
     * the float view before start, and the response-delay tag carries the icon title, or an empty
     * title for views that are not BubbleTextView.
     */
    private void initFastLaunch(View view) {
        TraceController.traceBegin("init_fast_launch");
        Logger.info(TAG, "FastLaunch: start app with fast mode");
        HwSpringAnimationManager.getInstance().setStartWithFastLaunch(true);
        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        RtFloatViewManager.getInstance().createFloatView(view);
        composeViewLaunchAnimator(animatorSet, view, null, true, null);
        animatorSet.addListener(this.mForceInvisibleListener);
        AnimationManager.registerAnim("launcher_anim", animatorSet, 0, AnimationManager.InterruptType.END);
        RtFloatViewUtils.getInstance().deliverDataToEa(view, false);
        TraceController.traceEnd();
        animatorSet.start();
        CharSequence titleName = "";
        if ((view instanceof BubbleTextView) && ((BubbleTextView) view).getInfo() != null) {
            titleName = ((BubbleTextView) view).getInfo().getTitle();
        }
        AnimationDelayUtils.getInstance().setResponseDelayTag(AnimationDelayUtils.AnimationDelayJLogTag.JLID_LAUNCHER_CLICK_PRE_ANIMATION, 0, titleName);
    }

    /**
     * The fast-launch check runs first because it may already start an animation. A start
     * rectangle is measured only for a non-fast, non-recents item whose id is -2. In every other
     * case it stays empty, and getOpeningWindowAnimators falls back to the floating view's icon
     * bounds. Repeated-call interception is turned on here and turned off again when the runner's
     * onCreateAnimation fires.
     */
    private LauncherAnimationRunner getActivityOpenAnimRunner(View view, boolean isFromRecents) {
        boolean isSupportFastLaunch = checkAndDoFastLaunch(view, isFromRecents);
        RectF boundingBox = new RectF();
        Object tag = view.getTag();
        if (!isSupportFastLaunch && !isFromRecents && (tag instanceof ItemInfo) && ((ItemInfo) tag).getId() == -2) {
            FloatingIconView.getLocationBoundsForView(Launcher.getLauncher(), view, true, boundingBox);
        }
        HwSpringAnimationManager.getInstance().setIsInterceptRepeatedCall(true);
        return buildAnimationRunner(view, isFromRecents, isSupportFastLaunch, boundingBox);
    }

    /**
     * The RT float helper is put into the OPEN stage with the clicked view before it is asked
     * whether fast launch applies. checkNeedFloatView records its decision before initFastLaunch
     * creates the float view. Shortcut items pass their package to the exit-app manager, and form
     * views pass their exit info. Without fast launch, all starting windows are cleared instead.
     */
    private boolean checkAndDoFastLaunch(View view, boolean isFromRecents) {
        RtFloatViewUtils.getInstance().setAnimationStage(RtFloatViewUtils.AnimationStage.OPEN);
        RtFloatViewUtils.getInstance().setOriginalView(view);
        TraceController.traceBegin("check_support_fast_launch");
        boolean isSupportFastLaunch = RtFloatViewUtils.getInstance().isSupportFastLaunch(view, isFromRecents);
        Logger.info(TAG, "isSupportFastLaunch is:" + isSupportFastLaunch);
        TraceController.traceEnd();
        checkNeedFloatView(view, isSupportFastLaunch);
        Object tag = view.getTag();
        if (tag instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) tag;
            String packageName = info.getInfoPackageName();
            ExitAppAnimationManager.getInstance().deliverOpenAppData(view, info, Launcher.getLauncher(), packageName);
        }
        setAbilityCardInfo(view);
        if (isSupportFastLaunch) {
            initFastLaunch(view);
        } else {
            StartWindowAndSnapshotUtil.getInstance().clearAllStartingWindows();
        }
        return isSupportFastLaunch;
    }

    /**
     * The returned runner waits until the system calls onCreateAnimation with the targets. It then
     * resets repeated-call interception, starts the delay check and composes the launch. If the
     * view has been collected in the meantime, it logs and returns without setting any animation
     * on the result.
     */
    private LauncherAnimationRunner buildAnimationRunner(View view, boolean isFromRecents, boolean isSupportFastLaunch, RectF startRectF) {
        // Weak reference so a recycled launch view is not kept alive until the remote animation starts
        final WeakReference<View> mGlobalViewWeakReference = new WeakReference<>(view);
        return new LauncherAnimationRunner(this.mHandler, true) {
            @Override
            public void onCreateAnimation(RemoteAnimationTargetCompat[] targetCompatArray, LauncherAnimationRunner.AnimationResult result) {
                View targetView = mGlobalViewWeakReference.get();
                HwSpringAnimationManager.getInstance().setIsInterceptRepeatedCall(false);
                if (targetView == null) {
                    Logger.warn(TAG, "createLauncherAnim -> view is recycled");
                    PerfTestUtils.traceOnceForBeta("createLauncherAnim failed");
                    return;
                }
                PerfTestUtils.traceOnceForBeta("createLauncherAnim");
                QuickstepAppTransitionManagerImpl.this.startDelayCheck(isFromRecents);
                QuickstepAppTransitionManagerImpl.this.composeAppLaunchAnimation(targetCompatArray, isFromRecents, new Pair<>(targetView, startRectF), isSupportFastLaunch, result);
            }
        };
    }

    /**
     * Starts by checking whether the launcher's own task is among the closing targets. Recents
     * launches go to the subclass. A fast launch already has a running animator from click time,
     * so only the opening surface is handed to the spring animation and any pending recents
     * runnable is run; no set reaches the result on that path. Other launches create the float
     * view if needed, close a form's container, and compose the icon or form animator. The set is
     * registered under launcher_anim, gets the force-invisible listener only while the launcher
     * closes, and is set on the result when one is given.
     */
    private void composeAppLaunchAnimation(RemoteAnimationTargetCompat[] targetCompatArray, boolean isFromRecents, Pair<View, RectF> viewRectFPair, boolean isSupportFastLaunch, LauncherAnimationRunner.AnimationResult result) {
        boolean launcherClosing = launcherIsTargetWithMode(targetCompatArray);
        AnimatorSet animatorSet = LauncherAnimUtils.createAnimatorSet();
        Logger.info(TAG, String.format(Locale.ENGLISH, "launcherClosing:%b isFromRecents=%b", new Object[]{Boolean.valueOf(launcherClosing), Boolean.valueOf(isFromRecents)}));
        View startView = viewRectFPair.first;
        reportEnterMidModeInSplitOrMidMode(targetCompatArray, isFromRecents, startView);
        if (isFromRecents) {
            composeRecentsLaunchAnimator(animatorSet, startView, targetCompatArray, launcherClosing);
        } else {
            sendAppStartAnimBroadcast();
            if (isSupportFastLaunch) {
                updateSurfaceWhenReady(targetCompatArray, startView);
                tryExecuteStartRecentRunnable("composeAppLaunchAnimation#fastLaunch");
                return;
            }
            if (RtFloatViewManager.getInstance().isNeedFloatView()) {
                RtFloatViewManager.getInstance().createFloatView(startView);
            }
            // A form host view closes its ability container, if it has one, before its launch is
            // composed.
            if (startView instanceof AbilityFormHostView) {
                ((AbilityFormHostView) startView).getAbilityContainerView().ifPresent(container -> container.close(true));
            }
            composeViewLaunchAnimator(animatorSet, startView, targetCompatArray, launcherClosing, (RectF) viewRectFPair.second);
        }
        AnimationManager.registerAnim("launcher_anim", animatorSet, 0, AnimationManager.InterruptType.END);
        if (launcherClosing) {
            animatorSet.addListener(this.mForceInvisibleListener);
        }
        if (result != null) {
            result.setAnimation(animatorSet);
        }
        // With the spring switch on, any recents runnable waiting on the spring manager runs now
        // that the targets have arrived; with the switch off it is left pending here.
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            tryExecuteStartRecentRunnable("composeAppLaunchAnimation");
        }
    }

    /**
     * Runs only in middle-ground mode. The last mid or split status is read and reset on the
     * calling thread, so a later launch does not report it again. The target scan and the report
     * run on the thread pool. If several opening targets are in window mode 110, the package of
     * the last one is reported, with scene recent or app.
     */
    private static void reportEnterMidModeInSplitOrMidMode(RemoteAnimationTargetCompat[] targets, boolean isFromRecents, View startView) {
        if (!MiddleGroundUtils.isMiddleGroundModeEnabled()) {
            return;
        }
        String status = MiddleGroundManager.getInstance().getLastMidOrSplitStatusForReport();
        MiddleGroundManager.getInstance().resetLastMidOrSplitStatusForReport();
        // Reports the package of an opening task that runs in window mode 110
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            String packageName = null;
            for (RemoteAnimationTargetCompat target : targets) {
                if (!(target == null || target.taskInfo == null || target.mode != 0 || target.taskInfo.baseActivity == null)) {
                    ActivityManagerWrapperEx.RunningTaskInfo info = ActivityManagerWrapperEx.getRunningTaskInfo(target.taskInfo).orElse(null);
                    if (info != null && info.windowMode == 110) {
                        packageName = target.taskInfo.baseActivity.getPackageName();
                    }
                }
            }
            if (packageName != null) {
                LauncherReporter.reportData(Launcher.getLauncher(), 1161, "{\"PACKAGENAME\":\"%s\", \"STATUS\":\"%s\", \"SCENE\":\"%s\"}", packageName, status, isFromRecents ? "recent" : "app");
            }
        }, "reportEnterMidMode"));
    }

    /**
     * Only form host views carry exit info; any other view is left alone.
     */
    private void setAbilityCardInfo(View view) {
        if (view instanceof AbilityFormHostView) {
            AbilityFormHostView abilityFormHostView = (AbilityFormHostView) view;
            ExitAppAnimationManager.getInstance().setExitAbilityPackageInfo(abilityFormHostView);
            LauncherFormChildAnimationProxyUtils.setExitInfo4CeliaChildAbility(abilityFormHostView);
        }
    }

    /**
     * Returns after logging unless the view's tag is a ShortcutInfo with a package. Keeps the
     * first mode-0 target whose task package equals the shortcut's package. Every other mode-0
     * target with task info is released, including later matches. Null targets and targets of
     * other modes are neither kept nor released. With a match, its surface becomes the target of
     * the SURFACE spring animation, motion blur is set on it unless a gesture is moving, and the
     * spring manager clears its toast and updates the surface.
     */
    private void updateSurfaceWhenReady(RemoteAnimationTargetCompat[] targetCompatArr, View view) {
        if (view == null || !(view.getTag() instanceof ShortcutInfo) || ((ShortcutInfo) view.getTag()).getInfoPackageName() == null) {
            Logger.warn(TAG, "updateSurfaceWhenReady invalid view : " + view);
            return;
        }
        String mRequestPackageName = ((ShortcutInfo) view.getTag()).getInfoPackageName();
        RemoteAnimationTargetCompat targetCompat = null;
        int length = targetCompatArr.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            RemoteAnimationTargetCompat tempTargetCompat = targetCompatArr[i];
            if (!(tempTargetCompat == null || tempTargetCompat.mode != 0 || tempTargetCompat.taskInfo == null)) {
                Optional<String> targetPkgName = getPackageNameFromTaskInfo(tempTargetCompat.taskInfo);
                if (!targetPkgName.isPresent() || !mRequestPackageName.equals(targetPkgName.get()) || targetCompat != null) {
                    Logger.warn(TAG, "updateSurfaceWhenReady release target, task = " + tempTargetCompat.taskInfo);
                    tempTargetCompat.release();
                } else {
                    targetCompat = tempTargetCompat;
                }
            }
            i++;
        }
        if (targetCompat == null) {
            Logger.info(TAG, "updateSurfaceWhenReady targetCompat is null.");
            return;
        }
        HwSpringAnimationUtils.getInstance().setLaunchAppName(mRequestPackageName);
        SurfaceControlCompat remoteTarget = targetCompat.leash;
        HwSpringAnimationManager.getInstance().getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE).updateSurfaceTarget(remoteTarget.getSurfaceControl());
        Logger.info(TAG, "HwSpringAnimation remoteTarget is ready, updateSurfaceTarget Now, surface:" + remoteTarget.getSurfaceControl());
        if (!LauncherAnimUtils.isGestureMoving()) {
            HwMotionBlurHelper.setMotionBlurSc(remoteTarget.getSurfaceControl());
        }
        HwSpringAnimationManager.getInstance().clearToast();
        HwSpringAnimationManager.getInstance().doUpdateSurface();
    }

    /**
     * Sends the launch time and the category app_start_animation to the visual receiver, and hands
     * the same map to SplitScreenStatusChange for counting.
     */
    private static void sendAppStartAnimBroadcast() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        dataMap.put("category", "app_start_animation");
        GestureUtil.sendBroadcastToVisual(dataMap);
        SplitScreenStatusChange.getInstance().addCount(dataMap);
    }

    /**
     * Marks the spring manager as already remote, even when nothing is pending. A pending recents
     * runnable runs once, the recent animation is marked started with the fast-launch switch
     * state, and the runnable state is reset, so a second call runs nothing.
     */
    public static void tryExecuteStartRecentRunnable(String caller) {
        HwSpringAnimationManager springAnimationManager = HwSpringAnimationManager.getInstance();
        springAnimationManager.setIsAlreadyRemote(true);
        Runnable startRecentRunnable = springAnimationManager.getStartRecentRunnable();
        if (startRecentRunnable != null) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "hwSpringAnimation tryExecuteStartRecentRunnable caller=%s", caller));
            startRecentRunnable.run();
            HwSpringAnimationUtils.markRecentAnimationStart(HwSpringAnimationManager.isFastLaunchSwitchOpen());
            springAnimationManager.resetRecentRunnableState();
        }
    }

    private void startDelayCheck(boolean fromRecents) {
        AnimationDelayUtils.getInstance().startDelayCheck(fromRecents ? 544 : 543);
    }

    /**
     * Bounds come from the opening targets when targets exist; with a null launcher the result is
     * an empty Rect. With null targets, as in fast launch, the full launcher window is used. Items
     * of type 7 or 9 opening into a translucent window do not animate the icon, which gives the
     * window animator a duration of 0. Background blur starts before the window animator is added.
     * When the launcher closes, the launcher content set plays alongside, and its end runnable
     * runs when the whole set ends.
     */
    private void composeViewLaunchAnimator(AnimatorSet animatorSet, View v, RemoteAnimationTargetCompat[] targetCompats, boolean launcherClosing, RectF startRectF) {
        setStateAnimation(animatorSet);
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getStateManager().getState() instanceof OverviewState) {
            launcher.getStateManager().getState().setIgnoreRecentVisible(true);
            Logger.warn(TAG, "composeViewLaunchAnimator ignoreRecentVisible");
        }
        Rect appBounds = null;
        if (launcher == null || targetCompats != null) {
            appBounds = getWindowTargetBounds(targetCompats);
        } else {
            appBounds = new Rect(0, 0, launcher.getWindowWidth(), launcher.getWindowHeigth());
            Logger.info(TAG, "targets is null,launcher:" + launcher.getWindowWidth() + "," + launcher.getWindowHeigth());
        }
        boolean isTranslucent = targetCompats != null && isTranslucentWindow(targetCompats);
        if (isTranslucent) {
            Logger.info(TAG, "composeViewLaunchAnimator isTranslucentWindow");
        }
        Object tag = v.getTag();
        boolean animateIcon = true;
        if (tag instanceof ItemInfo) {
            ItemInfo tagInfo = (ItemInfo) tag;
            if ((tagInfo.mItemType == 7 || tagInfo.mItemType == 9) && isTranslucent) {
                animateIcon = false;
            }
        }
        UnifiedBlurUtils.startBackgroundBlurAnimation(true, "APP_START_EVENT");
        Optional.ofNullable(Launcher.getLauncher()).ifPresent(Launcher::removeCleanBlurAttrRunnable);
        animatorSet.play(getOpeningWindowAnimators(v, targetCompats, appBounds, animateIcon, startRectF));
        if (launcherClosing) {
            Pair<AnimatorSet, Runnable> launcherAnimPair = getLauncherContentAnimator();
            animatorSet.play(launcherAnimPair.first);
            final Runnable endRunnable = launcherAnimPair.second;
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Runnable runnable = endRunnable;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * A float view is used only when both the spring and fast-launch switches are on, and never
     * for restricted apps. Beyond that, a form host needs one only when it is not in a container,
     * a BubbleTextView only when fast launch applies, and every other view type gets none.
     */
    private void checkNeedFloatView(View view, boolean isSupportFastLaunch) {
        RtFloatViewManager rtFloatViewManager = RtFloatViewManager.getInstance();
        if (!HwSpringAnimationManager.getSpringAnimationSwitch() || !HwSpringAnimationManager.isFastLaunchSwitchOpen()) {
            rtFloatViewManager.setIsNeedFloatView(false);
        } else if ((view.getTag() instanceof ItemInfo) && ((ItemInfo) view.getTag()).isRestrictedApp()) {
            rtFloatViewManager.setIsNeedFloatView(false);
        } else if (view instanceof AbilityFormHostView) {
            rtFloatViewManager.setIsNeedFloatView(!((AbilityFormHostView) view).isInContainer());
        } else if (view instanceof BubbleTextView) {
            rtFloatViewManager.setIsNeedFloatView(isSupportFastLaunch);
        } else {
            rtFloatViewManager.setIsNeedFloatView(false);
        }
    }

    /**
     * The state manager tracks the set as its current animation only in NO_BUTTON navigation mode.
     */
    private void setStateAnimation(AnimatorSet animatorSet) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && SysUiNavigationMode.getMode(launcher) == SysUiNavigationMode.Mode.NO_BUTTON) {
            launcher.getStateManager().setCurrentAnimation(animatorSet);
        }
    }

    /**
     * Stops at the first mode-0 target that is translucent and returns true. Returns false with a
     * null launcher or when no such target exists.
     */
    private boolean isTranslucentWindow(RemoteAnimationTargetCompat[] targets) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        boolean isTranslucent = false;
        int length = targets.length;
        for (int i = 0; i < length; i++) {
            RemoteAnimationTargetCompat target = targets[i];
            if (target.mode == 0) {
                isTranslucent |= target.isTranslucent;
            }
            if (isTranslucent) {
                break;
            }
        }
        return isTranslucent;
    }

    /**
     * Returns the container bounds of the largest mode-0 target, moved to that target's position.
     * A target replaces the current pick if it is wider or taller, so a wider but shorter one
     * still wins. For example, 540x1200 at (540,0) gives (540,0,1080,1200), and a later 1080x2340
     * at (0,0) gives (0,0,1080,2340). With no mode-0 target the Rect stays empty. With a null
     * launcher an empty Rect is returned before targets is read, so null targets are fine then.
     */
    private Rect getWindowTargetBounds(RemoteAnimationTargetCompat[] targets) {
        if (Launcher.getLauncher() == null) {
            return new Rect();
        }
        Rect parentContentFrame = new Rect();
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == 0 && (parentContentFrame.width() < target.sourceContainerBounds.width() || parentContentFrame.height() < target.sourceContainerBounds.height())) {
                parentContentFrame.set(0, 0, target.sourceContainerBounds.width(), target.sourceContainerBounds.height());
                parentContentFrame.offsetTo(target.position.x, target.position.y);
                Logger.info(TAG, String.format(Locale.ROOT, "getWindowTargetBounds:%s, x:%d, y:%d", parentContentFrame, Integer.valueOf(target.position.x), Integer.valueOf(target.position.y)));
            }
        }
        return parentContentFrame;
    }

    /**
     * A form host inside a container counts as a temporary card. The spring manager records this,
     * and such a card always uses the plain animator. The plain path also turns the float view
     * off; otherwise the RT spring animator is built.
     */
    private ValueAnimator createAnimator(RemoteAnimationTargetCompat[] targets, BaseLaunchAnimation launchAnimation, View view, boolean animateIcon) {
        boolean isTempFloatingFormView = false;
        if (view instanceof AbilityFormHostView) {
            isTempFloatingFormView = ((AbilityFormHostView) view).isInContainer();
        }
        HwSpringAnimationManager.getInstance().setIsStartFromTempCard(isTempFloatingFormView);
        if (!isRTSpringScene(targets, view, launchAnimation, animateIcon) || isTempFloatingFormView) {
            Logger.info(TAG, "create start animation use normal mode");
            RtFloatViewManager.getInstance().setIsNeedFloatView(false);
            return launchAnimation.createValueAnimator();
        }
        Logger.info(TAG, "create start animation use rt spring");
        return launchAnimation.createHwSpringAnimator();
    }

    /**
     * The view's tag must be an ItemInfo or null, because it is cast without a check. Form items
     * get a floating form view. All other items get a floating icon view whose start rectangle is
     * startRectF, or iconBounds when startRectF is null or empty. The animation is given the
     * targets and the middle-ground decision before createAnimator picks its kind. The duration is
     * 0 when the icon is not animated. Otherwise it is the middle-ground interpolator's duration
     * when that mode starts, else 370 ms with the turbo switch or 400 ms; only the animated case
     * starts the wallpaper animation. A null launcher yields a bare ValueAnimator.
     */
    private ValueAnimator getOpeningWindowAnimators(View v, RemoteAnimationTargetCompat[] targets, Rect appBounds, boolean animateIcon, RectF startRectF) {
        BaseLaunchAnimation launchAnimation;
        RectF iconBounds = new RectF();
        ItemInfo itemInfo = (ItemInfo) v.getTag();
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return new ValueAnimator();
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "getOpeningWindowAnimators info=%s", itemInfo));
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            launchAnimation = new FormLaunchAnimation(v, FloatingFormView.getFloatingAbilityFormView(launcher, (AbilityFormHostView) v, iconBounds, true), appBounds, iconBounds);
        } else {
            FloatingIconView floatingIconView = FloatingIconView.getFloatingIconView(launcher, v, animateIcon, (startRectF == null || startRectF.isEmpty()) ? iconBounds : startRectF, true);
            if (startRectF == null || startRectF.isEmpty()) {
                startRectF = iconBounds;
            }
            launchAnimation = new AppLaunchAnimation(v, floatingIconView, appBounds, startRectF);
        }
        launchAnimation.setRemoteAnimationTargetSet(targets);
        launchAnimation.setStartMiddleGround(isNeedStartMiddleGround(targets));
        ValueAnimator animator = createAnimator(targets, launchAnimation, v, animateIcon);
        Rect roundedFloatingIconBounds = new Rect();
        iconBounds.round(roundedFloatingIconBounds);
        if (!animateIcon) {
            animator.setDuration(0);
        } else {
            animator.setDuration(MiddleGroundUtils.isMiddleGroundModeEnabled() && launchAnimation.isStartMiddleGround() ? (long) MiddleGroundConstant.MIDDLE_GROUND_INTERPOLATOR.getDuration() : RecentsAnimUtils.getAnimationTurboSwitch() ? 370 : 400);
            startWallPaperAnimation();
        }
        addOpeningWindowAnimatorListener(animator);
        return animator;
    }

    /**
     * True when middle-ground mode is enabled and any mode-0 target's task runs in window mode
     * 110. Null targets give false.
     */
    private boolean isNeedStartMiddleGround(RemoteAnimationTargetCompat[] targets) {
        if (!MiddleGroundUtils.isMiddleGroundModeEnabled() || targets == null) {
            return false;
        }
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == 0 && target.taskInfo != null) {
                ActivityManagerWrapperEx.RunningTaskInfo info = ActivityManagerWrapperEx.getRunningTaskInfo(target.taskInfo).orElse(null);
                if (info != null && info.windowMode == 110) {
                    Logger.info(TAG, "task need start MiddleGround");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks jank scene 56 for exactly the window animator's run.
     */
    private void addOpeningWindowAnimatorListener(ValueAnimator animator) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                AnimationFrameUtils.setJankSceneStart(56);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimationFrameUtils.setJankSceneEnd(56);
            }
        });
    }

    /**
     * Runs only when the open/close wallpaper property is set. Uses the same 370 or 400 ms as the
     * window animator, except on the second fold device type, which uses 520 ms in global full
     * display mode or 450 ms in its own full display mode.
     */
    private void startWallPaperAnimation() {
        if (RoPropConstant.IS_OPEN_CLOSE_WALLPAPER_ANIM_ENABLE) {
            int animationTime = RecentsAnimUtils.getAnimationTurboSwitch() ? 370 : 400;
            if (FoldableState.isFoldDevice2()) {
                if (FoldDeviceManager.isGlobalFullDisplayMode()) {
                    animationTime = 520;
                } else if (FoldDeviceManager.isFullDisplayModeWithFoldDevice2()) {
                    animationTime = 450;
                }
            }
            HwWallpaperAnimation.startWallpaperAnimation("app_launch", animationTime);
        }
    }

    /**
     * The RT spring path needs every one of these, checked in order: the spring switch on, the
     * icon animated, no split screen, no multi-stack window among the opening tasks, the view's
     * package matching the opening task, no target of mode 100, a float view for ability cards,
     * the fast-launch switch for ability icons, and middle-ground mode not both enabled and
     * starting for this launch. Failing any of them selects the plain animator.
     */
    private boolean isRTSpringScene(RemoteAnimationTargetCompat[] targets, View view, BaseLaunchAnimation launchAnimation, boolean animateIcon) {
        if (!HwSpringAnimationManager.getSpringAnimationSwitch()) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> openAppTaskInfoList = getOpeningTaskInfo(targets);
        if (!animateIcon || launchAnimation.isSplitScreen() || isMultiWindow(openAppTaskInfoList) || !isLaunchViewAndActivityPackageMatch(openAppTaskInfoList, view)) {
            return false;
        }
        if (targets != null && Arrays.stream(targets).anyMatch(target -> target.mode == 100)) {
            return false;
        }
        RtFloatViewUtils.ViewType viewType = RtFloatViewUtils.getInstance().getViewType(view);
        if (viewType == RtFloatViewUtils.ViewType.ABILITY_CARD && !RtFloatViewManager.getInstance().isNeedFloatView()) {
            return false;
        }
        if (viewType == RtFloatViewUtils.ViewType.ABILITY_ICON && !HwSpringAnimationManager.isFastLaunchSwitchOpen()) {
            return false;
        }
        if (!MiddleGroundUtils.isMiddleGroundModeEnabled() || !launchAnimation.isStartMiddleGround()) {
            return true;
        }
        Logger.info(TAG, "MiddleGroundMode not use rt");
        return false;
    }

    /**
     * Null targets give an empty list. Null entries, targets of other modes and targets without
     * taskInfo are dropped.
     */
    private List<ActivityManager.RunningTaskInfo> getOpeningTaskInfo(RemoteAnimationTargetCompat[] targets) {
        if (targets == null) {
            return Collections.emptyList();
        }
        return Arrays.stream(targets).filter(target -> target != null && target.mode == 0 && target.taskInfo != null).map(target -> target.taskInfo).collect(Collectors.toList());
    }

    /**
     * True when any opening task that has wrapper info is in a multi-stack window mode; tasks
     * without wrapper info are skipped.
     */
    private boolean isMultiWindow(List<ActivityManager.RunningTaskInfo> openAppTaskInfoList) {
        return openAppTaskInfoList.stream().map(ActivityManagerWrapperEx::getRunningTaskInfo).filter(Optional::isPresent).map(Optional::get).map(info -> info.windowMode).anyMatch(MultiWindow::isMultiStackWindowMode);
    }

    /**
     * Uses the first task that yields a component, preferring the base intent's component over
     * baseActivity. Returns false only when a component and an ItemInfo tag both exist and their
     * packages differ. With no component, a null view or any other tag type it returns true.
     */
    private boolean isLaunchViewAndActivityPackageMatch(List<ActivityManager.RunningTaskInfo> openAppTaskInfoList, View view) {
        Optional<ComponentName> baseComponent = openAppTaskInfoList.stream().map(taskInfo -> {
            if (taskInfo.baseIntent == null || taskInfo.baseIntent.getComponent() == null) {
                return Optional.ofNullable(taskInfo.baseActivity);
            }
            return Optional.of(taskInfo.baseIntent.getComponent());
        }).filter(Optional::isPresent).findFirst().orElse(Optional.empty());
        if (baseComponent.isPresent() && view != null && (view.getTag() instanceof ItemInfo)) {
            String targetPackageName = baseComponent.get().getPackageName();
            String launchViewPackageName = ((ItemInfo) view.getTag()).getInfoPackageName();
            if (!Objects.equals(targetPackageName, launchViewPackageName)) {
                Logger.warn(TAG, String.format("launch viewPackageName(%s) not match activityPackageName(%s)", launchViewPackageName, targetPackageName));
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same precedence: base intent component first, then baseActivity. Empty when neither
     * exists.
     */
    private Optional<String> getPackageNameFromTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        ComponentName componentName = (runningTaskInfo.baseIntent == null || runningTaskInfo.baseIntent.getComponent() == null) ? runningTaskInfo.baseActivity : runningTaskInfo.baseIntent.getComponent();
        return componentName == null ? Optional.empty() : Optional.ofNullable(componentName.getPackageName());
    }

    private Pair<AnimatorSet, Runnable> getLauncherContentAnimator() {
        AnimatorSet launcherAnimatorSet = new AnimatorSet();
        Runnable endRunnable = () -> {
            if (Launcher.getLauncher() == null) {
                return;
            }
            Logger.info(TAG, "get Launcher content animator");
        };
        return new Pair<>(launcherAnimatorSet, endRunnable);
    }

    /**
     * Ends the app launch animation that is still running, so that a new gesture takes over.
     */
    public void finishRemoteAnim() {
        AnimationManager.cancelAnimation("launcher_anim");
    }

    /**
     * Builds a definition with the unlock runners and, when allowed, the back-home runner, then
     * registers it on the launcher activity. Needs the permission and a non-null launcher. A
     * NoClassDefFoundError from absent shared system classes is logged and ignored.
     */
    @Override
    public void registerRemoteAnimations() {
        if (hasControlRemoteAppTransitionPermission()) {
            try {
                RemoteAnimationDefinitionCompat definition = new RemoteAnimationDefinitionCompat();
                addRemoteAnimation(definition, true);
                Activity activity = Launcher.getLauncher();
                if (activity != null) {
                    new ActivityCompat(activity).registerRemoteAnimations(definition);
                }
            } catch (NoClassDefFoundError e) {
                Logger.err(TAG, "registerRemoteAnimations occur NoClassDefFoundError");
            }
        }
    }

    /**
     * Registers a definition built with canTakeScreenshot false, so it holds at most the unlock
     * runners and never the back-home runner.
     */
    @Override
    public void unregisterBackHomeRemoteAnimation() {
        if (hasControlRemoteAppTransitionPermission()) {
            try {
                RemoteAnimationDefinitionCompat definition = new RemoteAnimationDefinitionCompat();
                addRemoteAnimation(definition, false);
                Activity activity = Launcher.getLauncher();
                if (activity != null) {
                    new ActivityCompat(activity).registerRemoteAnimations(definition);
                }
            } catch (NoClassDefFoundError e) {
                Logger.err(TAG, "unregisterBackHomeRemoteAnimation occur NoClassDefFoundError");
            }
        }
    }

    /**
     * True when any mode-1 target belongs to the launcher's task; false with a null launcher.
     */
    private boolean launcherIsTargetWithMode(RemoteAnimationTargetCompat[] targets) {
        Activity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        int launcherTaskId = launcher.getTaskId();
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == 1 && target.taskId == launcherTaskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0 is the platform's granted result.
     */
    private boolean hasControlRemoteAppTransitionPermission() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        return launcher.checkSelfPermission("android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS") == 0;
    }

    /**
     * A 20 ms animator whose listener places the unlock targets when the animator starts.
     */
    private Animator getUnlockWindowAnimator(RemoteAnimationTargetCompat[] targets) {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(20L);
        anim.addListener(new UnlockWindowListener(targets));
        return anim;
    }

    /**
     * On animation start, shows every target unscaled: no matrix, cropped to its container bounds,
     * full alpha and no corner radius. The changes are applied through the drag layer's synced
     * transaction applier. Nothing is applied when the launcher or the drag layer is null.
     */
    private static class UnlockWindowListener extends AnimatorListenerAdapter {
        private final RemoteAnimationTargetCompat[] mTargets;

        UnlockWindowListener(RemoteAnimationTargetCompat[] targets) {
            this.mTargets = targets;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[this.mTargets.length];
            int i = this.mTargets.length - 1;
            while (i >= 0) {
                RemoteAnimationTargetCompat target = this.mTargets[i];
                params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(target.leash).withMatrix(null).withWindowCrop(target.sourceContainerBounds).withAlpha(1.0f).withCornerRadius(0.0f).build();
                i--;
            }
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                DragLayer dragLayer = launcher.getDragLayer();
                if (dragLayer != null) {
                    new SyncRtSurfaceTransactionApplierCompat(dragLayer).scheduleApply(params);
                }
            }
        }
    }

    /**
     * Runs the unlock-into-launcher animation for the transitions registered in
     * addRemoteAnimation.
     */
    class UnlockLauncherAnimationRunner extends LauncherAnimationRunner {
        UnlockLauncherAnimationRunner(Handler handler, boolean startAtFrontOfQueue) {
            super(handler, startAtFrontOfQueue);
        }

        @Override
        public void onCreateAnimation(RemoteAnimationTargetCompat[] targetCompatArray, LauncherAnimationRunner.AnimationResult result) {
            PerfTestUtils.traceOnceForBeta("createUnlockAnim");
            Logger.info(TAG, " UnlockLauncherAnimation onCreateAnimation");
            onCreateAnimationHandler(targetCompatArray, result);
        }

        /**
         * Without a launcher, an unlock manager or targets, this only makes the launcher visible.
         * With isHiboardShowing or the apps view visible, it makes the launcher visible and calls
         * finishExistingAnimation. If the launcher has not been resumed and the provider is not
         * covered by an activity, the same targets and result are handled again after the next
         * resume, posted to the main handler. Otherwise, one target with an enabled manager uses
         * the launcher's own animation; anything else gets the system scale animation plus a 250
         * ms wallpaper animation.
         */
        private void onCreateAnimationHandler(RemoteAnimationTargetCompat[] targetCompatArray, LauncherAnimationRunner.AnimationResult result) {
            Logger.info(TAG, " UnlockLauncherAnimation onCreateAnimationHandler");
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                Logger.info(TAG, " launcher = null ");
                ViewUtils.setLauncherVisibleInFingerBoost(true);
                return;
            }
            UnlockAnimationManager manager = launcher.getUnlockAnimationManager();
            if (manager == null || targetCompatArray == null) {
                Logger.info(TAG, " manager = null ");
                ViewUtils.setLauncherVisibleInFingerBoost(true);
            } else if (!launcher.isHiboardShowing() && !launcher.isAppsViewVisible()) {
                LauncherProvider provider = LauncherApplication.getActiveInstance().getLauncherProvider();
                if (!launcher.hasBeenResumed() && !provider.isCoverByActivity()) {
                    Logger.info(TAG, " launcher has not been resumed");
                    // Retry once the launcher has been resumed
                    launcher.addOnResumeCallback(() -> UiUtil.postAsyncCallback(QuickstepAppTransitionManagerImpl.this.mHandler,
                            () -> onCreateAnimationHandler(targetCompatArray, result)));
                    return;
                }
                Utilities.startEAS(4416);
                AnimatorSet animSet = AnimationManager.createInterruptAnimSet(557064, AnimationManager.InterruptType.END);
                ApsServiceHelper.notifyAnimationBegin("UNLOCK_INTO_LAUNCHER", animSet.hashCode());
                launcher.getStateManager().setCurrentAnimation(animSet);
                if (isUseLauncherAnimation(manager, targetCompatArray.length)) {
                    animSet.play(QuickstepAppTransitionManagerImpl.this.getUnlockWindowAnimator(targetCompatArray));
                    manager.onCreateRemoteAnimation(animSet);
                } else {
                    HwWallpaperAnimation.startWallpaperAnimation("unlock", 250);
                    animSet.play(QuickstepAppTransitionManagerImpl.this.getSystemUnlockAnimator(targetCompatArray));
                }
                if (result != null) {
                    animSet.addListener(getUnlockAnimatorListener(animSet));
                    result.setAnimation(animSet);
                }
                // The visible runnable is posted even when result is null.
                int delay = getVisibleRunnableDelay();
                Logger.info(TAG, " onCreateAnimation postDelayed setVisible. delay:" + delay);
                ExecutorsEx.UI_HELPER_EXECUTOR.execute(QuickstepAppTransitionManagerImpl.this.setVisibleRunnable, (long) delay);
            } else {
                Logger.info(TAG, " hiboard showing or appsViewVisible recovery");
                ViewUtils.setLauncherVisibleInFingerBoost(true);
                finishExistingAnimation();
            }
        }

        /**
         * On start, the listener sets the drag layer alpha to 1. The begin and end notifications
         * share the set's hashCode as their id.
         */
        private AnimatorListenerAdapter getUnlockAnimatorListener(AnimatorSet animSet) {
            return new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    PerfTestUtils.beginTraceForBeta("unlockAnim");
                    AnimationFrameUtils.setJankSceneStart(54);
                    if (Launcher.getLauncher() != null) {
                        LauncherVisibleUtils.setViewAlpha(Launcher.getLauncher().getDragLayer(), "unLockAnimStart", 1.0f);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    PerfTestUtils.endTraceForBeta();
                    ApsServiceHelper.notifyAnimationEnd("UNLOCK_INTO_LAUNCHER", animSet.hashCode());
                    AnimationFrameUtils.setJankSceneEnd(54);
                }
            };
        }

        /**
         * Skips the unlock animation while the workspace is loading. On a foldable device with a
         * fold animation ready, that fold animation is cleared and the unlock is skipped too.
         * Otherwise the animation starts.
         */
        @Override
        protected boolean shouldStartAnimation() {
            if (Launcher.getLauncher() != null && Launcher.getLauncher().isWorkspaceLoading()) {
                Logger.warn(TAG, "Workspace is loading. Do not do unlock animation.");
                return false;
            } else if (!FoldDeviceManager.isFoldable() || !FoldAnimationManager.getInstance().isFoldAnimationReady()) {
                return true;
            } else {
                Logger.warn(TAG, "FoldAnimation is ready. Do not do unlock animation.");
                FoldAnimationManager.getInstance().clearFoldAnimation();
                return false;
            }
        }

        private int getVisibleRunnableDelay() {
            return HwWallpaperAnimation.isSuperWallpaperEffectEnable(Launcher.getLauncher()) ? 50 : 20;
        }

        /**
         * The launcher animation is used only for exactly one target; two targets take the system
         * animator even when the manager is enabled.
         */
        private boolean isUseLauncherAnimation(UnlockAnimationManager manager, int targetNum) {
            Logger.info(TAG, "isUseLauncherAnimation UnlockManagerEnable=%b,targetNum=%d", Boolean.valueOf(manager.isEnable()), Integer.valueOf(targetNum));
            return manager.isEnable() && targetNum == 1;
        }
    }

    /**
     * Each call builds a new runner, so each unlock transition gets its own instance, not placed
     * at the front of the queue.
     */
    RemoteAnimationRunnerCompat getUnlockRunner() {
        return new UnlockLauncherAnimationRunner(this.mHandler, false);
    }

    /**
     * Scales the targets from 1.06 down to 1.0 over 250 ms. The matrix maps a point p to position
     * + center + scale*(p - center). For example, for a 1080-wide target at x 0, the left edge
     * starts at 540 - 1.06*540 = -32.4 and reaches 0 when the scale is 1. A frame is skipped when
     * the launcher or the drag layer is null.
     */
    private Animator getSystemUnlockAnimator(RemoteAnimationTargetCompat[] targets) {
        ValueAnimator anim = ValueAnimator.ofFloat(1.06f, 1.0f);
        anim.setDuration(250).setInterpolator(Interpolators.DEACCEL_1_5);
        // Scales every target around its center and moves it to its position
        anim.addUpdateListener(animation -> {
            float scale = (Float) animation.getAnimatedValue();
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] params = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[targets.length];
            for (int i = targets.length - 1; i >= 0; i--) {
                RemoteAnimationTargetCompat target = targets[i];
                Matrix matrix = new Matrix();
                float centerX = ((float) target.sourceContainerBounds.width()) / 2.0f;
                float centerY = ((float) target.sourceContainerBounds.height()) / 2.0f;
                matrix.preScale(scale, scale);
                matrix.preTranslate(-centerX, -centerY);
                matrix.postTranslate(centerX, centerY);
                matrix.postTranslate((float) target.position.x, (float) target.position.y);
                params[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(target.leash).withMatrix(matrix).withAlpha(1.0f).withCornerRadius(0.0f).build();
            }
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                DragLayer dragLayer = launcher.getDragLayer();
                if (dragLayer != null) {
                    new SyncRtSurfaceTransactionApplierCompat(dragLayer).scheduleApply(params);
                }
            }
        });
        return anim;
    }

    /**
     * When either unlock manager is supported, unlock runners go on transitions 21 and 20 with a
     * 250 ms duration. The back-home runner goes on transition 13 only when screenshots are
     * allowed, the animation level is 0 and gesture navigation is on.
     */
    private void addRemoteAnimation(RemoteAnimationDefinitionCompat definition, boolean canTakeScreenshot) {
        if (UnlockAnimationManagerFactory.isSupport() || SoftLightUnlockAnimationManager.isUnlockUseSoftLightAnim()) {
            definition.addRemoteAnimation(21, 2, new RemoteAnimationAdapterCompat(getUnlockRunner(), 250, 0));
            definition.addRemoteAnimation(20, 2, new RemoteAnimationAdapterCompat(getUnlockRunner(), 250, 0));
        }
        if (canTakeScreenshot && RoPropConstant.LAUNCHER_ANIM_LEVEL == 0 && GestureUtil.isGestureNav()) {
            definition.addRemoteAnimation(13, 2, new RemoteAnimationAdapterCompat(new BackHomeRemoteAnimRunner(this.mHandler), -1, 0, true));
        }
    }

    /**
     * Subclasses add the recents task launch to the set; composeAppLaunchAnimation calls this with
     * the real targets.
     */
    protected abstract void composeRecentsLaunchAnimator(AnimatorSet animatorSet, View view, RemoteAnimationTargetCompat[] targets, boolean launcherClosing);

    /**
     * True while a set carrying mForceInvisibleListener is running.
     */
    public boolean isAnimateRun() {
        return this.mIsAnimationStart;
    }
}
