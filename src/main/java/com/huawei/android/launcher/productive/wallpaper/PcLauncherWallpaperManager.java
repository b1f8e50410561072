/*
 * Coordinates wallpaper refresh for the desktop-mode launcher by passing change and clear events
 * to a list of WallpaperHolder objects. The list holds only the blur holder created in the
 * constructor. handleWallpaperOrModeChange marks each holder changed on the calling thread. It
 * then runs a task on the UI thread that makes the window transparent, clears every holder and
 * syncs the workspace wallpaper offset. The blur holder is also kept as a field so blur-specific
 * calls reach it directly.
 */
package com.huawei.android.launcher.productive.wallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperHolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class PcLauncherWallpaperManager {
    private PcHomeLauncher mLauncher;

    private List<WallpaperHolder> mWallpaperHolderList = new LinkedList<>();

    private PcWallpaperBlur mWallpaperBlur;

    public PcLauncherWallpaperManager(PcHomeLauncher launcher) {
        mLauncher = launcher;
        // The blur holder is both kept in a field and added to the list, so generic clear and
        // change events also mark its cached bitmap dirty.
        mWallpaperBlur = new PcWallpaperBlur(mLauncher, this);
        mWallpaperHolderList.add(mWallpaperBlur);
    }

    public void clearWallpaper() {
        for (WallpaperHolder wallpaperHolder : mWallpaperHolderList) {
            wallpaperHolder.clearWallpaper(false);
        }
    }

    /**
     * clear wallpaper
     *
     * @param isForRotation is for rotation
     */
    public void clearWallpaperForRotation(boolean isForRotation) {
        // not implemented for the computer mode
    }

    /**
     * handleWallpaperOrModeChange
     */
    public void handleWallpaperOrModeChange() {
        // The launcher, its workspace and its transition object must all exist; if any is missing,
        // no holder is notified and no UI task is queued.
        if (mLauncher == null || mLauncher.getWorkspace() == null || mLauncher.getHwTransionObj() == null) {
            Logger.warn("PcLauncherWallpaperManager ", "mLauncher, it getWorkspace, it getHwTransionObj is null.");
            return;
        }
        long time = SystemClock.uptimeMillis();
        time = SystemClock.uptimeMillis() - time;
        Logger.info("PcLauncherWallpaperManager ", "handleWallpaperOrModeChange() getWallpaperInfo() cost = " + time
            + " ms");

        // This runs before the UI-thread task, so the holders are already dirty when
        // prepareWallpaper clears them.
        onWallpaperChanged();
        ((Activity) mLauncher).runOnUiThread(() -> {
            // The workspace is checked again because the task runs later and the workspace may be
            // gone by then.
            if (mLauncher.getWorkspace() == null) {
                Logger.warn("PcLauncherWallpaperManager ", "run() Workspace is null, return.");
                return;
            }
            mLauncher.setWindowTransparent();
            prepareWallpaper();
            // isLiveWallpaper always returns false, so this offset sync always runs.
            if (!isLiveWallpaper()) {
                mLauncher.getWorkspace().syncWallpaperOffsetImmediately();
            }
        });
    }

    /**
     * clearBlurBitmap
     */
    public void clearBlurBitmap() {
        if (mWallpaperBlur != null) {
            // This passes true, while clearWallpaper passes false; the blur holder only sets its
            // dirty flag in both cases, so the next createScaleWallpaperForBlur rebuilds its
            // bitmap.
            mWallpaperBlur.clearWallpaper(true);
        }
    }

    /**
     * get the offset of wallpaper
     *
     * @return the offset
     */
    public float getWallpaperOffset() {
        // The offset is fixed at zero in this mode.
        return 0;
    }

    private void onWallpaperChanged() {
        for (WallpaperHolder wallpaperHolder : mWallpaperHolderList) {
            wallpaperHolder.onWallpaperChange();
        }
    }

    private void prepareWallpaper() {
        // to obtain Wallpaper information and the image file will be get again
        clearWallpaper();
    }

    /**
     * whether is live wallpaper
     *
     * @return whether is live
     */
    public boolean isLiveWallpaper() {
        return false;
    }

    /**
     * whether in drawing cycle scroll wallpaper range
     *
     * @return when not in return 0;otherwise return position
     */
    public int isInDrawingCycleWallpaperRange() {
        if (mLauncher == null) {
            return 0;
        }
        PcWorkspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return 0;
        }
        int childCount = workspace.getChildCount();
        int scrollX = workspace.getScrollX();
        int currentPage = workspace.getCurrentPage();
        // Returns 1 when cycle scroll is on, the last page is current and scrollX lies outside 0
        // to max. Returns 2 when the first page is current and scrollX is below 0 or above max
        // plus 1. Example: with max 2000, the last page current and scrollX 2100, the result is 1;
        // the first page with scrollX -50 gives 2. With a single page, both branches test page 0
        // and the first one wins.
        if (workspace.isCycleScrollEnableNormalMode() && (currentPage == childCount - 1) && (scrollX < 0
            || scrollX > workspace.getMaxScrollX())) {
            return 1;
        } else if (workspace.isCycleScrollEnableNormalMode() && currentPage == 0 && (scrollX < 0
            || scrollX > workspace.getMaxScrollX() + 1)) {
            return 2;
        } else {
            Logger.ii("do nothing");
            return 0;
        }
    }

    /**
     * create Scale Wallpaper For Blurring
     *
     * @return Optional bitmap
     */
    public Optional<Bitmap> createScaleWallpaperForBlur() {
        // Without a blur holder the result is empty; otherwise the holder returns its cached or
        // rebuilt bitmap.
        if (mWallpaperBlur == null) {
            return Optional.empty();
        }
        return mWallpaperBlur.createScaleWallpaperForBlur();
    }
}
