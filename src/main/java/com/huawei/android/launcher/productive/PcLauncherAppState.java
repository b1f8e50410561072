/*
 * Shared holder of PC launcher state, reached through getInstance. Creating it fetches the shared
 * PcInvariantDeviceProfile and registers on it a PcLauncherAppStateListener that refers back to
 * this holder.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;

import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

/**
 * The Holder for shared Launcher data for Pc.
 */
public class PcLauncherAppState {
    private final Context mContext;

    private final PcInvariantDeviceProfile mInvariantDeviceProfile;


    private PcLauncherAppState(Context context) {
        mContext = context;

        mInvariantDeviceProfile = PcInvariantDeviceProfile.INSTANCE.get(mContext);
        mInvariantDeviceProfile.addOnChangeListener(new PcLauncherAppStateListener(this));

    }

    public static PcLauncherAppState getInstance(final Context context) {
        return INSTANCE.get(context);
    }

    public PcInvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }
    private static final MainThreadInitializedObject<PcLauncherAppState> INSTANCE =
        new MainThreadInitializedObject<>(PcLauncherAppState::new);
}
