package com.huawei.android.launcher.superlauncher.config;

import android.content.Context;

import com.huawei.android.launcher.common.manager.distribute.dm.DefaultDeviceFilter;
import com.huawei.android.launcher.common.manager.distribute.dm.IDeviceFilter;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

/**
 * Product switch, application context and device filter of the super-device (source) feature.
 */
public final class SuperLauncherConfig {
    /**
     * Whether this product acts as the source of a super-device session; a product turns it off with
     * the hw_mc.launcher.super_launcher_source property.
     */
    public static final boolean IS_SUPPORT_SUPER_LAUNCHER_SOURCE =
        SystemPropertiesEx.getBoolean("hw_mc.launcher.super_launcher_source", true);

    /**
     * A session is built with cars and smart screens only.
     */
    private static final IDeviceFilter DEVICE_FILTER = new DefaultDeviceFilter(new DeviceBasicInfo.DeviceType[] {
        DeviceBasicInfo.DeviceType.CAR, DeviceBasicInfo.DeviceType.TELEVISION});

    private static volatile Context sAppContext;

    private SuperLauncherConfig() {
    }

    /**
     * Set once when the feature starts; the application context is kept, never an activity.
     */
    public static void setContext(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Null until setContext ran.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    public static IDeviceFilter getDeviceFilter() {
        return DEVICE_FILTER;
    }
}
