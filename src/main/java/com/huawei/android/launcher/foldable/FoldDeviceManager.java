/*
 * Tracks the fold screen's display mode in static state and passes each change on to the launcher.
 * The mode is read from the framework at class load, then updated by the registered fold listener
 * and by updateDisplayMode. Both of these overwrite sDisplayMode, raise the mode-change flag and
 * hand an old/new pair to the FoldDisplayChangeListener list. updateDisplayMode also records
 * sLastDisPlayMode, derives the changed-mode flag and refreshes the origin screen size on a pool
 * thread, which getOriWidth and getOriHeight read. The boolean queries compare the cached mode
 * number with fixed values and keep no state of their own.
 */
package com.huawei.android.launcher.foldable;

import android.content.Context;
import android.graphics.Point;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.singlehand.MotionSingleHandDetector;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LauncherStateManager;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Management of fold screen
 */
public class FoldDeviceManager {
    private static final String TAG = "FoldDeviceManager";
    /**
     * Mode number for the global (G) screen, compared both with the cached mode and with a fresh
     * framework read.
     */
    private static final int GLOBAL_FULL_DISPLAY_MODE = 7;
    /**
     * Set only by updateDisplayModeChange and cleared by resetDisPlayModeChanged; a swap between
     * modes 2 and 3 never sets it.
     */
    private static AtomicBoolean sHasDisPlayModeChanged = new AtomicBoolean(false);
    /**
     * Last mode seen by updateDisplayMode, -1 until its first call; the fold listener never writes
     * it, so it can lag behind sDisplayMode.
     */
    private static int sLastDisPlayMode = -1;
    /**
     * -1 means initOriSize has not run yet, and getOriWidth and getOriHeight then return the
     * caller's default.
     */
    private static int sOriWidth = -1;
    private static int sOriHeight = -1;
    /**
     * First origin size measured after a change into mode 1, reused on every later change into
     * that mode instead of measuring again; sFoldOriSize does the same for mode 2.
     */
    private static Point sExpandOriSize = null;
    private static Point sFoldOriSize = null;
    /**
     * Cached mode read by every query; filled once at class load and overwritten by the fold
     * listener and by updateDisplayMode.
     */
    private static int sDisplayMode = getDisplayMode();

    private static int getDisplayMode() {
        // Devices matching isBalDeviceFromProp whose property did not parse are not foldable here.
        // They start in mode 0 without querying the framework.
        if (!isFoldable() && FoldableState.isBalDeviceFromProp()) {
            return 0;
        }
        return HwFoldScreenManagerEx.getDisplayMode();
    }

    public static int getCurrentDisPlayMode() {
        return sDisplayMode;
    }
    /**
     * Written by reloadRecents on each listener callback, true only when that change leaves mode
     * 4; it stays until the next callback or setIsFromDoubleDisplay.
     */
    private static AtomicBoolean sIsFromDoubleDisplay = new AtomicBoolean();
    /**
     * Raised by the listener and by updateDisplayMode; nothing in this class clears it, so callers
     * reset it through setIsModeChange.
     */
    private static AtomicBoolean sIsModeChange = new AtomicBoolean();

