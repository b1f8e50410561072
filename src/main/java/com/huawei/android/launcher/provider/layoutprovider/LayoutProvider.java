/*
 * Content provider entry point for layout calls: call routes lockHomeLayout to
 * HomeMoreSettingProviderImpl and resetHomeLayout to LayoutProviderImpl, each on a fresh instance,
 * and passes every other method name to the base class.
 */
package com.huawei.android.launcher.provider.layoutprovider;

import android.os.Bundle;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Provide Interface for layout function.
 */
public class LayoutProvider extends BaseContentProvider {
    private static final String TAG = "LayoutProvider";

    @Override
    public boolean onCreate() {
        // Nothing is set up at creation; returning true reports success.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "call method =%s", method));
        // Checked before routing, so even calls meant for the base class need non-null extras; the
        // error bundle carries result false and resultcode 1.
        if ((method == null) || (extras == null)) {
            Logger.warn(TAG, "call method or extras is null");
            return assembleErrorResult();
        }

        if (method.equals("lockHomeLayout")) {
            Logger.info(TAG, "resetHomelock.lockHomeLayout.");
            return new HomeMoreSettingProviderImpl().handlerSwitchHomeLock(extras);
        } else if (method.equals("resetHomeLayout")) {
            Logger.info(TAG, "resetHomelock.resetHomeLayout.");
            return new LayoutProviderImpl().handlerLauncherLayout(extras);
        } else {
            return super.call(method, arg, extras);
        }
    }

    private Bundle assembleErrorResult() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        bundle.putInt("resultcode", 1);
        return bundle;
    }
}
