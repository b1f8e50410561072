/*
 * Inward-folding variant that reports no notch in full display mode and otherwise defers to the
 * inherited property check.
 */
package com.huawei.android.launcher.res;

import android.content.Context;

import com.huawei.android.launcher.foldable.FoldDeviceManager;

public class NoNotchInMainScreenDevice extends InWardDeviceResource {
    public NoNotchInMainScreenDevice(Context context) {
        super(context);
    }

    @Override
    public boolean notchInScreenFromProp() {
        if (FoldDeviceManager.isFullDisplayMode()) {
            return false;
        }
        return super.notchInScreenFromProp();
    }
}
