/*
 * Static pass-throughs that let the PC recents read the fold state and display mode: each method
 * returns the result of the FoldDeviceManager method of the same name, unchanged and uncached.
 */
package com.huawei.android.launcher.productive.rencent;

import com.huawei.android.launcher.foldable.FoldDeviceManager;

/**
 * The fold state as the PC recents read it: the display mode that FoldDeviceManager follows.
 */
public final class PcFoldDeviceManager {
    /**
     * Private, so the class is never instantiated; it has only static methods.
     */
    private PcFoldDeviceManager() {
    }

    public static boolean isFoldable() {
        return FoldDeviceManager.isFoldable();
    }

    public static int getCurrentDisPlayMode() {
        return FoldDeviceManager.getCurrentDisPlayMode();
    }

    public static boolean isDoubleScreenMode() {
        return FoldDeviceManager.isDoubleScreenMode();
    }

    public static boolean isFullDisplayMode() {
        return FoldDeviceManager.isFullDisplayMode();
    }

    public static boolean isMainDisplayMode() {
        return FoldDeviceManager.isMainDisplayMode();
    }
}
