/*
 * Reports the on/off state of a named secure setting to the observer framework, using the context
 * and setting name passed up to the base class.
 */
package com.huawei.android.launcher.superlauncher.featurecontroller;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.observer.AbsContentObserver;
import com.huawei.android.launcher.utils.Logger;

/**
 * super-launcher switch
 */
public class LauncherContentObserver extends AbsContentObserver {
    private static final String TAG = LauncherContentObserver.class.getSimpleName();

    public LauncherContentObserver(Context context, String settingFieldName) {
        super(context, settingFieldName);
    }

    @Override
    public boolean isSwitchOpened() {
        if (mContext == null || mContext.getContentResolver() == null || mName == null) {
            Logger.info(TAG, "parameters not valid");
            return false;
        }
        // Reads 0 when the setting is absent, so a missing setting counts as opened, and any
        // nonzero value counts as closed.
        return Settings.Secure.getInt(mContext.getContentResolver(), mName, 0) == 0;
    }
}
