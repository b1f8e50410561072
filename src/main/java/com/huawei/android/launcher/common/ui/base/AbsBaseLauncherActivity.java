/*
 * Base for the home launcher activity. Before the shared base setup runs, it records its own
 * simple class name as the home launcher name, and afterwards it asks for a blurred window where
 * the device supports it. On destroy it has every registered singleton release resources for this
 * activity. It also keeps the base class from setting the status bar text color.
 */
package com.huawei.android.launcher.common.ui.base;

import android.os.Bundle;
import android.view.WindowManager;

import com.huawei.android.launcher.common.utils.DesktopUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.view.WindowManagerEx;

public abstract class AbsBaseLauncherActivity extends AbsBaseActivity {
    private static final String TAG = "AbsBaseLauncherActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, whose lifecycle callbacks already look for the home launcher.
        AbsBaseLauncherApplication.setHomeLauncherSimpleName(getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so it edits the window attributes that the base class has
        // already set.
        setWindowBlurParameters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends this activity to SingletonsManager, which calls releaseResource on every
        // registered singleton in turn.
        releaseResource();
    }

    private void releaseResource() {
        SingletonsManager.getInstance().releaseResource(this);
    }

    /**
     * Leaves the light status bar flag as it is, where the base onCreate would set or clear it by
     * night mode.
     */
    @Override
    protected void setStatusBarTextColor() {
        // no-op
    }

    private void setWindowBlurParameters() {
        if (!DesktopUtil.isWindowBlurSupported()) {
            Logger.info(TAG, "EMUI window blur feature is not supported");
            return;
        }
        // The extension object wraps this same attributes object, so its flag changes land in
        // rtLayoutParams.
        WindowManager.LayoutParams rtLayoutParams = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(rtLayoutParams);
        // Huawei window flag and blur style for the blurred window background
        layoutParamsEx.addHwFlags(33554432);
        layoutParamsEx.setBlurStyle(2);
        // Passes the changed attributes back to the window so they take effect.
        getWindow().setAttributes(rtLayoutParams);
    }
}
