/*
 * Tracks the global "zen_mode" setting: each change rereads the status through ZenModeAmsHelper
 * and caches it, so the base class can hand it to listeners.
 */
package com.huawei.android.launcher.abilityform.view.observer;

import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.android.launcher.abilityform.utils.ZenModeAmsHelper;

public class ZenModeObserver extends ObserverItem<Integer> {
    private int mZenModeStatus = -1;

    public ZenModeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public Uri getUri() {
        return Settings.Global.getUriFor("zen_mode");
    }

    /**
     * Delegates unchanged, so the refresh happens before listeners are notified, just as in the
     * base class.
     */
    @Override
    public void onChange(boolean self) {
        super.onChange(self);
    }

    @Override
    public void onChange() {
        mZenModeStatus = new ZenModeAmsHelper().getModeStatus(mContext);
    }

    @Override
    public Integer getValue() {
        return mZenModeStatus;
    }
}