    /**
     * Drops the blur wallpaper cache and, if a launcher exists, builds it again; it is posted with
     * a delay so that a burst of mode changes runs it once.
     */
    private static Runnable sRecycleBlurWallPaperRunnable = () -> {
        Utilities.recycleBlurWallpaperCache();
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            Utilities.getBlurWallpaperCache(launcher);
        }
    };

    /**
     * Preloads the launcher's blur wallpaper; it is debounced together with the runnable above.
     */
    private static Runnable sRefreshAbilityFormBlurCache = () -> {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getLauncherWallpaperManager() != null) {
            launcher.getLauncherWallpaperManager().preloadBlurWallpaper();
        }
    };


    /**
     * Runs once per framework mode change. A reported mode below 1 is replaced by a fresh
     * framework read, so a value such as 0 or -1 is not cached as reported.
     */
    private static HwFoldScreenManagerEx.FoldDisplayModeListener sFoldDisplayModeListener =
            new HwFoldScreenManagerEx.FoldDisplayModeListener() {
                @Override
                public void onScreenDisplayModeChange(int mode) {
                    int lastDisplayMode = sDisplayMode;
                    int curMode = mode;
                    if (mode < 1) {
                        curMode = HwFoldScreenManagerEx.getDisplayMode();
                    }
                    Logger.info(TAG, "onScreenDisplayModeChange start. " + lastDisplayMode +"->"+ mode +"/"+curMode);
                    Executors.MAIN_EXECUTOR.execute(() -> AnimationManager.interrupt(Integer.valueOf(4096)));
                    sIsModeChange.set(true);
                    // Must come before the assignment to sDisplayMode: reloadRecents reads
                    // sDisplayMode as the old mode, so for 3 -> 2 it reloads recents only because
                    // 3 is still cached.
                    reloadRecents(curMode);
                    boolean isStateChange = lastDisplayMode != curMode;
                    // sDisplayMode still holds the old mode here, so this is true when leaving
                    // mode 0 for any other mode, e.g. 0 -> 1.
                    boolean isBackToNormal = sDisplayMode == 0 && isStateChange;
                    sDisplayMode = curMode;
                    int newDisplayMode = curMode;
                    // The lambda uses the modes captured here, so each change is dispatched with
                    // its own old and new pair.
                    Executors.MAIN_EXECUTOR.execute(() -> dispatchDisplayModeChange(lastDisplayMode, newDisplayMode));
                    Utilities.recycleBlurDrawableCache();
                    Logger.info(TAG, String.format(Locale.ROOT, "onScreenDisplayModeChange mDisplayMode: %d", sDisplayMode));
                    // Modes 3 and 4 skip the blur teardown and launcher refresh below, although
                    // the dispatch and the blur drawable recycle above have already run.
                    if (sDisplayMode == 3 || sDisplayMode == 4) {
                        return;
                    }
                    Launcher launcher = Launcher.getLauncher();
                    if (launcher != null) {
                        ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.execute(() -> {
                            BlurBackground.releaseAllViewBlurBackground(launcher);
                        });
                        // Removing before posting restarts the 2000 ms delay, so several changes
                        // within two seconds rebuild the blur cache and the preload only once,
                        // after the last change.
                        ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().removeCallbacks(sRecycleBlurWallPaperRunnable);
                        ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().postDelayed(sRecycleBlurWallPaperRunnable, 2000);

                        ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().removeCallbacks(sRefreshAbilityFormBlurCache);
                        ExecutorsEx.BINDER_HELPER_EXECUTOR.getHandler().postDelayed(sRefreshAbilityFormBlurCache, 2000);
                        // Passes the mode as reported, not the resolved curMode, so a value below
                        // 1 reaches the launcher unchanged.
                        launcher.sendSelfConfigChangeMsg(isStateChange, isBackToNormal, mode);
                        RoundImageView.refreshInitRaius(launcher);
                        MotionSingleHandDetector.getInstance().resetSingleHandle();
                        ExitAppAnimationManager.getInstance().setIsIgnoreCombShortcutViewSize(true);
                    }
                    Logger.info(TAG, "onScreenDisplayModeChange end");
                }
            };
    /**
     * Copy-on-write, so dispatch iterates a snapshot, and a listener added or removed during a
     * callback does not break the loop.
     */
    private static List<FoldDisplayChangeListener> sChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Called with the new mode while sDisplayMode still holds the old one. The double-display flag
     * is written before the launcher checks, so it is updated even when no launcher exists.
     * Recents are reloaded only when mode 3 is on either side of the change and the launcher is in
     * the overview state; otherwise only the blur size is reset.
     */
    private static void reloadRecents(int curModel) {
        sIsFromDoubleDisplay.set(sDisplayMode == 4 && curModel != 4);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        LauncherStateManager stateManager = launcher.getStateManager();
        RecentsView recentOverviewPanel = (RecentsView) launcher.getRecentOverviewPanel();
        if (stateManager == null || recentOverviewPanel == null) {
            return;
        }
        recentOverviewPanel.resetBlurSize();
        boolean isAuxiliaryModeInvolved = sDisplayMode == 3 || curModel == 3;
        if (!isAuxiliaryModeInvolved) {
            return;
        }
        if (stateManager.getState() == LauncherState.OVERVIEW) {
            RecentsModel.INSTANCE.get(recentOverviewPanel.getContext()).notifyTaskChangeIdChanged();
            recentOverviewPanel.reloadIfNeeded("reloadRecents");
        }
    }

    /**
     * 判断设备是否是折叠屏
     *
     * @return 是否是折叠屏
     */
    public static boolean isFoldable() {
        return FoldableState.isFoldableDevice();
    }

    /**
     * 横竖屏切换或折叠全屏切换的时候更新折叠屏状态
     *
     * @param context context
     */
    public static void updateDisplayMode(Context context) {
        // Non-foldable devices keep the mode from class load, and this call dispatches nothing.
        if (!isFoldable()) {
            // Not foldable, return
            return;
        }
        int lastDisPlayMode = sDisplayMode;
        int currDisplayMode = HwFoldScreenManagerEx.getDisplayMode();
        boolean isDisPlayModeChanged = currDisplayMode != lastDisPlayMode;
        setIsModeChange(true);
        sDisplayMode = currDisplayMode;
        // Runs on a pool thread, so sOriWidth and sOriHeight may still hold the previous size when
        // listeners are dispatched below; initOriSize reads sDisplayMode when it runs, not the
        // value set by this call.
        ThreadPoolManager.executeRunnable(() ->
            initOriSize(context, isDisPlayModeChanged), "FoldDeviceManager.updateDisplayMode");
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG, String.format(Locale.ROOT,
                "updateDisplayMode, mDisplayMode: %d, mLastDisPlayMode: %d", sDisplayMode, sLastDisPlayMode));
        updateDisplayModeChange(lastDisPlayMode, currDisplayMode);
    }

    /**
     * Compares with sLastDisPlayMode, not with the lastDisPlayMode argument, so the flag follows
     * this method's own history. If the fold listener already moved sDisplayMode, the dispatched
     * pair can be equal while the flag is still set. Example: recorded 2, now 1 gives true; 2 -> 3
     * or 3 -> 2 gives false; the first call gives false. Listeners are called on the caller's
     * thread, whereas the fold listener posts its dispatch.
     */
    private static void updateDisplayModeChange(int lastDisPlayMode, int currDisplayMode) {
        if (sLastDisPlayMode == -1) {
            sHasDisPlayModeChanged.set(false);
        } else {
            boolean isDisPlayModeChange = sLastDisPlayMode != currDisplayMode;
            boolean displaySwap = (currDisplayMode == 2 && sLastDisPlayMode == 3)
                    || (currDisplayMode == 3 && sLastDisPlayMode == 2);
            sHasDisPlayModeChanged.set(isDisPlayModeChange && !displaySwap);
        }
        sLastDisPlayMode = currDisplayMode;
        dispatchDisplayModeChange(lastDisPlayMode, currDisplayMode);
    }

    /**
     * 初始化折叠屏原始（全面屏）大小
     *
     * @param context     应用程序上下文
     * @param isModeChange 折叠屏大小是否发生变化
     */
    private static void initOriSize(Context context, boolean isModeChange) {
        Point oriSize = null;
        if (isModeChange) {
            if (isFullDisplayMode()) {
                oriSize = (sExpandOriSize != null) ? sExpandOriSize : LayoutUtil.getOriginDisplay(context);
                sExpandOriSize = oriSize;
            } else if (isMainDisplayMode()) {
                oriSize = (sFoldOriSize != null) ? sFoldOriSize : LayoutUtil.getOriginDisplay(context);
                sFoldOriSize = oriSize;
            }
        } else {
            oriSize = LayoutUtil.getOriginDisplay(context);
        }
        if (oriSize != null) {
            sOriWidth = oriSize.x;
            sOriHeight = oriSize.y;
        }
        Logger.info(TAG, String.format(Locale.ROOT, "initOriSize,mOriWidth = %d, mOriHeight = %d",
                sOriWidth, sOriHeight));
    }

    /**
     * 获取全面屏模式下屏幕宽度
     *
     * @param defaultWidth DP屏幕宽度
     * @return 屏幕宽度
     */
    public static int getOriWidth(int defaultWidth) {
        // Before initOriSize has run, or on a non-foldable device, the default is returned;
        // otherwise the stored width is combined with FoldableState.getMaxScreenSize() through
        // DataProcessUtil.getMaxValue. getOriHeight works the same way for the height.
        int oriWidth = defaultWidth;
        if (isFoldable() && sOriWidth != -1) {
            oriWidth = DataProcessUtil.getMaxValue(sOriWidth, FoldableState.getMaxScreenSize());
        }
        return oriWidth;
    }

    /**
     * 获取全面屏模式下屏幕高度
     *
     * @param defaultHeight DP屏幕高度
     * @return 屏幕高度
     */
    public static int getOriHeight(int defaultHeight) {
        int oriHeight = defaultHeight;
        if (isFoldable() && sOriHeight != -1) {
            oriHeight = DataProcessUtil.getMaxValue(sOriHeight, FoldableState.getMaxScreenSize());
        }
        return oriHeight;
    }

    /**
     * 当前显示模式是否改变
     *
     * @return 是否改变
     */
    public static boolean isDisPlayModeChanged() {
        // Reading does not clear the flag; the caller ends it with resetDisPlayModeChanged.
        return sHasDisPlayModeChanged.get() && isFoldable();
    }

    /**
     * 重置模式改变参数
     */
    public static void resetDisPlayModeChanged() {
        sHasDisPlayModeChanged.set(false);
    }

    /**
     * from double screen mode to other display mode
     *
     * @return true if back from double screen mode
     */
    public static boolean isDoubleScreenModeChanged() {
        // Uses sLastDisPlayMode from updateDisplayMode and a fresh framework read instead of the
        // cached mode, so it is true from the moment the framework leaves mode 4 until the next
        // updateDisplayMode call.
        if (sLastDisPlayMode == 4
                && sLastDisPlayMode != HwFoldScreenManagerEx.getDisplayMode()) {
            return true;
        }
        return false;
    }
    /**
     * 当前显示模式是否是双子屏模式
     *
     * @return 是否双屏模式
     */
    public static boolean isDoubleScreenMode() {
        return sDisplayMode == 4;
    }

    /**
     * 注册折叠模式监听
     */
    public static void registerFoldDisplayMode() {
        if (!isFoldable()) {
            return;
        }
        // Registration and unregistration use the same static listener object; on non-foldable
        // devices both are no-ops.
        HwFoldScreenManagerEx.registerFoldDisplayMode(sFoldDisplayModeListener);
    }

    /**
     * 解注册折叠模式监听
     */
    public static void unregisterFoldDisplayMode() {
        if (!isFoldable()) {
            return;
        }
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(sFoldDisplayModeListener);
    }

    /**
     * 判断当前全面屏模式
     * @return true is fullDisplay
     */
    public static boolean isFullDisplayMode() {
        return getCurrentDisPlayMode() == 1;
    }

    /**
     * 判断当前全面屏模式
     * @return true is fullDisplay
     */
    public static boolean isFullDisplayModeSafe() {
        // Reads the live window width through LauncherProvider's context, so that context must
        // already exist.
        int width = LauncherProvider.getProviderContext().getResources().getDisplayMetrics().widthPixels;
        return isFullDisplayMode(width);
    }

    /**
     * 判断当前全面屏模式
     * @return true is fullDisplay
     */
    public static boolean isFullDisplayMode(int width) {
        // When the cached mode is 0 or below, as on devices where getDisplayMode returned 0, a
        // width equal to the property's full width counts as full; e.g. mode 0 with width equal to
        // getScreenFoldFullWidth() gives true.
        if (getCurrentDisPlayMode() <= 0 && width == FoldableState.getScreenFoldFullWidth()) {
            return true;
        }
        return getCurrentDisPlayMode() == 1;
    }

    /**
     * Whether a display state (display mode) is full: the unfolded screen, or the global (G) screen
     * of a device that folds twice.
     */
    public static boolean isFullDisplayState(int state) {
        return state == 1 || state == GLOBAL_FULL_DISPLAY_MODE;
    }

    /**
     * Whether a device that folds twice shows its global (G) screen, all three panels unfolded.
     */
    public static boolean isGlobalFullDisplayMode() {
        return FoldableState.isFoldDevice2() && getCurrentDisPlayMode() == GLOBAL_FULL_DISPLAY_MODE;
    }

    /**
     * As isGlobalFullDisplayMode, with the mode read from the framework now rather than the last
     * reported one.
     */
    public static boolean isGlobalFullDisplayModeSafe() {
        // Goes through getDisplayMode, so a device that matches isBalDeviceFromProp but is not
        // foldable reads 0 and gets false.
        return FoldableState.isFoldDevice2() && getDisplayMode() == GLOBAL_FULL_DISPLAY_MODE;
    }

    /**
     * Whether the global (G) screen is held upright.
     */
    public static boolean isPortraitGlobalFullDisplay(Context context) {
        return isGlobalFullDisplayMode() && !Utilities.isLandscape(context);
    }

    /**
     * Each of these three queries adds the two-fold device check to the matching cached-mode test.
     */
    public static boolean isFullDisplayModeWithFoldDevice2() {
        return FoldableState.isFoldDevice2() && isFullDisplayMode();
    }

    public static boolean isMainDisplayModeWithFoldDevice2() {
        return FoldableState.isFoldDevice2() && isMainDisplayMode();
    }

    public static boolean isDoubleScreenModeInFoldDevice2() {
        return FoldableState.isFoldDevice2() && isDoubleScreenMode();
    }

    /**
     * 判断折叠屏当前模式是否是小屏状态
     *
     * @return true or false
     */
    public static boolean isAuxiliaryDisplayMode() {
        return getCurrentDisPlayMode() == 3;
    }

    /**
     * 判断折叠屏当前模式是主屏模式
     *
     * @return true or false
     */
    public static boolean isMainDisplayMode() {
        return getCurrentDisPlayMode() == 2;
    }


    /**
     * 判断当时显示模式与屏幕实际大小是否匹配
     *
     * @param size 屏幕大小
     * @param lastShortSide 上一次屏幕的短边大小
     * @return 是否匹配
     */
    public static boolean isDisplayModeMatchScreenSize(Point size, int lastShortSide) {
        // All three terms share one short-side test, so the result is true only for cached modes
        // 1, 2 or 3 when getShortSide(size) equals lastShortSide. Modes 0, 4 and 7 give false even
        // when the sides match.
        boolean fullMatched = FoldDeviceManager.isFullDisplayMode() &&
                (LayoutUtil.getShortSide(size) == lastShortSide);
        boolean mainMatched = FoldDeviceManager.isMainDisplayMode() &&
                (LayoutUtil.getShortSide(size) == lastShortSide);
        boolean assistantMatched = FoldDeviceManager.isAuxiliaryDisplayMode() &&
                (LayoutUtil.getShortSide(size) == lastShortSide);
        Logger.info(TAG, String.format(Locale.ROOT,
                "mDisplayMode:%d, isFullDisplayMatched:%b, isFirstDisplayMatched:%b, isSecondDisplayMatched:%b",
                sDisplayMode, fullMatched, mainMatched, assistantMatched));
        return (fullMatched || mainMatched || assistantMatched);
    }

    /**
     * The foldable device in full screen mode like normal pad or not.
     *
     * @return True is used full screen mode like pad.
     */
    public static boolean isDisplayLikePad() {
        return isFoldable() && isFullDisplayMode();
    }

    public static boolean isFromDoubleDisplay() {
        return isFoldable() && sIsFromDoubleDisplay.get();
    }

    public static void setIsFromDoubleDisplay(boolean isFromDoubleDisplay) {
        if (!isFoldable()) {
            return;
        }
        sIsFromDoubleDisplay.set(isFromDoubleDisplay);
    }

    /**
     * Returns the cached mode so a new listener can start from it without waiting for a change. On
     * a non-foldable device it returns 0 and does not register. Adding the same listener twice
     * makes it receive each change twice.
     */
    public static int addDisplayModeListener(FoldDisplayChangeListener listener) {
        if (!isFoldable()) {
            return 0;
        }
        sChangeListeners.add(listener);
        return sDisplayMode;
    }

    public static void removeDisplayModeListener(FoldDisplayChangeListener listener) {
        if (!isFoldable()) {
            return;
        }
        sChangeListeners.remove(listener);
    }

    /**
     * Runs on the calling thread: the main executor for the fold listener, and the caller's thread
     * for updateDisplayMode.
     */
    private static void dispatchDisplayModeChange(int lastDisPlayMode, int currDisplayMode) {
        for (FoldDisplayChangeListener listener : sChangeListeners) {
            listener.onDisplayModeChanged(lastDisPlayMode,currDisplayMode);
        }
    }
    public static boolean getIsModeChange() {
        return sIsModeChange.get();
    }

    public static void setIsModeChange(boolean isModeChange) {
        sIsModeChange.set(isModeChange);
    }

    /**
     * 折叠屏两页分屏
     */
    public static boolean isTwoPanels() {
        Launcher launcher = Launcher.getLauncher();
        // A value of -1, from a missing launcher or from the launcher itself, sends the check to
        // the live window width; any other remembered mode counts only when it is 1.
        int preMode = launcher != null ? launcher.getLastDisplayModeWhenConfig() : -1;
        // The display mode is asked of a two-panel fold device only (on a tablet it is asked at the
        // application's start, before the providers' context exists).
        return RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE && (preMode == -1 ? isFullDisplayModeSafe() : preMode == 1)
                && TwoPanelSettings.isFoldScreenDualScreenDisplay();
    }

    /**
     * Listen fold state change
     */
    public interface FoldDisplayChangeListener {
        /**
         * call when display mode change
         *
         * @param lastMode last display mode
         * @param currentMode current display mode.
         */
        void onDisplayModeChanged(int lastMode, int currentMode);
    }
}
