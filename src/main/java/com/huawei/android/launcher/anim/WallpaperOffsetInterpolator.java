package com.huawei.android.launcher.anim;

/**
 * The wallpaper offset the home screen last handed to the application (the workspace sets the
 * offsets itself; the application only keeps the object it is given).
 */
public class WallpaperOffsetInterpolator {
}
