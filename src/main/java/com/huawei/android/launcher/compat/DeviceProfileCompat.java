package com.huawei.android.launcher.compat;

import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The class to provide a compatibility of display side features.
 */
public abstract class DeviceProfileCompat {
    // The single instance of DeviceProfileCompat
    private static volatile DeviceProfileCompat sInstance = null;
    /**
     * Guards the first creation of sInstance in getInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * The method is called to get a single instance of the compatibility class.
     *
     * @return The single instance of DeviceProfileCompat
     */
    public static DeviceProfileCompat getInstance() {
        // Double-checked locking. The volatile field ensures other threads see a fully built
        // instance. The first check skips the lock once the instance exists.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    // The only implementation created here is DeviceProfileCompatVQ, whatever the
                    // device.
                    sInstance = new DeviceProfileCompatVQ();
                }
            }
        }
        return sInstance;
    }

    /**
     * Gets width of the frame side. For example, for soft navigation bar,
     * it represents the that of the navigation bar.
     *
     * @param insets WindowInsets
     * @return int width of the frame side
     */
    public abstract int getSideWidth(WindowInsets insets);

    /**
     * The method should be called to check if the on-screen navigation bar is forced to hide,
     * it determined by product itself.
     *
     * @return boolean true if the on-screen navigation bar is forced to hide, otherwise return false.
     */
    public abstract boolean isForcedDisplaySideModeNever();

    /**
     * Sets display side mode always.
     *
     * @param windowLayoutParams window layout parameters
     */
    public abstract void setDisplaySideModeAlways(WindowManager.LayoutParams windowLayoutParams);
}
