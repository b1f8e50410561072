/*
 * Tracks the "eyes_protection_mode" system setting: the base observer registers on its URI, and
 * each change rereads the status through EyeComfortableModeDbHelper and caches it for getValue()
 * and listeners.
 */
package com.huawei.android.launcher.abilityform.view.observer;

import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.huawei.android.launcher.abilityform.utils.EyeComfortableModeDbHelper;

public class EyeComfortModeObserver extends ObserverItem<Integer> {
    /**
     * Stays -1 until the first refresh, which init runs right after registering.
     */
    private int mEyeComfortModStatus = -1;

    public EyeComfortModeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public Uri getUri() {
        return Settings.System.getUriFor("eyes_protection_mode");
    }

    @Override
    public void onChange() {
        EyeComfortableModeDbHelper dbHelper = new EyeComfortableModeDbHelper();
        mEyeComfortModStatus = dbHelper.getModeStatus(mContext);
    }

    @Override
    public Integer getValue() {
        return mEyeComfortModStatus;
    }
}
