/*
 * Lazily created singleton built through MainThreadInitializedObject, holding the context it was
 * built with and the InvariantDeviceProfile obtained for that context.
 */
package com.huawei.android.launcher;

import android.content.Context;

import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

/**
 * Singleton holding the launcher's invariant device profile.
 */
public class LauncherAppState {
    private static final MainThreadInitializedObject<LauncherAppState> INSTANCE = new MainThreadInitializedObject<>(LauncherAppState::new);

    private final Context mContext;

    private final InvariantDeviceProfile mInvariantDeviceProfile;

    private LauncherAppState(Context context) {
        mContext = context;
        mInvariantDeviceProfile = InvariantDeviceProfile.INSTANCE.get(mContext);
        // The listener keeps a reference back to this state, so the profile's listener list holds
        // the singleton.
        mInvariantDeviceProfile.addOnChangeListener(new LauncherAppStateOnIdpChangeListener(this));
    }

    public static LauncherAppState getInstance(final Context context) {
        return INSTANCE.get(context);
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return mInvariantDeviceProfile;
    }
}
