/*
 * Change listener for the invariant device profile that only holds a reference to the app state
 * holder.
 */
package com.huawei.android.launcher.productive;

public class PcLauncherAppStateListener implements PcInvariantDeviceProfile.OnIdpChangeListener {
    private final PcLauncherAppState mApp;

    public PcLauncherAppStateListener(PcLauncherAppState pcLauncherAppState) {
        mApp = pcLauncherAppState;
    }
}
