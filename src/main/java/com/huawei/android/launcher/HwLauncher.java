/*
 * Runs the launcher activity's device-specific behaviour on top of EditableLauncher. onCreate and
 * onDestroy register and remove settings observers, activity notifiers, window blur and the
 * screen-rate observer. onStart and onStop register and drop the restricted-app listener, and
 * onStop also logs item counts and triggers memory recycling. onResume and onPause defer their
 * queued callbacks until the main queue goes idle, with 5 s as the upper bound. Icon clicks pass
 * through a double-tap guard, a reverse spring-animation check and a defer-until-resumed path
 * before the activity is started. The uninstall dialogs feed their results back through
 * uninstallProcess, which is keyed by an integer process code.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.hwsystemmanager.HsmSecurityProxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.airbnb.lottie.LottieCompositionFactory;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.utils.CeliaAbilityFormHelper;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.HwEaSurfaceSpringAnimation;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwSpringAnimationUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LivingActivityCacheManager;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.cota.CotaManager;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.HwActivityNotifierEx;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.graphics.RotationHelper;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.locale.LocaleConfiguration;
import com.huawei.android.launcher.locale.LocaleConfigurationHelper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.TouchInterationManager;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.util.uioverrides.UiFactory;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.uninstall.BatchUninstallDialog;
import com.huawei.android.launcher.uninstall.UninstallAppDialog;
import com.huawei.android.launcher.uninstall.UninstallProcessInterface;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.SaveUtil;
import com.huawei.android.launcher.utils.SettingsObserver;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.launcher.utils.system.RunningState;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.thread.RunnableWithId;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.launcher.cust.EnterpriseManager;
import com.huawei.launcher.cust.MatchCardLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Also the UninstallProcessInterface callback target: uninstall dialogs call uninstallProcess on
 * this activity, and onCreateDialog builds those dialogs from the uninstaller's lists and
 * mUninstallShortcutInfo.
 */
@SuppressLint("Registered")
public class HwLauncher extends EditableLauncher implements UninstallProcessInterface {

    /**
     * Static, so every instance shares it. It stays null until checkForLocaleChange has read it in
     * the background. When the locale, MCC or MNC differ, it is updated in place and then written
     * back.
     */
    private static LocaleConfiguration sLocaleConfiguration;

    /**
     * elapsedRealtime of the previous icon click, read by the double-tap guard in
     * startActivityByClickIcon. processNotResumeStart sets it to 0 so that the deferred replay of
     * a click is not rejected as a double tap.
     */
    private long mLastOnClickTime;

    private GestureIndicatorObserver mGestureIndicatorObserver;

    private SystemGestureNavObserver mGestureNavObserver;

    private LauncherOpRecordUtils.SystemHiViewObserver mHiViewObserver;

    private ContentObserver mScreenFreqObserver;

    /**
     * Pending trust-space notification posted by setStartServiceRunner. The runnable sets this
     * field back to null when it runs, so startTrustSpaceService runs it at most once.
     */
    private Runnable mTrustSpaceServiceRunnable;

    /**
     * Both notifiers are created, registered and cleared on BINDER_HELPER_EXECUTOR, not on the
     * main thread.
     */
    private IHwActivityNotifierEx mFreeformWindowNotifier;

    private IHwActivityNotifierEx mDisplayChangedNotifier;

    /**
     * Set on the calling thread before the listening task is queued, so a second
     * startWidgetListening call made before that task runs returns early. Cleared by
     * stopWidgetListening or when startListening throws.
     */
    private boolean mHasWidgetListen = false;

    /**
     * This flag and mIsMotionEventInAbilityForm are set from outside through their setters.
     * dispatchTouchEvent clears both on ACTION_UP or ACTION_CANCEL, so neither outlives one
     * gesture.
     */
    private boolean mIsMotionEventInWidgetArea = false;

    private boolean mIsMotionEventInAbilityForm = false;

    private boolean mIsInCombinationFormAnimation = false;

    /**
     * A single static instance, so onStart registers and onStop unregisters the same listener
     * object. A null info is only logged; otherwise the package and its restricted state go to
     * handleMaliAppInfoChanged, which applies them on the UI thread.
     */
    private static HsmSecurityProxy.MaliAppInfoListener sMaliAppInfoListener = info -> {
        if (info != null) {
            handleMaliAppInfoChanged(info.packageName, info.isRestricted);
        } else {
            Logger.info("Launcher", "the returned maliciousAppInfo is null!");
        }
    };

    /**
     * Counts doRecycle calls since the last full recycle; doRecycle resets it to 0 once it reaches
     * 20.
     */
    private int mRecycleCountDown = 0;
    /**
     * Stays true until handleFirstCreateWhenLand actually hides the drag layer, so a first resume
     * that is not in landscape leaves the check armed for later calls.
     */
    private boolean mIsFirstCreate = true;
    /**
     * True while the drag layer is hidden by handleFirstCreateWhenLand. revertHideWhenCreateInLand
     * clears it when the next configuration change is handled.
     */
    private boolean mHasHideDragWhenCreateInLand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // reset UserInfoCache
        UserInfoCache.getInstance().clear();
        // Resets per-create state so that the landscape-hide check and both idle-callback phases
        // start out pending for this instance.
        mIsFirstCreate = true;
        mHasWidgetListen = false;
        mIsQueueIdleAfterResume = true;
        mIsQueueIdleAfterPause = true;
        FoldDeviceManager.updateDisplayMode(this);
        FoldDeviceManager.registerFoldDisplayMode();
        // Turns the default display's current rotation into an activity orientation and stores it
        // globally, before super.onCreate builds the launcher.
        int activityInfoOrientation = RotationHelper.rotationToActivityOrientation(
                getSystemService(WindowManager.class)
                        .getDefaultDisplay().getRotation());
        DisplayRotationListener.setActivityInfoOrientation(activityInfoOrientation);
        Logger.info("Launcher", String.format(Locale.ENGLISH, "onCreate setActivityInfoOrientation:%d",
                activityInfoOrientation));

        LayoutConfigFactory.getMaterial().reCalculateDefaultMaterial(getApplicationContext());
        LauncherAnimUtils.setBackHomeAnimationStatus(false);
        LauncherAnimUtils.setIsLaunchingTask(false);
        // Everything from here to super.onCreate runs before the base class creates its views: the
        // provider query, observers, notifiers and window blur attributes.
        callSearchSupportedProvider();
        registerObserver();
        registerActivityNotifier();
        LivingActivityCacheManager.getInstance().register();
        setSystemWindowBlur();
        super.onCreate(savedInstanceState);

        // Registered only after super.onCreate, and unregistered in onDestroy when it is non-null.
        mLauncherStateInfo = LauncherStateInfo.getInstance();
        mLauncherStateInfo.register(this);
        PackageManager pkgMgr = getPackageManager();
        // isDeviceUpgrading keeps its previous value when no PackageManager is available.
        if (pkgMgr != null) {
            isDeviceUpgrading = pkgMgr.isDeviceUpgrading();
            Logger.info("Launcher", "isDeviceUpgrading is " + isDeviceUpgrading);
        }

