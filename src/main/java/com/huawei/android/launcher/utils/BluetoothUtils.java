package com.huawei.android.launcher.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * Bluetooth utils
 */
public final class BluetoothUtils {
    private static final String TAG = "BluetoothUtils";

    /**
     * Whether the device has Bluetooth and it is switched on.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Logger.warn(TAG, "isBluetoothEnabled: no bluetooth adapter");
            return false;
        }
        return adapter.isEnabled();
    }

    private BluetoothUtils() {
    }
}
