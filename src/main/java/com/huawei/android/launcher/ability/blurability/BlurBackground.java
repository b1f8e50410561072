/*
 * Defines the blur-background contract for launcher views. Most default methods only log, and one
 * default copies a cached blurred wallpaper and a clamped shader into a BlurBitmapAndShader. The
 * static helpers clear and rebuild the wallpaper manager's blur cache, update ability form views,
 * release every view's blur, and refresh views on pages counted from the leftmost visible one.
 * releaseAndRefreshBlurBackgroundAndStatus chains these steps in that order. When it is called off
 * the main thread, it moves the view work onto the main thread.
 */
package com.huawei.android.launcher.ability.blurability;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherWallpaperManager;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.List;

/**
 * The common method of blur background
 *
 */
public interface BlurBackground {

    /**
     * refresh the blur background
     */
    default void refreshBlurBackground() {
        // refreshBackgroundByPageIndex calls this on each BlurBackground child, so a view that
        // keeps this default is visited but does nothing beyond logging.
        Logger.verbose("refreshBlurBackground");
    }

    /**
     * refresh the blur background
     *
     * @param cornerRadius corner radius of the launcher page
     * @param paddings paddings of the launcher page
     */
    default void refreshBlurBackground(float cornerRadius, int[] paddings) {
        // By default the corner radius and paddings are ignored and the call falls back to the
        // no-argument refresh.
        refreshBlurBackground();
    }

