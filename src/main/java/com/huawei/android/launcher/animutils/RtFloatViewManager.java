/*
 * Keeps up to three overlay views (foreground, background and starting window) on the launcher
 * root view while an app opens from a tapped view. createFloatView builds or refreshes them from
 * that view and stores it in RtFloatViewUtils as the original view, which later rebuilds reuse.
 * Rotation changes move their pivots, and fold display-mode changes rebuild them. They are torn
 * down through clearFloatingView, which runs on pre-resume, on onDestroy, when the need flag is
 * turned off, or from the handler. mIsNeedFloatView gates creation, and clearFloatViewDirect and
 * setIsNeedFloatView(false) move the clearing onto the main thread.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.AppSwitchUtil;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayChangeFollower;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.singleton.LauncherInstancePool;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.views.RtFloatView;
import com.huawei.android.launcher.views.RtFloatViewBg;
import com.huawei.android.launcher.views.RtFloatViewFg;
import com.huawei.android.launcher.views.RtFloatViewStartingWindow;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages the floating views shown while an app is launched from the launcher.
 */

public class RtFloatViewManager implements LauncherInstancePool.Instance,
        DisplayChangeFollower, ActivityFollower {
    private static final String TAG = "RtFloatViewManager";
    /**
     * Message code that the main-thread handler answers by clearing every float view;
     * createFloatView and clearFloatViewDirect drop any pending one.
     */
    private static final int CLEAR_RTFLOAT_VIEW_MSG = 0;
    /**
     * Pool id returned by LauncherInstancePool.pushInstance, -1 until getInstance first creates a
     * manager.
     */
    private static int sInstanceId = -1;
    /**
     * Each view field is null until createFloatView builds it and again after its clear method
     * runs.
     */
    private RtFloatView mFloatViewFg;
    private RtFloatView mFloatViewBg;
    private RtFloatView mFloatViewStartWindow;
    /**
     * createFloatView builds nothing while this is false, and setting it false also clears the
     * views; atomic because setIsNeedFloatView may be called off the main thread.
     */
    private AtomicBoolean mIsNeedFloatView = new AtomicBoolean(false);
    private AnimatorListenerAdapter mFloatViewBgAnimationAdapter;
    /**
     * Kept as one stored instance so removeDisplayModeListener receives the same object that
     * addDisplayModeListener registered.
     */
    private FoldDeviceManager.FoldDisplayChangeListener mFoldDisplayChangeListener = this::onDisplayModeChanged;
    /**
     * Last fold display mode seen; onDisplayModeChanged ignores any event whose new mode equals
     * it.
     */
    private int mPreFoldDisplayMode = FoldDeviceManager.getCurrentDisPlayMode();
    /**
     * Read by both pivot updates; stays ROTATION_0 until the first onRotationChanged.
     */
    private int mCurrentRotation = Surface.ROTATION_0;

    /**
     * Bound to the main looper, so the clear triggered by the message runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == CLEAR_RTFLOAT_VIEW_MSG) {
                Logger.info(TAG, "send home key to home.");
                clearFloatingView();
            }
        }
    };

    /**
     * Get RtFloatViewManager getInstance
     *
     * @return RtFloatViewManager
     */
    public static synchronized RtFloatViewManager getInstance() {
        // Synchronized so two first callers cannot each create and push a manager; a new one is
        // registered for rotation changes, which release undoes.
        RtFloatViewManager rtFloatManager = LauncherInstancePool.getInstance(RtFloatViewManager.class, sInstanceId);
        if (rtFloatManager != null) {
            return rtFloatManager;
        } else {
            rtFloatManager = new RtFloatViewManager();
            sInstanceId = LauncherInstancePool.pushInstance(rtFloatManager);
            DisplayRotationListener.addDisplayChangeFollower(rtFloatManager);
            return rtFloatManager;
        }
    }

    /**
     * RtFloatViewManager Construction method
     */
    private RtFloatViewManager() {

    }

    @Override
    public void onCreate(Context context) {
    }

    public void onActivityPreResumed() {
        // With no float view animation running the views go at once; otherwise removal waits for
        // the background spring to end.
        if (!HwSpringAnimationManager.getInstance().isFloatViewAnimationRunning()) {
            clearFloatViewDirect();
        } else {
            HwSpringAnimation springAnimation =
                    HwSpringAnimationManager.getInstance().getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_BG);
            // On end, this clears the views and detaches this adapter so it does
            // not fire on later runs.
            mFloatViewBgAnimationAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    clearFloatViewDirect();
                    HwSpringAnimationManager.getInstance().getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.FLOAT_VIEW_BG)
                            .removeListener(this);
                }
            };
            // If getListeners() returns null, the spring has no listeners yet and the adapter is
            // added.
            if (springAnimation.getListeners() == null
                    || !springAnimation.getListeners().contains(mFloatViewBgAnimationAdapter)) {
                springAnimation.addAnimationEndListener(mFloatViewBgAnimationAdapter);
            }
        }

    }
    @Override
    public void onRotationChanged(int rotation) {
        // Stored before the pivot updates because both read it.
        mCurrentRotation = rotation;
        updateForegroundPivot();
        updateBackgroundPivot();
    }

    /**
     * updateForegroundPivot
     */
    public void updateForegroundPivot() {
        if (mFloatViewFg == null) {
            return;
        }
        // need update view in pad
        if (FoldDeviceManager.isDisplayLikePad()) {
            // On pad-like displays the view rebuilds its content from the original view instead of
            // moving its pivot.
            mFloatViewFg.createViewContent(RtFloatViewUtils.getInstance().getOriginalView());
            return;
        }

        // Layout width and height give the pivot: at 300x600, ROTATION_90 gives pivot (300, 0),
        // ROTATION_270 gives (0, 600), and other rotations give (0, 0).
        float pivotX = ((View) mFloatViewFg).getLayoutParams().width;
        float pivotY = ((View) mFloatViewFg).getLayoutParams().height;

        float leftCoordinate = 0.0f;
        float topCoordinate = 0.0f;

        switch (mCurrentRotation) {
            case Surface.ROTATION_90:
                leftCoordinate = Math.min(pivotX, pivotY);
                topCoordinate = 0.0f;
                break;
            case Surface.ROTATION_270:
                topCoordinate = Math.max(pivotX, pivotY);
                leftCoordinate = 0.0f;
                break;
            default:
                break;
        }
        ((View) mFloatViewFg).setPivotX(leftCoordinate);
        ((View) mFloatViewFg).setPivotY(topCoordinate);
    }

    /**
     * updateBackgroundPivot
     */
    public void updateBackgroundPivot() {
        if (mFloatViewBg == null) {
            return;
        }
        // need update view in pad
        if (FoldDeviceManager.isDisplayLikePad()) {
            mFloatViewBg.createViewContent(RtFloatViewUtils.getInstance().getOriginalView());
            return;
        }
        // Unlike the foreground, the pivot comes from the screen size: at 1080x2340, ROTATION_90
        // gives (1080, 0) and ROTATION_270 gives (0, 2340).
        Point point = CellNumCalculator.getScreenSize(Launcher.getLauncher());

        float leftCoordinate = 0.0f;
        float topCoordinate = 0.0f;

        // left coordinated is 0.0f and top coordinated is 0.0f
        switch (mCurrentRotation) {
            case Surface.ROTATION_90:
                leftCoordinate = Math.min(point.x, point.y);
                topCoordinate = 0.0f;
                break;
            case Surface.ROTATION_270:
                topCoordinate = Math.max(point.x, point.y);
                leftCoordinate = 0.0f;
                break;
            default:
                break;
        }
        ((View) mFloatViewBg).setPivotX(leftCoordinate);
        ((View) mFloatViewBg).setPivotY(topCoordinate);
    }

    /**
     * @param view clickedView
     */
    public void createFloatView(View view) {
        // Done first so a queued clear cannot remove views that are about to be built or
        // refreshed.
        removeFloatViewClearMsg();
        if (view == null) {
            Logger.warn("falied to createFloatView, reason:view is null");
            return;
        }
        // Stored even when float views are not needed, so later rebuilds use the latest tapped
        // view.
        RtFloatViewUtils.getInstance().setOriginalView(view);
        if (!mIsNeedFloatView.get()) {
            Logger.info(TAG, " do not need rtFloatView, return");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getRootView() == null) {
            Logger.err(TAG, " failed to createFloatView,  launcher is null");
            return;
        }

        if (view instanceof BubbleTextView) {
            RtFloatViewUtils.getInstance().checkIsAdaptiveIcon((BubbleTextView) view);
        }
        // An existing background is refilled in place; only a newly created one is added to the
        // root view and registers the fold listener, which clearFloatingView removes.
        if (mFloatViewBg != null) {
            Logger.info(TAG, "LaunchFluency init icon surface bg view 0.");
            mFloatViewBg.createViewContent(view);
        } else {
            Logger.info(TAG, "LaunchFluency init icon surface bg view 1.");
            mFloatViewBg = RtFloatViewBg.getFloatingIconView(launcher, view).orElse(null);
            launcher.getRootView().addView(mFloatViewBg);
            addDisplayModeChangeListener();
        }

        // 需求：卡片不需要绘制FloatView小窗口
        if (view instanceof AbilityFormHostView) {
            // Leaves only the background for cards, dropping any foreground or starting window
            // left from an earlier launch, so isFloatViewExist then reports false.
            clearFloatingViewFg();
            clearFloatingViewStartingWindow();
            Logger.info(TAG, "abilityCard do not need floatViewFg. clear and return.");
            return;
        }

        // Same reuse-or-create pattern as the background; a new view is added to the root view.
        if (mFloatViewFg != null) {
            Logger.info(TAG, "LaunchFluency init icon surface fg view 0.");
            mFloatViewFg.createViewContent(view);
        } else {
            Logger.info(TAG, "LaunchFluency init icon surface fg view 1.");
            mFloatViewFg = RtFloatViewFg.getFloatingIconView(launcher, view).orElse(null);
            launcher.getRootView().addView(mFloatViewFg);
        }

        if (mFloatViewStartWindow != null) {
            Logger.info(TAG, "LaunchFluency init starting window view 0.");
            mFloatViewStartWindow.createViewContent(view);
        } else {
            Logger.info(TAG, "LaunchFluency init starting window view 1.");
            mFloatViewStartWindow = RtFloatViewStartingWindow.getFloatingStartingWindow(launcher, view).orElse(null);
            launcher.getRootView().addView(mFloatViewStartWindow);
        }
    }

    /**
     * update starting window content
     *
     * @param bubbleTextView for bubbleTextView
     */
    public void updateStartingwindowContent(BubbleTextView bubbleTextView) {
        // Does nothing when no starting window exists.
        if (mFloatViewStartWindow != null) {
            mFloatViewStartWindow.updateContent(bubbleTextView);
        }
    }

    /**
     * removeFloatViewClearMsg
     */
    public void removeFloatViewClearMsg() {
        Logger.info(TAG, "removeFloatViewClearMsg");
        mHandler.removeMessages(CLEAR_RTFLOAT_VIEW_MSG);
    }

    /**
     * 立即remove掉ghostIcon的floatingView
     */
    public void clearFloatViewDirect() {
        mHandler.removeMessages(CLEAR_RTFLOAT_VIEW_MSG);

        // Off the main thread the clear is posted to the main executor; on it the clear runs at
        // once.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Executors.MAIN_EXECUTOR.execute(this::clearFloatingView);
        } else {
            clearFloatingView();
        }
    }

    /**
     * if we need to create FloatView
     *
     * @return true if we need to create FloatView
     */
    public boolean isNeedFloatView() {
        // Stricter than createFloatView, which checks only the flag, because this also requires
        // the fast launch switch to be open.
        return mIsNeedFloatView.get() && HwSpringAnimationManager.isFastLaunchSwitchOpen();
    }

    /**
     * seIsNeedFloatView
     *
     * @param isNeedFloatView 是否需要FloatView
     */
    public void setIsNeedFloatView(boolean isNeedFloatView) {
        mIsNeedFloatView.set(isNeedFloatView);
        // Turning the flag on leaves existing views untouched; only turning it off clears them.
        if (isNeedFloatView) {
            return;
        }

        TraceController.traceBegin("RtFloatView seIsNeedFloatView " + isNeedFloatView);
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Executors.MAIN_EXECUTOR.execute(this::clearFloatingView);
        } else {
            clearFloatingView();
        }
        TraceController.traceEnd();
    }

    /**
     * clear Floating View
     */
    private void clearFloatingView() {
        // The fold listener goes first, so a mode change during teardown does not rebuild views
        // that are being cleared.
        removeDisplayModeChangeListener();
        clearFloatingViewFg();
        clearFloatingViewBg();
        clearFloatingViewStartingWindow();
    }

    private void clearFloatingViewFg() {
        // Nulled after clear so the next createFloatView builds a fresh view instead of refilling
        // this one.
        if (mFloatViewFg != null) {
            mFloatViewFg.clear();
            mFloatViewFg = null;
        }
    }

    private void clearFloatingViewBg() {
        if (mFloatViewBg != null) {
            mFloatViewBg.clear();
            mFloatViewBg = null;
        }
    }

    private void clearFloatingViewStartingWindow() {
        if (mFloatViewStartWindow != null) {
            mFloatViewStartWindow.clear();
            mFloatViewStartWindow = null;
        }
    }

    @Override
    public void onDestroy(Context context) {
        // Also forgets the original view, and unlike clearFloatViewDirect it clears on the calling
        // thread.
        RtFloatViewUtils.getInstance().clearOriginView();
        clearFloatingView();
    }

    @Override
    public void release() {
        // Only unregisters from rotation updates; views and the fold listener are left as they
        // are.
        DisplayRotationListener.removeDisplayChangeFollower(this);
    }

    private void onDisplayModeChanged(int beforeFoldDisplayMode, int afterFoldDisplayMode) {
        // Repeat events are dropped: if the stored mode is A and the event reports A, nothing is
        // rebuilt.
        if (mPreFoldDisplayMode == afterFoldDisplayMode) {
            return;
        }
        mPreFoldDisplayMode = afterFoldDisplayMode;

        Logger.info(TAG, "onDisplayModeChanged updateView mPreFoldDisplayMode "
                + mPreFoldDisplayMode + " displayMode " + afterFoldDisplayMode);

        // rebuild the float views only while an app start is pending and the surface animation is idle
        if (!HwSpringAnimationManager.getInstance().getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE).isRunning()
                && HwSpringAnimationManager.getInstance().getIconAnimationEvent()
                == HwSpringAnimationManager.AnimationEvent.APP_START_EVENT) {
            // Only views that exist are rebuilt, each from the stored original view; absent ones
            // stay null.
            if (mFloatViewFg != null) {
                mFloatViewFg.createViewContent(RtFloatViewUtils.getInstance().getOriginalView());
            }
            if (mFloatViewBg != null) {
                mFloatViewBg.createViewContent(RtFloatViewUtils.getInstance().getOriginalView());
            }
            if (mFloatViewStartWindow != null) {
                mFloatViewStartWindow.createViewContent(RtFloatViewUtils.getInstance().getOriginalView());
            }
        }
    }

    /**
     * add Display Mode Change Listener
     */
    private void addDisplayModeChangeListener() {
        FoldDeviceManager.addDisplayModeListener(mFoldDisplayChangeListener);
    }

    /**
     * remove Display Mode ChangeListener
     */
    private void removeDisplayModeChangeListener() {
        FoldDeviceManager.removeDisplayModeListener(mFoldDisplayChangeListener);
    }

    /**
     * clear exit info on a background thread
     */
    public void forceClearExitInfo() {
        // Runs on the thread pool so the caller does not wait for AppSwitchUtil.
        Executors.THREAD_POOL_EXECUTOR.execute(this::clearExitInfo);
    }

    private void clearExitInfo() {
        AppSwitchUtil.forceClearExitInfo();
    }

    /**
     * get RtFloatView which type is BG
     *
     * @return RtFloatView
     */
    public RtFloatView getFloatViewBg() {
        return mFloatViewBg;
    }

    /**
     * get RtFloatView which type is Fg
     *
     * @return RtFloatView
     */
    public RtFloatView getFloatViewFg() {
        return mFloatViewFg;
    }

    /**
     * Get RtFloatView which type is StartWindow
     *
     * @return RtFloatView
     */
    public RtFloatView getFloatViewStartWindow() {
        return mFloatViewStartWindow;
    }

    /**
     * Whether float view is created
     *
     * @return true is created
     */
    public boolean isFloatViewExist() {
        // The starting window is not checked; only background and foreground must both exist.
        return mFloatViewBg != null && mFloatViewFg != null;
    }
}
