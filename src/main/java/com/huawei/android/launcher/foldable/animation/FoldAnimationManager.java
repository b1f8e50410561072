/*
 * Coordinates the launcher's own fold and unfold animation on foldable devices through one lazily
 * created instance, which picks a single animation strategy at construction from the device kind.
 * judgeDoFoldAnimation receives the configuration and width from before a display change and
 * validates the change. When the configuration's ext flag carries the custom-animation bit and the
 * launcher is in normal or overview state, it prepares the first frame, builds the animation and
 * waits. The animation then plays either when the system reports the frozen-stop state, through a
 * front-of-queue handler message, or when a 2-second fallback task fires; either path hands the
 * deferred end runners to the strategy and resets state. On the multi-fold device kind it also
 * counts open secondary pages to set or clear a window ext flag, and tracks f2m animation and
 * system fold-change blocking flags.
 */
package com.huawei.android.launcher.foldable.animation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.res.ConfigurationEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ReflectUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.view.LayoutParamsEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manage the animation when folding the fold devices.
 *
 */
public class FoldAnimationManager implements ActivityFollower, HwFoldScreenManagerEx.FoldExtraStateListener,
        HwFoldScreenManagerEx.FoldableStateListener {
    private static final String TAG = "FoldAnimationManager";

    /**
     * Created on first use by getInstance, which holds the class lock, so concurrent first calls
     * still build only one instance.
     */
    private static FoldAnimationManager mInstance;

    /**
     * Chosen once in the constructor and never reassigned, so every fold handled by this manager
     * uses the same strategy.
     */
    private final BaseFoldAnim mBaseFoldAnim;

    /**
     * The pending fallback task posted by judgeDoFoldAnimation, kept so it can be removed from the
     * handler when the frozen-stop event or a newer judgement comes first.
     */
    private Runnable mLastProtectAnimationTask;

    /**
     * True from a successful judgement until the frozen-stop handler or the fallback task plays
     * the animation; whichever runs first clears it, so the other path does nothing and the
     * animation plays once per judgement.
     */
    private boolean mIsCustomFoldAnimation = false;

    /**
     * Only written by setIsNeedWallpaperOffset and read by its getter; nothing in this class acts
     * on it.
     */
    private boolean mIsNeedWallpaperOffset = true;

    private boolean mIsNeedDrawLastPage = false;

    /**
     * This field, the card-sheet flag and the popup id are snapshots taken in
     * onConfigurationChanged on the multi-fold device kind only.
     */
    private boolean mIsInEditMode = false;

    private boolean mIsCarSheetPageOpen = false;

    /**
     * Holds the open shortcut popup's combination group view id, or -1 when no popup was open at
     * the last configuration change.
     */
    private long mPopupContainerTagId;

    /**
     * Work deferred until the fold animation plays; a copy is handed to the strategy, so clearing
     * this list afterwards does not affect the runners passed on.
     */
    private List<Runnable> mFoldAnimEndRunnerList = new ArrayList<>(8);

    /**
     * Set by isNeedExecuteEndRunnerDelay; while false, new runners run at once and
     * checkPreFoldAnim rejects every change.
     */
    private boolean mIsNeedExecuteEndRunnerDelay = false;

    // 1 means FOLD_STATE_DISPLAY_FROZEN_STOP, -1 means no state
    private volatile int mFrozenState = -1;

    /**
     * Number of secondary pages reported open; never goes below zero, and only the values 0 and 1
     * change the window ext flag.
     */
    private AtomicInteger mSecondaryPageOpenCounts = new AtomicInteger(0);

    // 是否正在进行 f2m 折叠动画
    private final AtomicBoolean mIsF2MAnimScene = new AtomicBoolean(false);

    // 是否阻断系统 FOLD 型后台跳转
    private final AtomicBoolean mIsBlockSysFoldChange = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so message 0 plays the animation on the main thread no matter
     * which thread posted it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Logger.info(TAG, "start Animation handle message");
                playFoldAnimation();
            }
        }
    };

    /**
     * Multi-fold devices get MultiFoldAnimation; other foldables get the inward or outward
     * variant; non-foldables get the base class.
     */
    private FoldAnimationManager() {
        if (FoldableState.isFoldDevice2()) {
            mBaseFoldAnim = new MultiFoldAnimation();
        } else {
            mBaseFoldAnim = !FoldDeviceManager.isFoldable() ? new BaseFoldAnim()
                    : (FoldableState.isInwardDevice() ? new InwardFoldAnimation() : new OutwardFoldAnimation());
        }
        Logger.info(TAG, "init fold anim:" + mBaseFoldAnim.getClass().getSimpleName());
    }

    /**
     * Plays the prepared animation with a snapshot of the deferred runners, then empties the list,
     * turns off delaying, forgets the frozen state and resets the secondary page flag, so the next
     * fold starts clean.
     */
    private void playFoldAnimation() {
        Logger.info(TAG, "playFoldAnimation");

        // Interrupts whatever AnimationManager is running under this id before the fold animation
        // starts.
        AnimationManager.interrupt(Integer.valueOf(524288));
        mBaseFoldAnim.playFoldAnimation(new ArrayList<>(mFoldAnimEndRunnerList));

        mFoldAnimEndRunnerList.clear();
        mIsNeedExecuteEndRunnerDelay = false;
        mFrozenState = -1;
        resetHwExtFlag();
    }

    /**
     * Masks the configuration ext flag with the constant from getFlagObj; for example, a flag
     * value of 6 masked with 4 gives 4 (custom animation), while 2 masked with 4 gives 0.
     */
    private int getFoldAndExpandFlag(Configuration configuration) {
        int flagConst = getFlagObj();
        int flagValue = getExtFlag(configuration);
        Logger.info(TAG, "flagConst:" + flagConst + " flagValue:" + flagValue);
        return flagValue & flagConst;
    }

    /**
     * judge whether to do fold animation
     *
     * @param oldConfig   oldConfig
     * @param oldDisplayX oldDisplayX
     */
    public void judgeDoFoldAnimation(Configuration oldConfig, int oldDisplayX) {
        Logger.info(TAG, "judgeDoFoldAnimation");
        PerfTestUtils.beginTraceForBeta("judgeDoFoldAnimation");
        // Non-foldable devices return before any state is touched, so deferred runners are not
        // flushed here.
        if (!FoldDeviceManager.isFoldable()) {
            PerfTestUtils.endTraceForBeta();
            return;
        }
        // Drops strategy data from any earlier judgement before the new change is validated.
        mBaseFoldAnim.releaseData();
        // A rejected change still resets the frozen state and flushes deferred runners, so nothing
        // is left waiting for an animation that will not play.
        if (!checkPreFoldAnim(oldConfig, oldDisplayX)) {
            mFrozenState = -1;
            executeEndRunnerImmediately();
            Logger.warn(TAG, "oldDisplayWidth is 0 or newConfig is null");
            PerfTestUtils.endTraceForBeta();
            return;
        }
        // Frozen-stop already arrived before this judgement, so the custom animation is skipped
        // and the deferred work runs at once.
        if (mFrozenState == 1) {
            mFrozenState = -1;
            executeEndRunnerImmediately();
            Logger.warn(TAG, "mFrozenState is 1, return.");
            PerfTestUtils.endTraceForBeta();
            return;
        }
        Launcher mLauncher = Launcher.getLauncher();
        if (mLauncher == null) {
            PerfTestUtils.endTraceForBeta();
            return;
        }
        // The custom path needs both the ext flag bit and a home or overview state; any other
        // state flushes runners instead.
        if (getFoldAndExpandFlag(oldConfig) != 0 && (mLauncher.getStateManager().getState() == LauncherState.NORMAL
                || mLauncher.getStateManager().getState() == LauncherState.OVERVIEW)) {
            Logger.info(TAG, "flag is not 0,remove task");
            // Cancels a fallback left by an earlier judgement, so at most one fallback task is
            // pending at a time.
            mHandler.removeCallbacks(mLastProtectAnimationTask);
            mIsCustomFoldAnimation = true;

            doPrepareFirstFrame(oldDisplayX);

            mLastProtectAnimationTask = this::lastProtectAnimation;
            Logger.info(TAG, "the mCustomFoldAnimation is true,post delay");
            // If frozen-stop does not arrive within 2000 ms, lastProtectAnimation plays the
            // animation anyway.
            mHandler.postDelayed(mLastProtectAnimationTask, 2000);
        } else {
            executeEndRunnerImmediately();
        }
        PerfTestUtils.endTraceForBeta();
    }

    /**
     * Runs every deferred runner on the caller's thread, drops a queued play message, clears the
     * navigation bitmap and schedules the blocking release, then empties the list and turns off
     * delaying.
     */
    private void executeEndRunnerImmediately() {
        for (Runnable runnable : mFoldAnimEndRunnerList) {
            runnable.run();
        }
        removeDoFoldAnimationMessage();
        clearNavigationBitmap();
        // Posted to the main executor, so the blocking flag is checked when the task runs, not
        // when it is posted.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (isBlockSystemFoldChange()) {
                Logger.info(TAG, "notify not block fold change when executeEndRunnerImmediately");
                notifyBlockSysFoldChange(false);
            }
        });
        mFoldAnimEndRunnerList.clear();
        mIsNeedExecuteEndRunnerDelay = false;
    }

    private void removeDoFoldAnimationMessage() {
        // The null check guards the handler before querying it; removal happens only when a play
        // message is actually queued.
        if (mHandler != null && mHandler.hasMessages(0)) {
            Logger.info(TAG, "removeDoFoldAnimationMessage");
            mHandler.removeMessages(0);
        }
    }

    private void clearNavigationBitmap() {
        Launcher mLauncher = Launcher.getLauncher();
        if (mLauncher != null && mLauncher.getQuickNaviView() != null) {
            mLauncher.getQuickNaviView().clearNavigationBitmap();
        }
    }

    /**
     * Resuming or stopping the activity zeroes the secondary page count and refreshes the window
     * ext flag.
     */
    @Override
    public void onResume() {
        ActivityFollower.super.onResume();
        resetHwExtFlag();
    }

    @Override
    public void onStop() {
        ActivityFollower.super.onStop();
        resetHwExtFlag();
    }

    /**
     * Accepts a change only when the old configuration and width are present, the device is
     * foldable, the launcher exists, orientation is unchanged and delaying was requested.
     */
    private boolean checkPreFoldAnim(Configuration oldConfig, int oldDisplayX) {
        if (oldConfig == null || oldDisplayX == 0 || !FoldDeviceManager.isFoldable()) {
            Logger.warn(TAG, "oldDisplayWidth is 0 or newConfig is null");
            return false;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "Launcher is null");
            return false;
        }
        if (mBaseFoldAnim.isOrientationChange()) {
            Logger.warn(TAG, "orientation changed");
            return false;
        }
        if (!mIsNeedExecuteEndRunnerDelay) {
            Logger.warn(TAG, "mIsNeedExecuteEndRunnerDelay is false");
            return false;
        }

        // The current launcher width is compared with the old one; for example, an old width of
        // 1000 with a current width of 1000 is treated as no fold and rejected.
        Point launcherSize = LayoutUtil.getScreenSize(launcher, false, false, false);
        int displayWidth = launcherSize.x;
        // A workspace still loading or a visible Hiboard also rejects the change.
        if (launcher.isWorkspaceLoading() || oldDisplayX == displayWidth || launcher.isHiboardShowing()) {
            Logger.warn(TAG, "isWorkspaceLoading, or displayWidth unchanged, or isHiboardShowing");
            return false;
        }
        return true;
    }

    private void createFoldAnimation(int oldDisplayWidth) {
        Logger.info(TAG, "create animation");
        mBaseFoldAnim.createFoldAnimation(oldDisplayWidth);
        Logger.info(TAG, "create Animation completed");
    }

    /**
     * The wallpaper's first frame is prepared before the animation set is built from the same old
     * width.
     */
    private void doPrepareFirstFrame(int oldDisplayWidth) {
        mBaseFoldAnim.prepareFirstFrameForWallpaper(oldDisplayWidth);
        createFoldAnimation(oldDisplayWidth);
    }

    /**
     * The extra-state listener is registered even on non-foldable devices, matching the
     * unconditional unregistration in onDestroy.
     */
    @Override
    public void onCreate(Context context) {
        HwFoldScreenManagerEx.registerFoldExtraStateListener(this);
        if (!FoldDeviceManager.isFoldable()) {
            return;
        }
        Launcher mLauncher = Launcher.getLauncher();
        if (mLauncher != null) {
            // Adds the fold animation window ext flag at creation; multi-fold devices also start
            // listening for state changes and foldable state events.
            addHwExtFlag(mLauncher);
            if (FoldableState.isFoldDevice2()) {
                addStateChangeListener(mLauncher);
                HwFoldScreenManagerEx.registerFoldableState(this, 3);
            }
        }
    }

    /**
     * Without a state manager no listener is installed, and entering overview is then never
     * counted as a secondary page.
     */
    private void addStateChangeListener(Launcher launcher) {
        LauncherStateManager stateManager = launcher.getStateManager();
        if (stateManager == null) {
            return;
        }
        stateManager.setOnStateChangeListenner(state -> {
            // Counts a move into overview as a secondary page open only while the manager still
            // reports a different state, so a notification that arrives while overview is already
            // current is not counted again.
            if (state == LauncherState.OVERVIEW && stateManager.getState() != LauncherState.OVERVIEW) {
                updateExtFlagWhenPageChange(true);
            }
        });
    }

    /**
     * Reset the secondary page count and refresh the ext flag.
     */
    public void resetHwExtFlag() {
        // Only the multi-fold device kind tracks secondary pages; other devices return at once.
        if (!FoldableState.isFoldDevice2()) {
            return;
        }
        Logger.info(TAG, "resetHwExtFlag");
        mSecondaryPageOpenCounts.set(0);
        if (Launcher.getLauncher() != null) {
            // The count is zeroed even without a launcher; only the window flag refresh needs one.
            updateSecondaryExtFlag();
        }
    }

    /**
     * updateExtFlagWhenPageChange
     *
     * @param secondaryDisplayOpen secondaryDisplayOpen
     */
    public void updateExtFlagWhenPageChange(boolean secondaryDisplayOpen) {
        if (!FoldableState.isFoldDevice2()) {
            return;
        }
        BaseActivity mLauncher = Launcher.getLauncher();
        // Page changes reported before the launcher has been resumed are ignored, so they neither
        // change the count nor the flag.
        if (mLauncher != null && mLauncher.hasBeenResumed()) {
            Logger.info(TAG, "updateExtFlagWhenPageChange secondaryDisplayOpen is %b", secondaryDisplayOpen);
            refreshSecondaryPageOpenCount(secondaryDisplayOpen);
            updateSecondaryExtFlag();
        }
    }

    /**
     * Opening increments; closing decrements only above zero, so a close at 0 leaves the count at
     * 0 rather than going negative.
     */
    private void refreshSecondaryPageOpenCount(boolean secondaryDisplayOpen) {
        if (secondaryDisplayOpen) {
            mSecondaryPageOpenCounts.getAndIncrement();
        } else if (mSecondaryPageOpenCounts.get() > 0) {
            mSecondaryPageOpenCounts.getAndDecrement();
        }
    }

    /**
     * Unregisters the same listeners onCreate registered; the foldable-state listener exists only
     * on the multi-fold kind.
     */
    @Override
    public void onDestroy(Context context) {
        HwFoldScreenManagerEx.unregisterFoldExtraStateListener(this);
        if (FoldableState.isFoldDevice2()) {
            HwFoldScreenManagerEx.unregisterFoldableState(this);
        }
    }

    /**
     * get FoldAnimationManager instance
     *
     * @return FoldAnimationManager instance
     */
    public static synchronized FoldAnimationManager getInstance() {
        if (mInstance == null) {
            mInstance = new FoldAnimationManager();
        }
        return mInstance;
    }

    /**
     * onConfigurationChanged
     */
    public void onConfigurationChanged() {
        // Only the multi-fold strategy reacts; it switches its animation first, then the
        // launcher's current state is captured for later reads.
        if (!(mBaseFoldAnim instanceof MultiFoldAnimation)) {
            return;
        }
        ((MultiFoldAnimation) mBaseFoldAnim).switchMultiFoldAnim();
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        mIsInEditMode = launcher.isInEditMode();
        // 判断卡片面板是否打开
        mIsCarSheetPageOpen = mIsInEditMode && isCardSheetPageOpen(launcher);
        PopupContainerWithArrow openShortcutsContainer = launcher.getOpenShortcutsContainer();
        // With no shortcut popup open the id falls back to -1.
        if (openShortcutsContainer != null) {
            mPopupContainerTagId = openShortcutsContainer.getFormCombinationGroupViewId();
        } else {
            mPopupContainerTagId = -1;
        }
    }

    /**
     * Without a drag layer, no card sheet is reported open.
     */
    private boolean isCardSheetPageOpen(Launcher launcher) {
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return false;
        }
        return dragLayer.isAnyCardSheetOpen();
    }

    /**
     * Query whether secondDisplay exists.
     *
     * @return 0:close 1:on
     */
    public int isSecondaryPageExist() {
        // Collapses the count to 0 or 1; for example, a count of 2 reports 1.
        return mSecondaryPageOpenCounts.get() < 1 ? 0 : 1;
    }

    /**
     * Skipped while a recents animation is not in its normal state, so the flag is added only
     * then.
     */
    private void addHwExtFlag(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        if (!RecentsAnimUtils.isNormalState()) {
            return;
        }
        Logger.info(TAG, "FoldAnimationManager addHwExtFlag");
        // Adds the fold animation flag through a wrapper over the window attributes, then
        // reapplies the attributes to the window.
        LayoutParamsEx attrsEx = new LayoutParamsEx(launcher.getWindow().getAttributes());
        attrsEx.addHwExtFlags(getFlagObj());
        launcher.getWindow().setAttributes(launcher.getWindow().getAttributes());
    }

    private void updateSecondaryExtFlag() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        int scecondaryDisplayExtFlag = getScecondaryDisplayExtFlag();
        // A flag of 0 means the reflected field was missing, inaccessible or null, so the window
        // is left alone.
        if (scecondaryDisplayExtFlag == 0) {
            Logger.err(TAG, "get scecondaryDisplayExtFlag invalid");
            return;
        }
        int count = mSecondaryPageOpenCounts.get();
        // Counts above 1 return early; only a count of 1 adds the flag and a count of 0 clears it.
        if (count > 1) {
            Logger.info(TAG, "updateExtFlagWhenPageChange, current SecondaryPageOpenCount=%d",
                    mSecondaryPageOpenCounts.get());
            return;
        }
        // The window attributes are applied on the UI thread.
        LayoutParamsEx layoutParams = new LayoutParamsEx(launcher.getWindow().getAttributes());
        // The count was read before posting, so the UI-thread task applies that value even if the
        // count changes before it runs.
        Executors.runOnUiThread(() -> {
            if (count <= 0) {
                layoutParams.clearHwExtFlags(scecondaryDisplayExtFlag);
            } else {
                layoutParams.addHwExtFlags(scecondaryDisplayExtFlag);
            }
            launcher.getWindow().setAttributes(launcher.getWindow().getAttributes());
        });
    }

    /**
     * Looks up the flag constant by reflection and returns 0 when the class field is absent,
     * unreadable or holds null.
     */
    private int getScecondaryDisplayExtFlag() {
        Class<?> objectClass;
        objectClass = ReflectUtils.getClass("android.view.AbsLayoutParams");
        Field flagField = ReflectUtils.getField(objectClass, "FLAG_EXT_USE_SYS_CUSTOM_FOLDANIMATION");
        Object flagObj = null;

        if (flagField == null) {
            Logger.warn(TAG, "the flagField is null");
            return 0;
        } else {
            try {
                flagObj = flagField.get(null);
            } catch (IllegalAccessException e) {
                Logger.err(TAG, "getFlagObj IllegalAccessException");
            }
        }

        if (flagObj == null) {
            return 0;
        } else {
            return (Integer) flagObj;
        }
    }

    /**
     * A SecurityException yields 0, which getFoldAndExpandFlag turns into "no custom animation".
     */
    private int getExtFlag(Configuration configuration) {
        try {
            ConfigurationEx configurationEx = new ConfigurationEx(configuration);
            return configurationEx.getExtFlag();
        } catch (SecurityException e) {
            Logger.err(TAG, "getFoldAndExpandFlag SecurityException");
        }
        return 0;
    }

    /**
     * onStateChange
     *
     * @param stateType stateType
     */
    @Override
    public void onStateChange(int stateType) {
        Logger.info(TAG, "onStateChange, state=%d", stateType);
        // Every state is recorded, so judgeDoFoldAnimation can see that frozen-stop came before
        // it.
        mFrozenState = stateType;

        if (stateType == 1) {
            Logger.info(TAG, "FOLD_STATE_DISPLAY_FROZEN_STOP:" + mIsCustomFoldAnimation);
            // Only a prepared custom animation is played; otherwise the recorded state is all that
            // changes.
            if (mIsCustomFoldAnimation) {
                mIsCustomFoldAnimation = false;
                Logger.info(TAG, "FOLD_STATE_DISPLAY_FROZEN_STOP" + " mCustomFoldAnimation is true,remove task");
                mHandler.removeCallbacks(mLastProtectAnimationTask);

                // 屏幕解冻后立即播放折叠动画：将消息置于消息队列最前面
                Message message = mHandler.obtainMessage();
                message.what = 0;
                // Putting the message at the front plays the animation ahead of other queued
                // main-thread work.
                mHandler.sendMessageAtFrontOfQueue(message);
            }
        }
    }

    /**
     * onStateChange
     *
     * @param state state
     */
    public void onStateChange(Bundle state) {
        if (state == null) {
            Logger.err(TAG, "onStateChange bundle is null");
            return;
        }
        // A missing key gives -1, which matches neither case below.
        int curState = state.getInt("fold_state", -1);
        // Fold state 11 in full display mode during a running f2m animation asks the strategy to
        // speed the animation up.
        if (curState == 11 && FoldDeviceManager.isFullDisplayModeWithFoldDevice2() && isF2MAnimRunning()) {
            Logger.info(TAG, "prepare to change to G state when f2m anim running, speed up animation.");
            if (mBaseFoldAnim != null) {
                mBaseFoldAnim.speedUpAnimation();
            }
        }

        if (curState == 2 && FoldDeviceManager.isFullDisplayModeWithFoldDevice2() && isF2MAnimRunning()
                && isBlockSystemFoldChange()) {
            Logger.info(TAG, "prepare to change to F state when f2m anim running, end block.");
            // 延时15ms后解除阻断
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (isBlockSystemFoldChange()) {
                    notifyBlockSysFoldChange(false);
                }
            }, 15);
        }
    }

    /**
     * Needs the multi-fold strategy, the f2m scene flag and an animation set that exists and is
     * running; any other strategy reports false.
     */
    private boolean isF2MAnimRunning() {
        if (mBaseFoldAnim instanceof MultiFoldAnimation) {
            MultiFoldAnimation multiFoldAnimation = (MultiFoldAnimation) mBaseFoldAnim;
            return isF2MAnimScene() && multiFoldAnimation.getFoldAnimSet() != null
                    && multiFoldAnimation.getFoldAnimSet().isRunning();
        }
        return false;
    }

    /**
     * Procedure for fold animation protect.
     */
    private void lastProtectAnimation() {
        Logger.info(TAG, String.format(Locale.ENGLISH, "lastProtectAnimation mCustomFoldAnimation = %b",
                mIsCustomFoldAnimation));
        // If frozen-stop already played the animation, the flag is false and this fallback does
        // nothing.
        if (!mIsCustomFoldAnimation) {
            return;
        }
        mIsCustomFoldAnimation = false;
        Logger.info(TAG, "lastProtectAnimation mCustomFoldAnimation is true playFoldAnimation");
        playFoldAnimation();
        // Clearing the reference leaves nothing for a later removeCallbacks to cancel.
        mLastProtectAnimationTask = null;
    }

    /**
     * Obtain the source location of the wallpaper translation animation.
     *
     * @return from rect
     */
    public RectF getAnimationFrom() {
        return mBaseFoldAnim.getWallpaperAnimFrom();
    }

    /**
     * Obtain the destination location of the wallpaper translation animation.
     *
     * @return to rect
     */
    public RectF getAnimationTo() {
        return mBaseFoldAnim.getWallpaperAnimTo();
    }

    /**
     * whether the wallpaper needs offset compensation during folding.
     *
     * @return true if the wallpaper needs offset compensation false else
     */
    public boolean isWallpaperOffsetCompensate() {
        return mBaseFoldAnim.isWallpaperOffsetCompensate();
    }

    /**
     * whether the wallpaper needs clip during folding.
     *
     * @return true if the wallpaper needs clip false else
     */
    public boolean isNeedClipWallpaper() {
        return mBaseFoldAnim.isNeedClipWallpaper();
    }

    /**
     * execute fold animation end runner when starting fold animation
     *
     * @param runner the runner to execute fold animation end
     */
    public void executeFoldAnimEndRunner(Runnable runner) {
        // A null runner is ignored; without delaying, the runner runs at once on the caller's
        // thread.
        if (runner == null) {
            return;
        }
        if (!mIsNeedExecuteEndRunnerDelay) {
            runner.run();
            return;
        }
        // Queued runners wait for playFoldAnimation or executeEndRunnerImmediately.
        mFoldAnimEndRunnerList.add(runner);
    }

    /**
     * judge whether to execute fold animation end runner delay
     *
     * @param deviceWidth deviceWidth
     */
    public void isNeedExecuteEndRunnerDelay(int deviceWidth) {
        // The strategy decides from the device width whether end runners wait for the fold
        // animation; this also gates checkPreFoldAnim.
        mIsNeedExecuteEndRunnerDelay = mBaseFoldAnim.isNeedExecuteEndRunnerDelay(deviceWidth);
    }

    /**
     * setIsNeedWallpaperOffset
     *
     * @param isNeedWallpaperOffset isNeedWallpaperOffset
     */
    public void setIsNeedWallpaperOffset(boolean isNeedWallpaperOffset) {
        Logger.info(TAG, "setNeedWallpaperOffset: " + isNeedWallpaperOffset);
        mIsNeedWallpaperOffset = isNeedWallpaperOffset;
    }

    /**
     * isFoldAnimationReady
     *
     * @return whether the fold animation set has been created
     */
    public boolean isFoldAnimationReady() {
        // Ready means the strategy has built an animation set that has not been cleared.
        return mBaseFoldAnim != null && mBaseFoldAnim.getFoldAnimSet() != null;
    }

    /**
     * clearFoldAnimation
     */
    public void clearFoldAnimation() {
        // Clearing is skipped when no animation set exists.
        if (isFoldAnimationReady()) {
            mBaseFoldAnim.clearFoldAnimSet();
        }
    }

    /**
     * 判断是否处于 f2m 折叠动画中
     *
     * @return 是否处于 f2m 折叠动画中
     */
    public boolean isF2MAnimScene() {
        return mIsF2MAnimScene.get();
    }

    /**
     * 设置是否处于 f2m 折叠动画中
     *
     * @param isAnimInActivation 是否将处于 f2m 折叠动画中
     */
    public void setIsF2MAnimScene(boolean isAnimInActivation) {
        mIsF2MAnimScene.set(isAnimInActivation);
    }

    /**
     * 判断是否在折叠过程中阻断系统FOLD型后台
     *
     * @return 是否在折叠过程中阻断系统FOLD型后台
     */
    public boolean isBlockSystemFoldChange() {
        return mIsBlockSysFoldChange.get();
    }

    /**
     * 设置是否在折叠过程中阻断系统FOLD型后台
     *  @param isBlocking 是否阻断
     */
    public void setBlockSysFoldChange(boolean isBlocking) {
        mIsBlockSysFoldChange.set(isBlocking);
    }

    /**
     * 通知系统是否阻断FOLD型后台跳转
     *
     * @param isFoldChanging 是否阻断FOLD型后台跳转
     */
    public void notifyBlockSysFoldChange(boolean isFoldChanging) {
        // Only the multi-fold device kind notifies the system; elsewhere the local flag is not
        // changed either.
        if (!FoldableState.isFoldDevice2()) {
            return;
        }
        try {
            Bundle data = new Bundle();
            data.putBoolean("foldchanging", isFoldChanging);
            ActivityManagerEx.notifyLauncherAction("controller_fold", data);
            Logger.info(TAG, "notifyBlockSysFoldChange, block is " + isFoldChanging);
            // The local flag changes only after the notification call returns, so an
            // IllegalArgumentException leaves it at its previous value.
            FoldAnimationManager.getInstance().setBlockSysFoldChange(isFoldChanging);
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "notifyBlockSysFoldChange failed, illegalArgumentException");
        }
    }

    /**
     * Obtain the int flag of the fold device animation.
     *
     * @return int flag for fold device animation
     */
    private int getFlagObj() {
        // The same constant marks the window in addHwExtFlag and is tested against the
        // configuration ext flag in getFoldAndExpandFlag.
        return 4;
    }

    /**
     * Obtain the fold animation.
     *
     * @return fold animation
     */
    public BaseFoldAnim getBaseFoldAnim() {
        return mBaseFoldAnim;
    }

    /**
     * whether use custom fold animation or use system fold animation.
     *
     * @return is use custom fold animation or system default.
     */
    public boolean isCustomFoldAnimation() {
        return mIsCustomFoldAnimation;
    }

    /**
     * whether carsheet page open.
     *
     * @return whether carsheet page open
     */
    public boolean isInCarSheetPageOpen() {
        return mIsCarSheetPageOpen;
    }

    /**
     * judge launcher is in edit mode
     *
     * @return boolean
     */
    public boolean isInEditMode() {
        return mIsInEditMode;
    }

    /**
     * isIsNeedDrawLastPage
     *
     * @return whether to display the last page for folding.
     */
    public boolean isIsNeedDrawLastPage() {
        return mIsNeedDrawLastPage;
    }

    /**
     * isNeedWallpaperOffset
     *
     * @return whether the wallpaper needs to be bias.
     */
    public boolean isNeedWallpaperOffset() {
        return mIsNeedWallpaperOffset;
    }

    /**
     * setIsNeedDrawLastPage
     *
     * @param isDrawLastPage isDrawLastPage
     */
    public void setIsNeedDrawLastPage(boolean isDrawLastPage) {
        mIsNeedDrawLastPage = isDrawLastPage;
    }

}
