/*
 * Coordinates the launcher's wallpaper helpers. A blur holder produces blurred and scaled bitmaps,
 * and a resolver supplies wallpaper type, size and text colors. Both sit in a holder list, so
 * clear and change events reach each of them in insertion order. The street-mode constructor
 * creates only the blur holder and leaves the launcher, resolver and list empty, so the accessors
 * fall back to defaults. Blurred bitmaps can be loaded on a thread pool with a five-second timeout
 * and a bounded number of attempts.
 */
package com.huawei.android.launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.streetmode.StreetModeLauncher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wallpaper.TextColor;
import com.huawei.android.launcher.wallpaper.WallpaperBlur;
import com.huawei.android.launcher.wallpaper.WallpaperHolder;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.hwtransition.HwTransition;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class is used to manage wallpaper of launcher
 *
 */
public class LauncherWallpaperManager {
    /**
     * The order of insertion sets the order in which holders receive clear and change callbacks.
     */
    private List<WallpaperHolder> mWallpaperHolderList = new LinkedList<>();

    private Launcher mLauncher;
    private WallpaperBlur mWallpaperBlur;
    private WallpaperResolver mWallpaperResolver;

    /**
     * constructor ,LauncherWallpaperManager
     *
     * @param launcher launcher
     */
    public LauncherWallpaperManager(Launcher launcher) {
        mLauncher = launcher;
        mWallpaperBlur = new WallpaperBlur(launcher);
        mWallpaperResolver = new WallpaperResolver(launcher);
        // The blur holder is added before the resolver, so it is notified first.
        mWallpaperHolderList.add(mWallpaperBlur);
        mWallpaperHolderList.add(mWallpaperResolver);
    }

    /**
     * Only the blur holder exists here and mLauncher stays null. onEditModeChange and
     * sendBroadcast dereference mLauncher without a check, so they need the Launcher constructor.
     */
    public LauncherWallpaperManager(StreetModeLauncher launcher) {
        mWallpaperBlur = new WallpaperBlur(launcher);
    }

    /**
     * clear Wallpaper Info.
     */
    public void clearWallpaper() {
        for (WallpaperHolder wallpaperHolder : mWallpaperHolderList) {
            // Each holder is cleared with true, the same flag that clearBlurBitmap passes through
            // from its caller as clearDisk.
            wallpaperHolder.clearWallpaper(true);
        }
    }

    /**
     * update Wallpaper Info.
     */
    public void handleWallpaperOrModeChange() {
        // Returns early unless both the workspace and its HwTransition exist. The transition is
        // not used after this check.
        Workspace workspace = mLauncher == null ? null : mLauncher.getWorkspace();
        HwTransition hwTransition = workspace != null ? workspace.getHwTransition() : null;
        if (hwTransition == null) {
            return;
        }
        // Times only the holder callbacks, for the log line below.
        long start = SystemClock.uptimeMillis();
        onWallpaperChanged();
        long end = SystemClock.uptimeMillis();
        Logger.info("LauncherWallpaperManager ", "handleWallpaperOrModeChange() getWallpaperInfo() cost = "
                + (end - start) + " ms");

        // The workspace is read again after the callbacks; if it is gone, the window and offset
        // updates are skipped.
        if (mLauncher.getWorkspace() == null) {
            Logger.warn("LauncherWallpaperManager ", "run() Workspace is null, return.");
            return;
        }
        mLauncher.setWindowTransparent();
        // Wallpaper offsets are synced only when the wallpaper is not a live one.
        if (!WallpaperUtil.isLiveWallpaper()) {
            mLauncher.getWorkspace().syncWallpaperOffsetImmediately();
        }
        // Cached view blur backgrounds are released after the holders have taken in the new
        // wallpaper.
        BlurBackground.releaseAllViewBlurBackground(mLauncher);
    }

    private void onWallpaperChanged() {
        for (WallpaperHolder wallpaperHolder : mWallpaperHolderList) {
            wallpaperHolder.onWallpaperChange();
        }
    }

