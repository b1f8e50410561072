/*
 * Device profile listener that only stores the LauncherAppState passed in and declares no callback
 * of its own.
 */
package com.huawei.android.launcher;

/**
 * Device profile change listener registered by LauncherAppState.
 */
public final class LauncherAppStateOnIdpChangeListener implements InvariantDeviceProfile.OnIdpChangeListener {
    public final LauncherAppState launcherAppState;

    public LauncherAppStateOnIdpChangeListener(LauncherAppState launcherAppState) {
        this.launcherAppState = launcherAppState;
    }
}
