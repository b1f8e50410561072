/*
 * Tracks the global "mode_ringer" setting: each change asks RingSilenceVibrateModeHelper for the
 * current mode status and caches it for getValue() and the base class's listeners.
 */
package com.huawei.android.launcher.abilityform.view.observer;

import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.android.launcher.abilityform.utils.RingSilenceVibrateModeHelper;

public class RingVibrateSilentModeObserver extends ObserverItem<Integer> {
    /**
     * Stays -1 until init registers and runs the first refresh.
     */
    private int mModeStatus = -1;

    public RingVibrateSilentModeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public Uri getUri() {
        return Settings.Global.getUriFor("mode_ringer");
    }

    @Override
    public void onChange() {
        mModeStatus = new RingSilenceVibrateModeHelper(mContext).getModeStatus(mContext);
    }

    @Override
    public Integer getValue() {
        return mModeStatus;
    }
}
