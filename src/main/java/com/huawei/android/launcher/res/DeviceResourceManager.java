/*
 * Builds a new DeviceResource implementation for the current device on every call, after supplying
 * a context when none is given. The checks run in a fixed order and the first match wins: foldable
 * kinds, then the productivity dock setting, then pad, then the base phone class.
 */
package com.huawei.android.launcher.res;

import android.content.Context;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.productivity.ProductivityDeviceResource;

public class DeviceResourceManager {

    public static DeviceResource getDeviceResource(Context context) {
        Context contextGet = context;
        // A null context falls back to the active application instance, and failing that to the
        // provider's application context.
        if (contextGet == null) {
            if (LauncherApplication.getActiveInstance() != null) {
                contextGet = LauncherApplication.getActiveInstance();
            } else {
                contextGet = LauncherProvider.getProviderContext().getApplicationContext();
            }
        }

        if (FoldDeviceManager.isFoldable()) {
            // Inward devices are split again on isTetonDevice. A foldable that is neither inward
            // nor isFoldDevice2 gets the outward resource.
            if (FoldableState.isInwardDevice()) {
                if (FoldableState.isTetonDevice()) {
                    return new NoNotchInMainScreenDevice(contextGet);
                }
                return new InWardDeviceResource(contextGet);
            } else if (FoldableState.isFoldDevice2()) {
                return new FoldDevice2Resource(contextGet);
            }
            return new OutWardDeviceResource(contextGet);
        }
        if (Settings.isProductivityDockEnable()) {
            return new ProductivityDeviceResource(contextGet);
        }
        if (Utilities.isPad()) {
            return new PadDeviceResource(contextGet);
        }
        return new DeviceResource(contextGet);
    }
}
