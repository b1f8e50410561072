package com.huawei.android.launcher.wallpaper;

/**
 * Holder notified when the wallpaper changes or is cleared.
 */
public interface WallpaperHolder {
    /**
     * On Wallpaper Change.
     */
    void onWallpaperChange();

    /**
     * Clear wallpaper
     *
     * @param userChange flag passed on by the caller
     */
    void clearWallpaper(boolean userChange);
}