    /**
     * refresh the blur background
     *
     * @param key category of the blur background
     * @param blurBitmapAndShader the blurBitmapAndShader
     */
    default void refreshBlurBackground(final String key, BlurBitmapAndShader blurBitmapAndShader) {
        // A missing holder, launcher, wallpaper manager or cached bitmap ends the call early and
        // leaves the holder's bitmaps and shaders as they were.
        if (blurBitmapAndShader == null) {
            Logger.warn("blurBitmapAndShader is null");
            return;
        }

        // This uses the static launcher instance rather than a passed-in one; when that instance
        // is null the manager stays null and the method returns below.
        Launcher mLauncher = Launcher.getLauncher();
        LauncherWallpaperManager mLauncherWallpaperManager = mLauncher == null ?
                null : Launcher.getLauncher().getLauncherWallpaperManager();
        Bitmap blurWallpaper = mLauncherWallpaperManager == null ?
                null : mLauncherWallpaperManager.getBlurWallpaperByTaskResult(3, key);

        if (blurWallpaper == null) {
            Logger.warn("blurWallpaper is null");
            return;
        }
        // CLAMP on both axes makes the shader repeat the edge pixels when it draws outside the
        // bitmap, instead of tiling it.
        BitmapShader shader = new BitmapShader(blurWallpaper, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // The EDIT_MODE key fills the edit pair, and any other key, including an unknown one,
        // overwrites the normal pair.
        if ("EDIT_MODE".equals(key)) {
            blurBitmapAndShader.setEditBlur(blurWallpaper);
            blurBitmapAndShader.setEditShader(shader);
        } else {
            blurBitmapAndShader.setBlur(blurWallpaper);
            blurBitmapAndShader.setBlurShader(shader);
        }
    }

    /**
     * adjust scale animation switch
     *
     * @param isInScaleAnimation adjust scale animation switch
     */
    default void setIsInScaleAnimation(boolean isInScaleAnimation) {
        Logger.verbose("setIsInScaleAnimation");
    }

    /**
     * set current object background dirty
     *
     * @param isDirty is dirty object
     */
    default void setBackgroundDirty(boolean isDirty) {
        Logger.verbose("BlurBackground setBackgroundDirty");
    }

    /**
     * update background for folder background
     */
    default void removeTransparentBackground() {
        Logger.verbose("BlurBackground removeTransparentBackground");
    }

    /**
     * release BlurBackground, clear inner blurObject and bitmapShader
     */
    default void releaseBlurBackground() {
        Logger.verbose("BlurBackground releaseBlurBackground");
    }

    /**
     * is background transparent
     *
     * @return stable background
     */
    default boolean isBackgroundTransparent() {
        return false;
    }

    /**
     * set background transition wrapper condition
     *
     * @param localAlpha localAlpha
     * @param folderIconAlpha folderIconAlpha
     */
    default void setBlurBackgroundChange(float localAlpha, float folderIconAlpha) {
        Logger.verbose("BlurBackground setBlurBackgroundChange");
    }

    /**
     * release all view in the workspace
     *
     * @param launcher launcher
     */
    static void releaseAllViewBlurBackground(Launcher launcher) {
        // A missing launcher or workspace skips everything, including the hotseat release at the
        // end.
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();

        int childCount = workspace.getChildCount();
        // The first pass collects containers and releases each page's outer rings, and the second
        // pass releases the containers' children. Workspace children that are not CellLayouts are
        // skipped.
        List<ViewGroup> shortcutAndWidgetContainerList = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            View view = workspace.getChildAt(i);
            if (!(view instanceof CellLayout)) {
                continue;
            }
            CellLayout cellLayout = (CellLayout) view;
            shortcutAndWidgetContainerList.add(cellLayout.getShortcutsAndWidgets());
            cellLayout.releaseBlurOuterRings();
        }

        for (ViewGroup vg : shortcutAndWidgetContainerList) {
            int childrenCount = vg.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                View childView = vg.getChildAt(i);
                // Only direct children of each container that implement BlurBackground are
                // released; nested views are not visited.
                if (childView instanceof BlurBackground) {
                    BlurBackground blurBg = (BlurBackground) childView;
                    blurBg.releaseBlurBackground();
                }
            }
        }
        // The hotseat is released after the workspace pages, and only when it exists.
        if (launcher.getHotseat() == null) {
            return;
        }
        launcher.getHotseat().releaseHotseatBlurBackground();
    }

    /**
     * update all view blur background status in the workspace
     *
     * @param launcher launcher
     */
    static void updateAllViewBlurBackgroundStatus(Launcher launcher) {
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        List<ShortcutAndWidgetContainer> shortcutAndWidgetContainerList = workspace.
                getWorkspaceAndHotseatCellLayoutChildren();

        for (ViewGroup vg : shortcutAndWidgetContainerList) {
            int childrenCount = vg.getChildCount();
            for (int i = 0; i < childrenCount; i++) {
                View childView = vg.getChildAt(i);
                // Only ability form host views are updated here; other children are left as they
                // are.
                if (childView instanceof AbilityFormHostView) {
                    AbilityFormHostView formHostView = (AbilityFormHostView) childView;
                    formHostView.updateSuggestionAbilityFormInfoNeedRealTimeBlur();
                }
            }
        }
    }

    /**
     * recreate the current page blur background
     *
     * @param launcher launcher
     */
    static void refreshCurrentPageBlurBackground(Launcher launcher) {
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn("refresh background blur return, launcher or worksapce is null");
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        int screenCount = workspace.getPanelCount();
        // The panel count is passed as the inclusive upper bound. With 2 panels, this tries
        // offsets 0, 1 and 2 from the leftmost visible page.
        refreshBackgroundByPageIndex(launcher, 0, screenCount);
    }

    /**
     * refresh the worksapce blur background
     *
     * @param launcher launcher
     * @param from from
     * @param to to
     */
    static void refreshBackgroundByPageIndex(Launcher launcher, int from, int to) {
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn("refresh background blur by pageIndex return, launcher or worksapce is null");
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        // from and to are offsets relative to the leftmost visible page of the current page, both
        // ends are included, and a null screen is skipped.
        for (int i = from; i <= to; i++) {
            CellLayout cellLayout = workspace.getScreenByIndex(i + workspace
                    .getLeftmostVisiblePageForIndex(workspace.getCurrentPage()));
            if (cellLayout == null) {
                continue;
            }
            int count = cellLayout.getInnerChildCount();
            for (int j = 0; j < count; j++) {
                View view = cellLayout.getInnerChildAt(j);
                // Each inner child that implements BlurBackground rebuilds its own blur, and other
                // children are ignored.
                if (view instanceof BlurBackground) {
                    BlurBackground roundedRectBlurBg = (BlurBackground) view;
                    roundedRectBlurBg.refreshBlurBackground();
                }
            }
        }
    }

    /**
     * release the blur background bitmap
     *
     * @param launcher launcher
     */
    static void releaseBlurBackgroundCache(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // Clears the wallpaper manager's cached blur bitmaps; when no manager exists this does
        // nothing.
        LauncherWallpaperManager launcherWallpaperManager = launcher.getLauncherWallpaperManager();
        if (launcherWallpaperManager != null) {
            launcherWallpaperManager.clearBlurBitmap(true);
        }
    }

    /**
     * rebuild the blur background bitmap
     *
     * @param launcher launcher
     */
    static void rebuildBlurBackgroundCache(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        LauncherWallpaperManager launcherWallpaperManager = launcher.getLauncherWallpaperManager();
        if (launcherWallpaperManager != null) {
            // The returned bitmap is discarded, so only the side effect of fetching the
            // ABILITY_FORM blur matters here.
            launcherWallpaperManager.getBlurWallpaper("ABILITY_FORM");
        }
    }

    /**
     * release and refresh blur background of item in the dock view also worksapce
     *
     * @param launcher launcher
     */
    static void releaseAndRefreshBlurBackgroundAndStatus(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // The cache is cleared and then rebuilt on the calling thread, so the view passes below
        // always run after the rebuild request.
        releaseBlurBackgroundCache(launcher);
        rebuildBlurBackgroundCache(launcher);
        // Comparing thread ids detects the main thread. Android views must be touched there, so
        // other callers post the work to the main executor and return before it runs.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            updateAllViewBlurBackgroundStatus(launcher);
            // The order matters: form views first update their blur status, then every view drops
            // its blur, and finally the current pages rebuild theirs.
            releaseAllViewBlurBackground(launcher);
            refreshCurrentPageBlurBackground(launcher);
        } else {
            Executors.MAIN_EXECUTOR.post(() -> {
                updateAllViewBlurBackgroundStatus(launcher);
                releaseAllViewBlurBackground(launcher);
                refreshCurrentPageBlurBackground(launcher);
            });
        }
    }
}