        HwNotchUtils.getInstance(this).initConfig(this);
        HomeMoreSettingsUtils.updateIsSupportAddFa2Hiboard();
        enableJsFormCache(getApplicationContext());
        // The screen-rate observer exists only when IS_USE_SOFTLIGHT_ANIM is set; onDestroy
        // unregisters it only if it was created.
        if (RoPropConstant.IS_USE_SOFTLIGHT_ANIM) {
            initScreenFreqObserver();
        }
        LauncherOpRecordUtils.setTimeTask();
    }

    /**
     * When recent-task blur is supported, enables blur on the decor view with mode 1 once the
     * window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            View decorView = getWindow().getDecorView();
            WindowManagerEx.setBlurMode(decorView, 1);
            ViewEx.setBlurEnabled(decorView, true);
        }
    }

    /**
     * Reads the secure setting "hw_screen_freq", defaulting to Workspace.SCREEN_DEFAULT_FREQ, and
     * pushes it to the workspace now and again on every change. new Handler() binds to the calling
     * thread's Looper, so change callbacks arrive on the thread that ran onCreate. If the
     * workspace is null at any of these points, that update is skipped.
     */
    private void initScreenFreqObserver() {
        int screenRate = android.provider.Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                "hw_screen_freq", Workspace.SCREEN_DEFAULT_FREQ);
        if (getWorkspace() != null) {
            getWorkspace().setScreenRate(screenRate);
        }
        mScreenFreqObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                if (getWorkspace() != null) {
                    int screenRate = android.provider.Settings.Secure.getInt(
                            getApplicationContext().getContentResolver(),
                            "hw_screen_freq", Workspace.SCREEN_DEFAULT_FREQ);
                    getWorkspace().setScreenRate(screenRate);
                }
            }
        };
        // Registers through the application context's resolver, which is the same resolver
        // onDestroy uses to unregister it.
        if (getApplicationContext() != null && getApplicationContext().getContentResolver() != null) {
            getApplicationContext().getContentResolver().registerContentObserver(
                    android.provider.Settings.Secure.getUriFor("hw_screen_freq"), false, mScreenFreqObserver);
        }
    }

    /**
     * Enables the JS form cache on FA_HELPER_EXECUTOR so that onCreate does not wait for it.
     */
    private void enableJsFormCache(Context context) {
        Executors.FA_HELPER_EXECUTOR.execute(() -> AbilityFormUtil.enableJsFormCache(context));
    }

    /**
     * Returns without changes unless system blur or recent blur is supported. The hw flag depends
     * on recent-blur support and the blur style on system-blur support. Both are added through a
     * LayoutParamsEx wrapper around the window attributes, and the attributes are then set on the
     * window again.
     */
    private void setSystemWindowBlur() {
        if (!FeatureUtil.isSupportSystemBlur() && !UnifiedBlurUtils.isSupportRecentBlur()) {
            return;
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx attrsEx = new WindowManagerEx.LayoutParamsEx(attrs);
        attrsEx.addHwFlags(UnifiedBlurUtils.isSupportRecentBlur() ? 50331648 : 33554432);
        attrsEx.setBlurStyle(FeatureUtil.isSupportSystemBlur() ? 2 : 106);
        getWindow().setAttributes(attrs);
    }

    /**
     * Returns early when there is no active application instance or when the assistant package is
     * not enabled. Otherwise it validates the provider URI on the thread pool and calls its
     * "checkIconNeedShow" method. An IllegalArgumentException, such as for an absent provider, is
     * logged and dropped.
     */
    private void callSearchSupportedProvider() {
        final Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }
        if (!PackageManagerHelper.checkApkEnabled(context.getPackageManager(), "com.huawei.hiassistantoversea")) {
            Logger.err("Launcher", "callSearchSupportedProvider apk hiassistantoversea is not enabled");
            return;
        }
        ThreadPoolManager.executeRunnable(() -> {
            try {
                Logger.info("Launcher", "callSearchSupportedProvider");
                Uri uri = Uri.parse("content://com.huawei.hiassistantoversea.setting.search.SearchSupportedProvider");
                if (SaveUtil.isValid(this, uri)) {
                    ProviderCallUtils.providerCall(this, uri, "checkIconNeedShow", null, null);
                }
            } catch (IllegalArgumentException e) {
                Logger.err("Launcher", "Provider does not exists " + e);
            }
        }, "HwLauncher.callSearchSupportedProvider");
    }

    /**
     * Cancels any recycle runnable still pending in RunningState. Then, on the binder executor, it
     * registers the restricted-app listener and applies the current list through
     * refreshMaliAppinfos, so those binder calls leave the main thread.
     */
    @Override
    protected void onStart() {
        super.onStart();
        RunningState.removeRecycleMemoryRunnable();

        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper(() -> {
            HsmSecurityProxy.registMaliAppInfoListener(sMaliAppInfoListener, 1);
            refreshMaliAppinfos();
        }, "HwLauncher.onStart"));
    }

    /**
     * The pause-phase callbacks run only after the main queue goes idle or 5 s have passed, not
     * inside onPause itself.
     */
    @Override
    protected void onPause() {
        super.onPause();
        doPauseWorkAfterQueueIdle();
    }

    /**
     * Unregisters both notifiers on the binder executor, the same executor that registered them.
     * It also clears the screen-casting package name held by HwSpringAnimationUtils.
     */
    private void unRegisterActivityNotifier() {
        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(() -> {
            ActivityManagerEx.unregisterHwActivityNotifier(mFreeformWindowNotifier);
            mFreeformWindowNotifier = null;

            ActivityManagerEx.unregisterHwActivityNotifier(mDisplayChangedNotifier);
            HwSpringAnimationUtils.getInstance().clearScreenCastingPkgName();
            mDisplayChangedNotifier = null;
        });
    }

    /**
     * The idle handler returns false, so it fires once: it cancels the pending 5000 ms post and
     * posts the work right away. For example, if the queue idles 300 ms after onPause, the work
     * runs at about 300 ms. If the delayed post runs first and the idle handler fires later, the
     * work runs again, but that second pass finds the callback list already cleared.
     */
    private void doPauseWorkAfterQueueIdle() {
        Runnable pauseWorkAfterIdle = () -> {
            Logger.info("Launcher", "doPauseQueueIdleCallbacks %d", mOnPauseQueueIdleCallbacks.size());
            mIsQueueIdleAfterPause = false;
            doPauseQueueIdleCallbacks();
        };
        MessageQueue.IdleHandler pauseIdleHandler = () -> {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(pauseWorkAfterIdle);
            Executors.MAIN_EXECUTOR.getHandler().post(pauseWorkAfterIdle);
            Logger.info("Launcher", "addPauseIdleHandler");
            return false;
        };
        Looper.myQueue().addIdleHandler(pauseIdleHandler);
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(pauseWorkAfterIdle, 5000L);
    }

    /**
     * Runs the non-null pause callbacks in list order and then empties the list, so each queued
     * callback runs once per pause.
     */
    private void doPauseQueueIdleCallbacks() {
        if (!mOnPauseQueueIdleCallbacks.isEmpty()) {
            for (Runnable runnable : mOnPauseQueueIdleCallbacks) {
                if (runnable == null) {
                    continue;
                }
                runnable.run();
            }
            mOnPauseQueueIdleCallbacks.clear();
        }
    }

    /**
     * Stops card guide views without animation, interrupts animation 16, unregisters the
     * restricted-app listener off the main thread and logs item counts. It then resets sys-UI
     * state 4, runs any pending trust-space notification at once and counts a recycle pass.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mDragLayer != null && mDragLayer.getCardFolderGuideView() != null) {
            // dismiss card animation while the activity onStop
            mDragLayer.getCardFolderGuideView().removeAllViewWithoutAnimation();
        }
        AnimationManager.interrupt(16);

        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper(
                () -> HsmSecurityProxy.unregistMaliAppInfoListener(sMaliAppInfoListener), "HwLauncher.onStop"));
        dumpStatistics();
        LauncherAnimUtils.resetSysUiState(4);
        startTrustSpaceService();
        doRecycle("launcher onStop");
    }

    /**
     * The landscape-hide check runs before super.onResume, with the orientation check switched on,
     * so the drag layer can be hidden before the base resume work.
     */
    @Override
    protected void onResume() {
        handleFirstCreateWhenLand(true);
        RecentsAnimUtils.closeAnimationTurboForSnapshotAnimation(false);
        super.onResume();
        LauncherStateInfo.getInstance().printRealtimeViewState();

        doResumeWorkAfterQueueIdle();
    }

    /**
     * Registers two notifiers on the binder executor. "freeformWindowStateChange" bundles go to
     * freeformBundleConsumer and "displaySwitch" bundles go to displayChangedBundleConsumer of
     * HwSpringAnimationUtils.
     */
    private void registerActivityNotifier() {
        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(() -> {
            mFreeformWindowNotifier = new HwActivityNotifierEx() {

                @Override
                public void call(Bundle bundle) {
                    HwSpringAnimationUtils.getInstance().freeformBundleConsumer(bundle);
                }
            };
            ActivityManagerEx.registerHwActivityNotifier(mFreeformWindowNotifier, "freeformWindowStateChange");

            mDisplayChangedNotifier = new HwActivityNotifierEx() {

                @Override
                public void call(Bundle bundle) {
                    HwSpringAnimationUtils.getInstance().displayChangedBundleConsumer(bundle);
                }
            };
            ActivityManagerEx.registerHwActivityNotifier(mDisplayChangedNotifier, "displaySwitch");
        });
    }

    /**
     * Uses the same idle-or-5000 ms pattern as the pause path. Clearing mIsQueueIdleAfterResume
     * marks the resume-phase idle work as done.
     */
    private void doResumeWorkAfterQueueIdle() {
        Runnable onIdle = () -> {
            Logger.info("Launcher", "doQueueIdleCallbacks " + mOnResumeQueueIdleCallbacks.size());
            mIsQueueIdleAfterResume = false;
            doQueueIdleCallbacks();
        };
        MessageQueue.IdleHandler idleHandler = () -> {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(onIdle);
            Executors.MAIN_EXECUTOR.getHandler().post(onIdle);
            Logger.info("Launcher", "addIdleHandler");
            return false;
        };
        Looper.myQueue().addIdleHandler(idleHandler);
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(onIdle, 5000L);
    }

    /**
     * Runs every queued resume callback in order and then clears the list. Unlike the pause list,
     * entries here are called without a null check.
     */
    private void doQueueIdleCallbacks() {
        if (mOnResumeQueueIdleCallbacks.size() > 0) {
            for (Runnable runnable : mOnResumeQueueIdleCallbacks) {
                runnable.run();
            }
            mOnResumeQueueIdleCallbacks.clear();
        }
    }

    /**
     * Teardown mirrors onCreate: observers, notifiers, state info, caches and the screen-rate
     * observer are released before super.onDestroy. The touch interaction consumer is restored
     * only after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        FoldDeviceManager.unregisterFoldDisplayMode();
        // 注销观察者
        unRegisterObserver();

        unRegisterActivityNotifier();

        LivingActivityCacheManager.getInstance().unregister();
        if (null != mLauncherStateInfo) {
            mLauncherStateInfo.unRegister();
        }

        // clear UserInfoCache
        UserInfoCache.getInstance().clear();

        // clear cell layout cache
        FormCombinationLayoutUtils.clearFormLayoutCellLayoutInfoMap();

        if (null != mScreenFreqObserver) {
            if (getApplicationContext() != null && getApplicationContext().getContentResolver() != null) {
                getApplicationContext().getContentResolver().unregisterContentObserver(mScreenFreqObserver);
            }
            mScreenFreqObserver = null;
        }
        super.onDestroy();
        TouchInteractionService.restoreConsumerOnDestroy();
    }

    /**
     * Launcher is hiding by Not-Draw when rotate activity.
     *
     * @return true if Launcher hide first.
     */
    public boolean isLauncherHidingInPendingRotate() {
        // Passes false, so only the layout configuration has to be landscape; the current display
        // orientation is not checked here.
        return mHasHideDragWhenCreateInLand && isScreenAndLayoutAllLand(false);
    }

    /**
     * Returns false whenever Settings.getOrientationEnabled() is true. Otherwise the current
     * layout config must be landscape, and when needOrientationCheck is set
     * DisplayRotationListener must also report ORIENTATION_LANDSCAPE. For example, with
     * needOrientationCheck false, a landscape layout gives true even while the display reports
     * portrait.
     */
    private boolean isScreenAndLayoutAllLand(boolean needOrientationCheck) {
        final boolean isNeedKeepPortrait = Settings.getOrientationEnabled();
        if (isNeedKeepPortrait) {
            return false;
        }
        return ((!needOrientationCheck)
                || DisplayRotationListener.getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                && LauncherLayoutManager.getInstance().getCurrentConfig(this, false).isScreenLand();
    }

    /**
     * Hide workspace when first create in land-mode.
     *
     * @param needOrientationCheck whether need orientation check
     */
    public void handleFirstCreateWhenLand(boolean needOrientationCheck) {
        // Acts only on the first create or while the hide is still active. On a pad whose
        // launcher-rotate preference is off, nothing is hidden. If the drag layer is null the
        // flags stay unchanged, so a later call can still hide it.
        if (!mIsFirstCreate && !mHasHideDragWhenCreateInLand) {
            return;
        }
        if (isScreenAndLayoutAllLand(needOrientationCheck)) {
            if (Utilities.isPad() && !Settings.getLauncherRotateCheckSharePre()) {
                Logger.info("Launcher", "Device is pad and auto rotate is false,no need to hide.");
            } else if (null != getDragLayer()) {
                LauncherVisibleUtils.setVisibility(getDragLayer(), View.INVISIBLE,
                        "handleFirstCreateWhenLand");
                Logger.info("Launcher", "Hide dragLayer because 1st create in land-mode.");
                mIsFirstCreate = false;
                mHasHideDragWhenCreateInLand = true;
            }
        }
    }

    /**
     * The landscape hide is undone before the base class handles the new configuration, so the
     * drag layer becomes visible again on the first configuration change after creation.
     */
    @Override
    protected void postHandleConfigChange(Configuration newConfig, boolean modeChange) {
        revertHideWhenCreateInLand();
        super.postHandleConfigChange(newConfig, modeChange);
    }

    /**
     * Returns early when nothing was hidden or when there is no drag layer; in the latter case the
     * flag stays set.
     */
    private void revertHideWhenCreateInLand() {
        if (!mHasHideDragWhenCreateInLand || null == getDragLayer()) {
            return;
        }
        Logger.info("Launcher", "Revert hide DragLayer");
        LauncherVisibleUtils.setVisibility(getDragLayer(), View.VISIBLE,
                "revertHideWhenCreateInLand");
        mHasHideDragWhenCreateInLand = false;
    }

    /**
     * Logs workspace counts; it returns early if the model has no workspace item list. Example: 30
     * items including two folders holding 5 and 3 shortcuts give "Icon:30 … Folder:2 Icon in
     * folder:8". The drawer count stays 0 unless this instance is a DrawerLauncher.
     */
    private void dumpStatistics() {
        List<ItemInfo> items = LauncherModel.getWorkspaceItems();
        if (items == null) {
            return;
        }
        int folderCount = 0;
        int itemCountInFolders = 0;
        for (ItemInfo info : items) {
            if (info instanceof FolderInfo) {
                ++folderCount;
                itemCountInFolders += ((FolderInfo) info).getFolderShortcutCount();
            }
        }
        // If we are on DrawerLauncher, get application count in drawer,
        // or "0" will be shown;
        int appCountInDrawer = 0;
        if (this instanceof DrawerLauncher && getModel() != null && getModel().getAllAppData() != null) {
            appCountInDrawer = getModel().getAllAppData().size();
        }

        int formCount = 0;
        if (getAbilityFormHost() != null && getAbilityFormHost().getViews() != null) {
            formCount = getAbilityFormHost().getViews().size();
        }

        Logger.ii("Launcher", String.format(Locale.ENGLISH,
                "Icon:%d Widget:%d Folder:%d Icon in folder:%d in drawer:%d abilityForms:%d",
                items.size(), LauncherModel.getWidgetCount(), folderCount, itemCountInFolders,
                appCountInDrawer, formCount));
    }

    /**
     * Clears the Lottie cache on every call and queues a background recycle. The counter runs 0 to
     * 19, and trimMemory runs when it is a nonzero multiple of 8. Trace: calls 1–20 see counter
     * values 0–19, so calls 9 and 17 trim; call 21 sees 20, runs a full recycleMemory and resets
     * the counter to 0.
     */
    private void doRecycle(String reason) {
        Logger.info("Launcher", "doRecycle -> reason:" + reason + " mRecycleCountDown:" + mRecycleCountDown);
        LottieCompositionFactory.clearCache(this);
        if (mRecycleCountDown >= 20) {
            RunningState.recycleMemory(reason);
            mRecycleCountDown = 0;
            RunningState.recycleMemoryBackground();
        } else {
            RunningState.recycleMemoryBackground();
            if (mRecycleCountDown != 0 && mRecycleCountDown % 8 == 0) {
                Logger.info("Launcher", "doRecycle -> start trimMemory");
                PerfUtil.trimMemory();
            }
            mRecycleCountDown++;
        }
    }

    /**
     * Any exception from the query leaves the list null, and the method then returns without
     * changes. Each non-null returned entry is applied with its own restricted flag, and its
     * package name is recorded. Afterwards every package in MaliciousAppHelper's cached set that
     * was not returned is marked unrestricted. That pass iterates a local copy of the cached set.
     */
    private void refreshMaliAppinfos() {
        List<HsmSecurityProxy.MaliciousAppInfo> maliAppInfos = null;
        try {
            maliAppInfos = HsmSecurityProxy.getMaliciousAppInfos(1);
        } catch (IllegalStateException e) {
            Logger.warn("Launcher", "refreshMaliAppinfos IllegalStateException. " + e.getMessage());
        } catch (Exception e) {
            Logger.warn("Launcher", "refreshMaliAppinfos Exception.");
        }
        if (null == maliAppInfos) {
            Logger.info("Launcher", "refreshMaliAppinfos getMaliciousAppInfos is null!");
            return;
        }
        List<String> restrictPkgs = new ArrayList<>(maliAppInfos.size());
        for (HsmSecurityProxy.MaliciousAppInfo maliciousAppInfo : maliAppInfos) {
            if (maliciousAppInfo == null) {
                continue;
            }
            handleMaliAppInfoChanged(maliciousAppInfo.packageName, maliciousAppInfo.isRestricted);
            restrictPkgs.add(maliciousAppInfo.packageName);
        }

        List<String> cachedMaliApps = new ArrayList<>(8);
        cachedMaliApps.addAll(MaliciousAppHelper.getMaliciousApps());
        for (String pkgName : cachedMaliApps) {
            if (restrictPkgs.contains(pkgName)) {
                continue;
            }
            handleMaliAppInfoChanged(pkgName, false);
        }
    }

    /**
     * Static so that the static listener can call it. It works on the current
     * Launcher.getLauncher() instance and does nothing if there is none. The update runs on that
     * launcher's UI thread, and the mark bitmap is refreshed with "add_malicious_mark_flag"
     * whether the package became restricted or unrestricted.
     */
    private static void handleMaliAppInfoChanged(final String packageName, final boolean isRestricted) {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        launcher.runOnUiThread(() -> {
            Logger.info("Launcher", String.format(Locale.ENGLISH,
                    "handleMaliAppInfoChanged packageName=%s isRestricted=%b", packageName, isRestricted));
            final LauncherModel model = launcher.getModel();
            if (TextUtils.isEmpty(packageName) || model == null) {
                Logger.warn("Launcher", "packageName or mModel is null, return");
                return;
            }
            MaliciousAppHelper.updateMaliciousStatusWithPkgName(model, packageName, isRestricted);
            if (model.getCallback() != null) {
                model.getCallback().updateMarkBitmapForApps(packageName, "add_malicious_mark_flag");
            }
        });
    }

    /**
     * Gets the offset x & y of current wallpaper.
     *
     * @return the offset x & y of current wallpaper. In fixed wallpaper mode, offsetX is zero.
     */
    @Override
    public float[] getWallpaperOffset() {
        // Both offsets start at 0 and stay 0 when there is no workspace. Example: with a fixed
        // wallpaper the result is {0, vertical offset}.
        float offsetX = 0;
        float offsetY = 0;
        if (null != getWorkspace()) {
            if (WallpaperUtil.isFixedWallpaper()) {
                // fixed wallpaper, only need get offset y.
                offsetY = getWorkspace().getVerticalWallpaperOffset();
            } else {
                offsetX = getWorkspace().getHorizontalWallpaperOffset();
                offsetY = getWorkspace().getVerticalWallpaperOffset();
            }
        }

        return new float[]{offsetX, offsetY};
    }

    @Override
    protected void setHwControls() {
        // Applies R.style.LauncherTheme through super.setTheme.
        super.setTheme(R.style.LauncherTheme);
    }

    /**
     * Starts listening only after user unlock and only once. The flag is set before the task is
     * queued and cleared again if startListening throws, so a later call can retry.
     */
    @Override
    public void startWidgetListening(boolean isUserUnlock) {
        Logger.ii("Launcher", String.format(Locale.ENGLISH,
                "startWidgetListening, isUserUnlock:%b, mHasWidgetListen:%b", isUserUnlock, mHasWidgetListen));
        // If mAppWidgetHost is null when the task runs, the resulting exception is caught like any
        // other failure and the flag falls back to false.
        if (!isUserUnlock || mHasWidgetListen) {
            return;
        }
        mHasWidgetListen = true;
        ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper(() -> {
            try {
                mHasWidgetListen = true;
                mAppWidgetHost.startListening();
                Logger.info("Launcher", "startWidgetListening success");
            } catch (Exception ex) {
                mHasWidgetListen = false;
                Logger.err("Launcher", " startListening,exception has occured Exception");
            }
        }, "HwLauncher.startWidgetListening"));
    }

    @Override
    protected void stopWidgetListening() {
        Logger.ii("Launcher", " stopWidgetListening()");
        if (mHasWidgetListen && mAppWidgetHost != null) {
            ExecutorsEx.BINDER_HELPER_EXECUTOR.execute(new TaskWrapper(() -> {
                Logger.ii("Launcher", " stopWidgetListening(), mAppWidgetHost.stopListening()");
                if (mAppWidgetHost != null) {
                    mAppWidgetHost.stopListening();
                }
                mAppWidgetHost = null;
            }, "HwLauncher.stopWidgetListening"));
        } else {
            mAppWidgetHost = null;
        }
        mHasWidgetListen = false;
    }

    @Override
    protected void requestQuickDial() {
        // mClickedView may be null.
        if (mClickedView == null || !PermissionManager
                .checkPermission(getApplicationContext(), PermissionManager.getDialPermission())) {
            return;
        }
        Object tag = mClickedView.getTag();
        if (tag instanceof ShortcutInfo) {
            ShortcutInfo shortcut = (ShortcutInfo) tag;
            // The Intent passed on is the shortcut's own mIntent, which is why
            // startActivityByClickIcon clears its source bounds after launching.
            startActivityByClickIcon(mClickedView, shortcut.mIntent);
        }
        // reset clicked view after used.
        mClickedView = null;
    }

    /**
     * Order matters. The click time is stored before the reverse-start check, so a click consumed
     * by a reverse animation still arms the double-tap guard. Then come the double-tap rejection
     * and the defer-until-resumed path, and only after those the actual start.
     */
    @Override
    protected void startActivityByClickIcon(View v, Intent intent) {
        if (v == null || intent == null) {
            Logger.warn("Launcher", "startActivityByClickIcon, view or intent is null");
            return;
        }
        Object tag = v.getTag();
        if (!(tag instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) tag;

        // ignore a second click within the double tap timeout
        final long startClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = startClickTime - mLastOnClickTime;
        mLastOnClickTime = startClickTime;
        if (checkAndDoReverseStart(v)) {
            return;
        }
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationManager.getInstance().resetRecentRunnableState();
        }
        if (elapsedTime < ViewConfiguration.getDoubleTapTimeout()) {
            Logger.warn("Launcher", String.format(Locale.ENGLISH,
                    "startActivityByClickIcon, elapsedTime = %d , and it's less than %d",
                    elapsedTime, ViewConfiguration.getDoubleTapTimeout()));
            return;
        }
        // Bit 0x200 of the Integer tag event_edge_type decides isFromRecentsAnimationWrapper. A
        // tag of 0x201 sets it, 0x100 does not, and a tag that is not an Integer gives false.
        Object eventEdgeType = v.getTag(R.id.event_edge_type);
        boolean isFromRecentsAnimationWrapper = (eventEdgeType instanceof Integer)
                && ((Integer) eventEdgeType & 0x200) == 0x200;
        boolean hasBeenResumed = hasBeenResumed();
        Logger.ii("Launcher", "Launcher startActivityByClickIcon hasBeenResumed: " + hasBeenResumed
                + ", isFromRecentsAnimationWrapper: " + isFromRecentsAnimationWrapper);

        // if launcher has not been resumed, start the activity once it is resumed.
        if (!hasBeenResumed && isFromRecentsAnimationWrapper) {
            processNotResumeStart(v, intent);
            return;
        }
        // postpone gc while the activity is being started.
        PerfUtil.delayGcTask(3);
        boolean success = ActivityUtil.startActivitySafely(this, v, intent, tag);
        ExitAppAnimationManager.getInstance().clearAbilityFormId();

        // Clears any source bounds left on the Intent once the start attempt is over.
        intent.setSourceBounds(null);

        // Pressed-state handling, the resume callback and the click report happen only for a
        // successful start from a BubbleTextView.
        if (success && v instanceof BubbleTextView) {
            final BubbleTextView bubbleTextView = (BubbleTextView) v;
            bubbleTextView.setStayPressed(true);
            addOnResumeCallback(bubbleTextView);
            LauncherReporterUtils.reportForClickToStartActivity(this, v, intent, shortcutInfo, mHotseat);
        }
    }

    /**
     * if it is needed to use reverse animation to return to the launcher
     *
     * @param view clicked view
     * @return true if start by reverse animation
     */
    @Override
    public boolean checkAndDoReverseStart(View view) {
        // Always returns false while the spring-animation switch is off. When it is on, a reverse
        // start runs the surface and icon reverse paths and turns off the float view when the
        // surface animation is an HwEaSurfaceSpringAnimation. Any other click under the switch
        // ends the return-home animation before the normal start.
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationManager manager = HwSpringAnimationManager.getInstance();
            if (isNeedAnimationReverse(view)) {
                Logger.info("Launcher", "hwSpringAnimation startActivityByClickIcon reverse start");
                processReverseStart();
                processIconReverseStart();
                if (manager.getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE)
                        instanceof HwEaSurfaceSpringAnimation) {
                    RtFloatViewManager.getInstance().setIsNeedFloatView(false);
                }
                return true;
            }

            Logger.info("Launcher", "hwSpringAnimation startActivityByClickIcon reverse start else");
            HwSpringAnimationManager.finishReturnHomeAnim();
        }
        return false;
    }

    /**
     * True only while the launcher has not been resumed, a surface or float-view animation is
     * still running, and the clicked view has the same id as the exit animation's original view.
     * An example is tapping the same icon again while the app's exit animation is still playing.
     */
    private boolean isNeedAnimationReverse(View view) {
        HwSpringAnimationManager manager = HwSpringAnimationManager.getInstance();
        if (!hasBeenResumed() && (manager.isSurfaceAnimationRunning() || manager.isFloatViewAnimationRunning())) {
            // the animation is in progress, and the next event will return to the origin
            return RtFloatViewUtils.isSameViewId(RtFloatViewUtils.getExitOriginalView(), view);
        } else {
            return false;
        }
    }

    /**
     * Acts only if the float-view animation is in its back event. It then switches the icon
     * animation to APP_QUICK_START_EVENT and restarts the float-view animation.
     */
    private void processIconReverseStart() {
        Logger.info("Launcher", "hwSpringAnimation process Icon reverse start");
        HwSpringAnimationManager manager = HwSpringAnimationManager.getInstance();
        if (manager.isFloatViewBackEvent()) {
            manager.setIconAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_QUICK_START_EVENT);
            manager.startFloatViewAnimation();
        }
    }

    /**
     * Acts only if an app-back event is in progress; any other state abandons the request. The
     * order is: set the surface and view events, start the blur, drop the back listener, input
     * consumer and back message, then start the surface and background animations.
     */
    private void processReverseStart() {
        HwSpringAnimationManager manager = HwSpringAnimationManager.getInstance();
        if (manager.isAppBackEvent()) {
            Logger.info("Launcher", "hwspringAnimation in reverseScene, animation");
            manager.setAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_QUICK_START_EVENT);
            manager.setViewAnimationEvent(HwSpringAnimationManager.AnimationEvent.APP_QUICK_START_EVENT);
            UnifiedBlurUtils.startBackgroundBlurAnimation(true, "APP_QUICK_START_EVENT");
            manager.removeBackListener();
            UiFactory.disableLastInputConsumer();
            HwSpringAnimationUtils.getInstance().doRemoveBackMessage();
            manager.startSurfaceAnimation();
            manager.startBackgroundAnimation();
        } else {
            Logger.info("Launcher", "Abandon this event because previous event has not been finished");
        }
    }

    /**
     * The Intent is replayed through startActivityByClickIcon once the launcher resumes. Zeroing
     * mLastOnClickTime first lets that replay pass the double-tap guard.
     */
    private void processNotResumeStart(View v, Intent intent) {
        mLastOnClickTime = 0L;
        addOnResumeCallback(() -> startActivityByClickIcon(v, intent));
        UiFactory.clearSwipeSharedState(true);
    }

    /**
     * get appCheckedList
     *
     * @param appCheckedList appCheckedList
     *
     * @return arrayList
     */
    public ArrayList<ShortcutInfo> getAppCheckedList(List<ShortcutInfo> appCheckedList) {
        // Never returns null; a null input gives an empty list. Only shortcuts that are active
        // device admins or disallowed by the app controller are kept, in input order.
        ArrayList<ShortcutInfo> arrayList = new ArrayList<>(8);
        if (null == appCheckedList) {
            return arrayList;
        }
        for (ShortcutInfo shortcutInfo : appCheckedList) {
            if (DeleteDropTarget.isActiveAdmin(shortcutInfo)) {
                arrayList.add(shortcutInfo);
            } else if (DeleteDropTarget.isAfwDisallowAppController(shortcutInfo,
                    this)) {
                // Show the app uninstall popup if it is
                // disabled by appController
                // and is not default device admin
                arrayList.add(shortcutInfo);
            }
        }
        return arrayList;
    }

    @Override
    protected void checkForLocaleChange() {
        // On the first call the static configuration is null: it is read on an AsyncTask and the
        // method calls itself again from onPostExecute on the main thread. On that second pass,
        // the customization hook runs and then locale, MCC and MNC are compared. Example: stored
        // "en_US" against a current "fr_FR" counts as a change, so the icon cache is flushed and
        // the new values are written on a separate thread.
        if (sLocaleConfiguration == null) {
            new AsyncTask<Void, Void, LocaleConfiguration>() {

                @Override
                protected LocaleConfiguration doInBackground(Void... unused) {
                    return LocaleConfigurationHelper.readConfiguration(HwLauncher.this);
                }

                @Override
                protected void onPostExecute(LocaleConfiguration result) {
                    sLocaleConfiguration = result;
                    checkForLocaleChange(); // recursive, but now with a locale
                    // configuration
                }
            }.execute();
            return;
        }

        if (null != this.mHwCustLauncher) {
            this.mHwCustLauncher.flagDeleteWorkspaceDb(getApplicationContext());
        }

        final Configuration configuration = getResources().getConfiguration();

        final String previousLocale = sLocaleConfiguration.getLocale();
        final String locale = configuration.locale.toString();

        final int previousMcc = sLocaleConfiguration.getMcc();
        final int mcc = configuration.mcc;

        final int previousMnc = sLocaleConfiguration.getMnc();
        final int mnc = configuration.mnc;

        final boolean localeChanged = !locale.equals(previousLocale) || mcc != previousMcc || mnc != previousMnc;

        if (localeChanged) {
            sLocaleConfiguration.setLocale(locale).setMcc(mcc).setMnc(mnc);
            if (null != mIconCache) {
                mIconCache.flush();
            }

            // A final local reference lets the writer thread use the configuration object as it is
            // at this point.
            final LocaleConfiguration localeConfiguration = sLocaleConfiguration;
            new Thread("WriteLocaleConfiguration") {

                @Override
                public void run() {
                    LocaleConfigurationHelper.writeConfiguration(HwLauncher.this, localeConfiguration);
                }
            }.start();
        }
    }

    /**
     * when uninstall BatchApps, batch uninstall flow processing.
     *
     * @param processCode  define the processing way
     * @param list  uninstall application list
     * @param needRetry whether need retry execution
     */
    @Override
    public void uninstallProcess(int processCode, List<ShortcutInfo> list, boolean needRetry) {
        // Codes as handled here: 0 clears the uninstall flag and reports event 904; 1 sets it and
        // starts the uninstall; 2 is the device-admin path; 3 and 5 dismiss the single and batch
        // dialogs; 4 puts kept apps back on the workspace. Any other code is ignored.
        Logger.info("Launcher", String.format(Locale.ENGLISH, "uninstallProcess with processCode : %d", processCode));

        switch (processCode) {
            case 0:
                mIsUninstallFlag = false;
                LauncherReporter.reportData(this, 904);
                break;
            case 1:
                mIsUninstallFlag = true;
                startUninstall(needRetry);
                break;
            case 2:
                // disable devicePolicyManager
                if (null != this.mHwCustLauncher && this.mHwCustLauncher.isOpenDeviceAdminSettings()) {
                    this.mHwCustLauncher.openDeviceAdminSettings(getApplicationContext());
                    dismissCardHatTip(false);
                } else {
                    if (null != list && 0 != list.size()) {
                        removeActiveAdmin(list);
                        mIsUninstallFlag = true;
                        startUninstall(needRetry);
                    }
                }
                break;
            case 5:
                // dismiss batch uninstall dialog
                handleBatDismissUninstallDialog(list);
                break;
            case 3:
                // dismiss unInstalldialog without uninstalling.
                handleDismissUninstallDialog();
                break;
            case 4:
                addNonDeleteAppsOnWorkspace();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUninstallResult(boolean isUninstalledFlag) {
        setIsToUninstallApp(false);
        getHatDropTargetBar().animateOutHatDropTarget();
        mIsUninstallFlag = isUninstalledFlag;
        if (!isUninstalledFlag) {
            handleDismissUninstallDialog();
        }
    }

    /**
     * Removes dialog ids 1, 7, 4, 6, 10, 11 and 12, the set that realDialogDealWith configures. A
     * destroyed activity returns right after that with its flags untouched. Otherwise, when
     * nothing was uninstalled, the icon goes back to its position: in edit mode the card hat tip
     * is shown, and elsewhere the tip is dismissed and the status bar is shown again. Finally the
     * uninstall flags are reset.
     */
    private void handleDismissUninstallDialog() {
        removeDialog(1);
        removeDialog(7);
        removeDialog(4);
        removeDialog(6);
        removeDialog(10);
        removeDialog(11);
        removeDialog(12);
        if (isDestroyed()) {
            return;
        }
        if (!mIsUninstallFlag) {
            backToOriPosition();
            getHatDropTargetBar().animateOutHatDropTarget();
            if (mWorkspace.getState() == GridPagedWorkspace.State.EDIT_MODE) {
                showCardHatTip();
            } else {
                dismissCardHatTip(true);
                fullScreen(false, "handleDismissUninstallDialog");
            }
        }
        getHatDropTargetBar().setDeferOnDragEnd(false);
        mIsUninstallFlag = false;
        mIsLockRearrange = false;
        mIsToUninstallApp = false;
    }

    private void handleBatDismissUninstallDialog(List<ShortcutInfo> uninstallCheckedAppList) {
        Logger.info("Launcher", String.format(Locale.ENGLISH, "BatchUninstallDialog onDismiss mUninstallFlag = %b",
                mIsUninstallFlag));
        // Dialog id 5 is the batch dialog built in onCreateDialog.
        removeDialog(5);
        if (isDestroyed()) {
            return;
        }
        if (!mIsUninstallFlag) {
            // While the workspace is loading, or when the list is null, the selection is not put
            // back, but the hat bar is still reset and the lists are cleared.
            if (!mIsWorkspaceLoading && null != uninstallCheckedAppList) {
                // add shortcut to original position: the picked apps go back to their cells and folders; those it
                // could not uninstall first leave the cells they were given when it asked (addNonDeleteAppsOnWorkspace)
                // for the places that their copies kept
                for (ShortcutInfo kept : mAppsBatchUninstaller.getNonDeleteAppList()) {
                    for (MutilSelectedIcons.SelectedObject picked : mMutilSelectedIcons.getSelectedObjects()) {
                        if (picked.getShortcutInfo().getId() == kept.getId()) {
                            mWorkspace.removeViewFromCellLayout(mWorkspace.getViewForTag(picked.getShortcutInfo()));
                            ModelWriter.updateItemInDatabase(this, picked.getShortcutInfo(), new GridCell(
                                    kept.getContainer(), kept.getScreenId(), kept.getCellX(), kept.getCellY()));
                        }
                    }
                }
                // last taken out of a folder first back in: each takes its place there again (Folder.onAdd)
                Collections.reverse(mMutilSelectedIcons.getSelectedObjects());
                mMutilSelectedIcons.revert(mMutilSelectedIcons, false);
            }
            getHatDropTargetBar().animateOutHatDropTarget();
            resetHatStatus();
            removeUninstallDragView();
            // nothing is being uninstalled: the lists that the dialog showed are cleared
            mAppsBatchUninstaller.clearAllLists();
        } else {
            // confirmed: the folders that the apps left give way as after a drop elsewhere (DragController.drop)
            mMutilSelectedIcons.replaceFolder();
        }
        // Shared by both branches: multi-select ends and the uninstall flags are reset whether or
        // not the uninstall was confirmed.
        mMutilSelectedIcons.resetStatus();
        mMutilSelectedIcons.setMutilSelectMode(false);
        getHatDropTargetBar().setDeferOnDragEnd(false);
        mIsUninstallFlag = false;
        mIsLockRearrange = false;
        mIsToUninstallApp = false;
    }

    /**
     * A null admin list from DevicePolicyManager becomes an empty list, which removes nothing. For
     * each listed app, every active admin from the same package is removed; null entries and null
     * package names are skipped. A RemoteException ends the loop, so later apps keep their admins.
     * The log shows whether the app is still an admin after removal.
     */
    private void removeActiveAdmin(List<ShortcutInfo> uninstallAppList) {
        DevicePolicyManager manager = getApplicationContext().getSystemService(DevicePolicyManager.class);
        if (manager == null) {
            return;
        }
        List<ComponentName> activeAdmins;
        if (manager.getActiveAdmins() != null) {
            activeAdmins = manager.getActiveAdmins();
        } else {
            activeAdmins = new ArrayList<>(0);
        }

        try {
            ActivityManagerEx.resumeAppSwitches();
            for (ShortcutInfo info : uninstallAppList) {
                if (info == null || info.componentName == null || null == activeAdmins) {
                    continue;
                }
                String packageName = info.componentName.getPackageName();
                if (packageName == null) {
                    continue;
                }
                for (ComponentName admin : activeAdmins) {
                    if (admin == null || admin.getPackageName() == null
                            || !admin.getPackageName().equals(packageName)) {
                        continue;
                    }
                    manager.removeActiveAdmin(admin);
                    Logger.info("Launcher", String.format(Locale.ENGLISH, "ActiveAdmin removed %b",
                            DeleteDropTarget.isActiveAdmin(info)));
                }
            }
        } catch (RemoteException ex) {
            Logger.info("Launcher", "ActiveAdmin removed RemoteException");
        }
    }

    @Override
    public Dialog onCreateDialog(int dialogID) {
        if (dialogID == 5) {
            BatchUninstallDialog batchDialog = new BatchUninstallDialog();
            batchDialog.initBatchUninstallDialog(mAppsBatchUninstaller.getDeleteAppList(),
                    mAppsBatchUninstaller.getUninstallAppList(),
                    getAppCheckedList(mAppsBatchUninstaller.getUninstallAppList()), this);
            return batchDialog.createBatchUninstallDialog(this);
        } else if (dialogID == 1000) {
            return ((mRemoveIconDialog != null) ? mRemoveIconDialog.onCreateDialog() : null);
        }
        Resources res = getResources();

        UninstallAppDialog appDialog = new UninstallAppDialog();
        appDialog.setCallbackFunc(this);

        realDialogDealWith(dialogID, res, appDialog);

        return appDialog.createDialog(this, mUninstallShortcutInfo, CloneAppManager.getInstance(),
                isInEditMode());
    }

    /**
     * Cases 1, 4 and 7 only change the dialog when mUninstallShortcutInfo is set. Example for case
     * 1: a shortcut titled Maps puts "Maps", in double quotes, into the uninstallchecked string.
     * Case 4 also reads the device-policy failure string but only writes it to the log.
     */
    private void realDialogDealWith(int dialogID, Resources res, UninstallAppDialog appDialog) {
        // Real operations on differnet dialogues.
        switch (dialogID) {
            case 1:
                if (null != mUninstallShortcutInfo) {
                    appDialog.setTextCharSequence(String.format(Locale.ROOT, res.getString(R.string.uninstallchecked),
                            "\"" + mUninstallShortcutInfo.getTitle() + "\""));
                    appDialog.setIsUninstall(true);
                }
                break;
            case 10:
                appDialog.setIsUninstall(false);
                appDialog.setTextCharSequence(res.getString(R.string.uninstall_failed_user_restriction));
                break;
            case 4:
                Object[] parm =
                        new Object[]{res.getString(R.string.uninstall_failed_device_policy_manager)};
                Logger.info("Launcher", String.format(Locale.ENGLISH, "unused string %s", parm));
                if (null != mUninstallShortcutInfo) {
                    appDialog.setTextCharSequence(String.format(Locale.ROOT,
                            res.getString(R.string.uninstall_deactivated_app),
                            mUninstallShortcutInfo.getTitle()));
                    appDialog.setIsAdminActive(true);
                }
                break;
            case 11:
                appDialog.setIsUninstall(false);
                appDialog.setTextCharSequence(res.getString(R.string.no_pop_textview_uninstalled));
                break;
            case 6:
                appDialog.setIsUninstall(false);
                appDialog.setTextCharSequence(res.getString(R.string.uninstall_blocked_device_policy_manager));
                break;
            case 7:
                if (null != mUninstallShortcutInfo) {
                    appDialog.setTextCharSequence(res.getString(R.string.clear_clone_app_data));
                    appDialog.setIsUninstall(false);
                }
                break;
            case 12:
                appDialog.setIsUninstall(false);
                appDialog.setTextCharSequence(EnterpriseManager.getIndustryEnterpriseTxt(getApplicationContext()));
                break;
            default:
                break;
        }
    }

    /**
     * For each non-null kept app, a copy is taken before the original's container is set to -100
     * and its screen to -1. A DownloadCutInfo is copied as a DownloadCutInfo. The originals go
     * onto the workspace, and the kept list is then refilled with the copies, so it holds the
     * positions from before this call. handleBatDismissUninstallDialog reads those positions
     * later, and null entries drop out of the list.
     */
    private void addNonDeleteAppsOnWorkspace() {
        ArrayList<ShortcutInfo> nonDeleteApps = new ArrayList<>(8);
        nonDeleteApps.addAll(mAppsBatchUninstaller.getNonDeleteAppList());
        ArrayList<ShortcutInfo> tempShortcuts = new ArrayList<>(8);
        for (ShortcutInfo info : nonDeleteApps) {
            if (info == null) {
                continue;
            }
            Logger.info("Launcher", String.format(Locale.ENGLISH,
                    "batch-uninstall : add back to desktop info = %s", info));
            tempShortcuts.add(
                    (info instanceof DownloadCutInfo) ? new DownloadCutInfo((DownloadCutInfo) info) : new ShortcutInfo(
                            info));
            info.setContainer(-100L);
            info.setScreenId(-1L);
        }
        mWorkspace.addedAppsShortcutInfoOnWorkSpace(nonDeleteApps, false);
        mAppsBatchUninstaller.clearNonDeleteAppList();
        mAppsBatchUninstaller.getNonDeleteAppList().addAll(tempShortcuts);
    }

    @Override
    protected void addedAppsShortcutInfoOnWorkSpace(List<ShortcutInfo> appShortcutInfoList) {
        if (null == appShortcutInfoList) {
            return;
        }
        for (ShortcutInfo info : appShortcutInfoList) {
            if (info == null) {
                continue;
            }
            Logger.info("Launcher", String.format(Locale.ENGLISH, "add info = %s", info));
            info.setContainer(-100L);
            info.setScreenId(-1L);
        }
        mWorkspace.addedAppsShortcutInfoOnWorkSpace(appShortcutInfoList, false);
        mAppsBatchUninstaller.clearAllLists();
    }

    @Override
    public void exitMultiChoiceMode() {
        mIsMultiChoiceMode = false;
        mWorkspace.updateMultiModeLabel(false, null);
        mWorkspace.updateOnClickListeners(false);
        if (!mAppsBatchUninstaller.isBatchUninstalling()) {
            getHatDropTargetBar().animateOutHatDropTarget();
            dismissCardHatTip(false);
            fullScreen(false, "exitMultiChoiceMode");
        }
        mMutilSelectedIcons.resetStatus();
        mMutilSelectedIcons.setMutilSelectMode(false);
    }

    @Override
    public void fullScreen(boolean hide, String from) {
        if (hide == mIsHideStatusBar) {
            // repeat set full screen state, just return
            Logger.info("Launcher", " repeat set full screen state:" + hide);
            return;
        }
        mHandler.removeMessages(1050);
        final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        mIsHideStatusBar = hide;
        if (hide) {
            if (HwNotchUtils.getInstance(this).hasNotchInScreen()) {
                mHandler.sendEmptyMessage(1050);
            }
            windowParams.flags = windowParams.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowParams);
            Logger.info("Launcher", "fullScreen StatusBar hide. reason: " + from);
        } else {
            if (HwNotchUtils.getInstance(this).hasNotchInScreen()) {
                mHandler.sendEmptyMessageDelayed(1050, 200L);
            }
            windowParams.flags = windowParams.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(windowParams);
            Logger.info("Launcher", "fullScreen StatusBar show. reason: " + from);
        }
    }

    /**
     * consumes the swing gesture keys; in recents, routes alt-tab and navigation keys to the recents view
     *
     * @param keyCode keyCode
     * @param event keyEvent
     *
     * @return super handle result
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 713 and 712 are consumed before any other check. Launcher type 5 skips the
        // recents handling. Alt+Tab is tested before plain Tab, so a Tab pressed with Alt cycles
        // recents pages instead of being forwarded to the recents view.
        if (keyCode == 713 || keyCode == 712) {
            Logger.info("Launcher", "swing gesture, return true");
            return true;
        }
        if (Settings.getLauncherType() == 5) {
            return super.onKeyDown(keyCode, event);
        }
        if (Utilities.isPadOrFullDisplay()) {
            RecentsView recentsView = (RecentsView) getRecentOverviewPanel();
            if (recentsView != null && recentsView.isShown()) {
                if (keyCode == KeyEvent.KEYCODE_TAB && event.isAltPressed()) {
                    ProductivityReporter.reportMultiKeyboard(this);
                    recentsView.stopSpringAnimation();
                    recentsView.snapToPageCycle();
                    recentsView.setBackgroundForAltTab();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_TAB || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return recentsView.dispatchKeyEvent(event);
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void workspaceStateChange(boolean isInEditMode) {
        Logger.verbose("workspaceStateChange");
    }

    /**
     * Does nothing when there is no quick navigation view; otherwise it sets the page and redraws
     * it.
     */
    public void refreshQuickNavView(int currentScreen) {
        QuickNavigationView quickNaviView = getQuickNaviView();
        if (quickNaviView != null) {
            quickNaviView.setCurrentScreen(currentScreen);
            quickNaviView.invalidate();
        }
    }

    /**
     * Only stores the mouse-scroll state; unlike the refresh methods, it does not invalidate the
     * view.
     */
    public void setIsNavMouseScroll(boolean isNavMouseScroll) {
        BaseQuickNavigationView quickNaviView = getQuickNaviView();
        if (quickNaviView != null) {
            quickNaviView.setIsMouseScroll(isNavMouseScroll);
        }
    }

    /**
     * Same as the page overload, but it passes a scroll progress and redraws.
     */
    public void refreshQuickNavView(float progress) {
        QuickNavigationView quickNaviView = getQuickNaviView();
        if (quickNaviView != null) {
            quickNaviView.setCurrentScrollProgress(progress);
            quickNaviView.invalidate();
        }
    }

    public void setScrollNaviDirectly(boolean scrollNaviDirectly) {
        BaseQuickNavigationView quickNaviView = getQuickNaviView();
        if (quickNaviView != null) {
            quickNaviView.setScrollNaviDirectly(scrollNaviDirectly);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsMotionEventInWidgetArea = false;
            mIsMotionEventInAbilityForm = false;
        }
        if (isInState(LauncherState.OVERVIEW)) {
            TouchInterationManager.getGestureReporter().addInputEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public ActivityOptions getActivityLaunchOptions(View v) {
        return super.getActivityLaunchOptions(v);
    }

    @Override
    public void showForceLoadCotaDialog() {
        if (!waitUntilResume(new RunnableWithId(900) {

            @Override
            public void run() {
                showForceLoadCotaDialog();
            }
        })) {
            CotaManager.getsIntance().showForceLoadCotaDialog(this);
        }
    }

    @Override
    public void showCustomLayoutDialog() {
        if (waitUntilResume(new RunnableWithId(800) {

            @Override
            public void run() {
                showCustomLayoutDialog();
            }
        })) {
            return;
        }
        MatchCardLayoutManager.getInstance().showCustomLayoutDialog(this);
    }

    @Override
    public void updateThemeConfiguration() {
        if (!waitUntilResume(new RunnableWithId(1000) {

            @Override
            public void run() {
                updateThemeConfiguration();
            }
        })) {
            CotaManager.getsIntance().updateThemeConfiguration();
        }
    }

    @Override
    public void closeLauncherView() {
        CotaManager.getsIntance().dismissCotaForceLoadDialog();
        MatchCardLayoutManager.getInstance().dismissCustomLayoutDialog(this);
    }

    /**
     * 注册观察者
     */
    private void registerObserver() {
        if (getApplicationContext() != null && getApplicationContext().getContentResolver() != null) {
            if (mGestureNavObserver == null) {
                mGestureNavObserver = new SystemGestureNavObserver(getApplicationContext().getContentResolver());
                mGestureNavObserver.register("secure_gesture_navigation");
            }
            if (mGestureIndicatorObserver == null) {
                mGestureIndicatorObserver = new GestureIndicatorObserver(getApplicationContext().getContentResolver());
                mGestureIndicatorObserver.register("display_indicator");
            }
            if (mHiViewObserver == null) {
                mHiViewObserver = new LauncherOpRecordUtils.SystemHiViewObserver(mHandler);
                ContentObserverUtil.registerContentObserver(getContentResolver(),
                        android.provider.Settings.Global.getUriFor("hiview_remote_log_state"), false,
                        mHiViewObserver);
            }
            CeliaAbilityFormHelper.registerChangeObserver();
        }
    }

    /**
     * 注销观察者
     */
    private void unRegisterObserver() {
        if (mGestureNavObserver != null) {
            mGestureNavObserver.unregister();
            mGestureNavObserver = null;
            GestureUtil.setNavStateCode(-1);
        }
        if (mGestureIndicatorObserver != null) {
            mGestureIndicatorObserver.unregister();
            mGestureIndicatorObserver = null;
        }
        if (mHiViewObserver != null) {
            ContentObserverUtil.unregisterContentObserver(getContentResolver(), mHiViewObserver);
            mHiViewObserver = null;
        }

        CeliaAbilityFormHelper.unRegisterChangeObserver();
    }

    /**
     * The notification is posted to OFFLOAD_EXECUTOR with a 500 ms delay. startTrustSpaceService
     * can run it earlier on its own thread.
     */
    public void setStartServiceRunner(final ShortcutInfo info) {
        mTrustSpaceServiceRunnable = () -> {
            TrustSpaceAppManager.getInstance().notifyTrustSpaceAppStartUp(info);
            mTrustSpaceServiceRunnable = null;
        };
        Executors.OFFLOAD_EXECUTOR.getHandler().postDelayed(mTrustSpaceServiceRunnable, 500L);
    }

    /**
     * start up trustSpace service
     */
    public void startTrustSpaceService() {
        if (mTrustSpaceServiceRunnable != null) {
            Executors.OFFLOAD_EXECUTOR.getHandler().removeCallbacks(mTrustSpaceServiceRunnable);
        }
        if (mTrustSpaceServiceRunnable != null) {
            mTrustSpaceServiceRunnable.run();
        }
    }

    public boolean isInCombinationFormAnimation() {
        return mIsInCombinationFormAnimation;
    }

    public boolean isMotionEventInAbilityForm() {
        return mIsMotionEventInAbilityForm;
    }

    public boolean isMotionEventInWidgetArea() {
        return mIsMotionEventInWidgetArea;
    }

    public void setInCombinationFormAnimation(boolean isInCombinationFormAnimation) {
        mIsInCombinationFormAnimation = isInCombinationFormAnimation;
    }

    public void setMotionEventInAbilityForm(boolean isMotionEventInAbilityForm) {
        mIsMotionEventInAbilityForm = isMotionEventInAbilityForm;
    }

    public void setMotionEventInWidgetArea(boolean isMotionEventInWidgetArea) {
        mIsMotionEventInWidgetArea = isMotionEventInWidgetArea;
    }

    // observes the gesture navigation setting
    private class SystemGestureNavObserver extends SettingsObserver.Secure {
        private ContentResolver mContentResolver;

        private SystemGestureNavObserver(ContentResolver resolver) {
            super(resolver);
            mContentResolver = resolver;
        }

        @Override
        public void onSettingChanged(boolean isSelfChanged) {
            // Removing and re-sending the message with a 20 ms delay debounces a burst of setting
            // changes into one message.
            mHandler.removeMessages(1042);
            mHandler.sendEmptyMessageDelayed(1042, 20L);

            int navStateCode = GestureUtil.queryDataBaseNavModeCode();
            Logger.info("Launcher sNavStateCode=" + navStateCode);

            GestureUtil.setNavStateCode(navStateCode);
            LauncherApplication application = LauncherApplication.getActiveInstance();
            if (application != null) {
                application.registerOrUnregisterReturnHomeNotifier();
            }
            // Outside gesture navigation the indicator is forced off and the material blur
            // attribute is cleaned. In gesture navigation the indicator follows
            // "display_indicator" == 1, where an unset value counts as 0.
            if (!GestureUtil.isGestureNav()) {
                LauncherAnimUtils.setIsDisplayIndicator(false);
                UnifiedBlurUtils.cleanMaterialEffectBlurAttr("onSettingChanged");
            } else {
                LauncherAnimUtils.setIsNewTaskChanging(false);
                LauncherAnimUtils.setIsDisplayIndicator(
                        android.provider.Settings.Secure.getInt(mContentResolver, "display_indicator", 0) == 1);
            }
        }
    }

    /**
     * Turns the indicator on only when "display_indicator" is 1, with an unset value read as 0,
     * and gesture navigation is active.
     */
    private static class GestureIndicatorObserver extends SettingsObserver.Secure {
        private ContentResolver mContentResolver;

        private GestureIndicatorObserver(ContentResolver resolver) {
            super(resolver);
            mContentResolver = resolver;
        }

        @Override
        public void onSettingChanged(boolean isSelfChanged) {
            LauncherAnimUtils.setIsDisplayIndicator(android.provider.Settings.Secure.getInt(mContentResolver,
                    "display_indicator", 0) == 1 && GestureUtil.isGestureNav());
        }
    }
}
