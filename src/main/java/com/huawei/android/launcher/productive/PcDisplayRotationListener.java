package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;

/**
 * The display rotation as the PC desktop reads it: the one rotation state that
 * DisplayRotationListener keeps for the display.
 */
public final class PcDisplayRotationListener {
    private PcDisplayRotationListener() {
    }

    public static boolean isLandscape() {
        return DisplayRotationListener.isLandscape();
    }

    public static boolean isPortrait() {
        return DisplayRotationListener.isPortrait();
    }

    public static int getCurrentOrientation() {
        return DisplayRotationListener.getCurrentOrientation();
    }

    public static int getCurrentActivityInfoOrientation() {
        return DisplayRotationListener.getCurrentActivityInfoOrientation();
    }
}