    /**
     * clear the blur wallpaper.
     */
    public void clearBlurBitmap(boolean clearDisk) {
        if (mWallpaperBlur != null) {
            mWallpaperBlur.clearWallpaper(clearDisk);
        }
    }

    /**
     * get clip wallpaper's rect offset value
     *
     * @return 1 when cycling beyond the last page, 2 when cycling beyond the first page, zero is no cycle.
     */
    public int isInDrawingCycleWallpaperRange() {
        if (mLauncher == null) {
            return 0;
        }
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return 0;
        }
        // Returns 1 when cycle scrolling is on, the last page is current and scrollX is outside
        // [0, mMaxScrollX]. Returns 2 when the first page is current and scrollX is outside [0,
        // mMaxScrollX + 1]. Otherwise returns 0.
        int childCount = workspace.getChildCount();
        int scrollX = workspace.getScrollX();
        int currentPage = workspace.getCurrentPage();

        // Trace with 5 pages, page 4 current and scrollX -10: the result is 1. With a single page,
        // page 0 is also the last page, so this first branch wins. The first-page bound is one
        // pixel wider.
        if (workspace.isCycleScrollEnableNormalMode() && currentPage == childCount - 1
                && (scrollX < 0 || scrollX > workspace.mMaxScrollX)) {
            return 1;
        } else if (workspace.isCycleScrollEnableNormalMode() && currentPage == 0
                && (scrollX < 0 || scrollX > workspace.mMaxScrollX + 1)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * createScaleWallpaperForBlur
     *
     * @return Optional.of(target)
     */
    public Optional<Bitmap> createScaleWallpaperForBlur() {
        if (mWallpaperBlur == null) {
            return Optional.empty();
        }
        return mWallpaperBlur.createScaleWallpaperForBlur();
    }

    /**
     * Returns an empty Optional when there is no blur holder.
     */
    public Optional<Bitmap> getDockBlurWallpaperBitmap() {
        if (mWallpaperBlur == null) {
            return Optional.empty();
        }
        return  mWallpaperBlur.getDockBlurWallpaperBitmap();
    }

    /**
     * Order: broadcast the mode, set the resolver's static edit flag, recolor bubble texts, then
     * update the fold animation flags.
     */
    public void onEditModeChange(boolean editMode) {
        sendBroadcast(editMode);
        WallpaperResolver.setIsInEditMode(editMode);
        WallpaperUtil.updateBubbleTextsColor(mLauncher);
        FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(editMode);
    }

    /**
     * getTextColor
     *
     * @return WallpaperResolver.getTextColor
     */
    public TextColor getTextColor() {
        if (mWallpaperResolver == null) {
            return TextColor.getDefaultTextColor();
        }
        return mWallpaperResolver.getTextColor();
    }

    public TextColor getTextColor(int x, int y, long screenId) {
        if (mWallpaperResolver == null) {
            return TextColor.getDefaultTextColor();
        }
        return mWallpaperResolver.getTextColor(x, y, screenId);
    }

    private void sendBroadcast(boolean isAnimated) {
        Intent intent = new Intent("com.huawei.android.launcher.mode_change_action");
        // The extra is "edit_mode" or "normal_mode", and only receivers holding the EDIT_MODE
        // permission get the broadcast.
        intent.putExtra("launcher_mode_type", isAnimated ? "edit_mode"
                : "normal_mode");
        mLauncher.sendBroadcast(intent, "com.huawei.android.launcher.permission.EDIT_MODE");
    }

    /**
     * get current wallpaper type
     *
     * @return WallpaperType
     */
    public int getWallpaperType() {
        if (mWallpaperResolver == null) {
            // Without a resolver the fixed type 4 is returned.
            return 4;
        }
        return mWallpaperResolver.getWallpaperType();
    }

    /**
     * clear text color cache
     */
    public void clearTextColorCache() {
        if (mWallpaperResolver == null) {
            return;
        }
        mWallpaperResolver.clearTextColorCache();
    }

    public int getWallpaperWidth() {
        if (mWallpaperResolver == null) {
            // Without a resolver both width and height fall back to 1, not 0.
            return 1;
        }
        return mWallpaperResolver.getWallpaperWidth();
    }

    public int getWallpaperHeight() {
        if (mWallpaperResolver == null) {
            return 1;
        }
        return mWallpaperResolver.getWallpaperHeight();
    }

    /**
     * get blur wallpaper
     *
     * @param path bitmap path
     * @return bitmap
     */
    public Bitmap getBlurWallpaper(String path) {
        if (mWallpaperBlur == null) {
            // Without a blur holder a 1x1 ARGB bitmap is returned, so the result is never null on
            // this path.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return mWallpaperBlur.getBlurWallpaperFromCache(path);
    }

    /**
     * get blur wallpaper by threadpool
     *
     * @param displayPath bitmap path
     * @return return bitmap result
     */
    public Bitmap getBlurWallpaperByFutureTask(final String displayPath) {
        // The cache lookup runs on the shared thread pool while the caller blocks for up to five
        // seconds.
        FutureTask<Bitmap> future = new FutureTask<>(() -> getBlurWallpaper(displayPath));
        Executors.THREAD_POOL_EXECUTOR.execute(future);
        Bitmap wallpaper = null;

        try {
            wallpaper = future.get(5, TimeUnit.SECONDS);
            Logger.info("LauncherWallpaperManager ", "get blur wallpaper from cache task finished");
        } catch (ExecutionException | InterruptedException | TimeoutException exception) {
            Logger.err("LauncherWallpaperManager ", " get blur wallpaper task exception");
            future.cancel(true);
        }
        return wallpaper;
    }

    /**
     * get wallpaper by threadpool
     *
     * @param retryCount retry count
     * @return return bitmap result
     */
    public Bitmap getBlurWallpaperByTaskResult(final int retryCount, String displayPath) {
        // retryCount is the total number of attempts. Trace with 3: the attempt fails, cnt becomes
        // 2 and the method recurses; it fails again, cnt becomes 1 and it recurses; on a third
        // failure cnt becomes 0 and it stops. Three attempts can block for up to 15 seconds, and a
        // value of 1 or less gives one attempt.
        Bitmap result = getBlurWallpaperByFutureTask(displayPath);
        int cnt = retryCount;
        if (result == null) {
            cnt--;
            if (cnt > 0) {
                Logger.err("LauncherWallpaperManager ", "getBlurWallpaperByFutureTask exception,try again cnt = " + cnt);
                result = getBlurWallpaperByTaskResult(cnt, displayPath);
            }
        }

        return result;
    }

    public void preloadBlurWallpaper() {
        if (mWallpaperBlur == null) {
            return;
        }
        mWallpaperBlur.preloadBlurWallpaper();
    }

    /**
     * Return one fix resource id for fix wallpaper otherwise return default.
     * If current is not dim wallpaper return default view.
     *
     * @param defaultRes default view
     * @param fixedRes   fix resource id
     * @return result resource id
     */
    public int getBackgroundFixRes(int defaultRes, int fixedRes) {
        // Checks the global launcher instance, not mLauncher, before consulting this instance's
        // resolver.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return defaultRes;
        }
        if (launcher.getLauncherWallpaperManager() == null) {
            return defaultRes;
        }
        if (mWallpaperResolver == null) {
            return defaultRes;
        }

        int currentType = mWallpaperResolver.getWallpaperType();
        // Night mode always gets the default. Otherwise types 1 and below get the default and any
        // higher type gets fixedRes.
        if (WallpaperUtil.isNightMode(launcher)) {
            return defaultRes;
        } else if (currentType <= 1) {
            return defaultRes;
        } else {
            return fixedRes;
        }
    }

    /**
     * get current wallpaper text color.
     *
     * @return wallpaper text color
     */
    public int getWallpaperTextColor() {
        // Uses the default text color when there is no resolver.
        return getTextColor().getTextColor();
    }

    public void onDestroy() {
        // Only the resolver gets a destroy call; the blur holder is left as it is.
        if (mWallpaperResolver != null) {
            mWallpaperResolver.onDestroy();
        }
    }
}
