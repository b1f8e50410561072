package com.huawei.android.launcher.superlauncher.featurecontroller;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;

/**
 * Device status
 */
public class SuperLauncherDeviceStateSetting {
    private static final String TAG = "SuperLauncherDeviceStateSetting";
    private static final String SETTINGS_SUPER_LAUNCHER_DEVICESTATE = "super_launcher_device_state";
    private final Context mAppContext;
    /**
     * Read once at construction and only logged.
     */
    private final int mDeviceState;

    /**
     * Device status
     *
     * @param context Application context
     */
    public SuperLauncherDeviceStateSetting(Context context) {
        mAppContext = context.getApplicationContext();
        mDeviceState = getDeviceState();
        Logger.info(TAG, "SuperLauncherDeviceStateSetting: state = " + mDeviceState);
    }

    /**
     * edit
     *
     * @return Editor
     */
    public Editor edit() {
        return new Editor();
    }

    private int getDeviceState() {
        try {
            // The overload without a default throws when the key is absent, which is reported as
            // 0, no bits set.
            return Settings.Secure.getInt(mAppContext.getContentResolver(),
                    SETTINGS_SUPER_LAUNCHER_DEVICESTATE);
        } catch (Settings.SettingNotFoundException exception) {
            Logger.err(TAG, "getDeviceState: not found");
            return 0;
        }
    }

    private void setDeviceState(int deviceState) {
        Logger.info(TAG, "setDeviceState: " + deviceState);
        // A failed write is only logged; callers are not told.
        if (!Settings.Secure.putInt(mAppContext.getContentResolver(),
                SETTINGS_SUPER_LAUNCHER_DEVICESTATE, deviceState)) {
            Logger.err(TAG, "setDeviceState: failed");
        }
    }

    /**
     * Edit settings
     */
    public class Editor {
        /**
         * Starts at 0 on each Editor, so commit stores only bits set on this Editor. Example:
         * product, Wi-Fi and setting on, Bluetooth off gives 1|2|8 = 11.
         */
        private int mDeviceState;

        /**
         * Make the modified attribute value take effect
         */
        public void commit() {
            setDeviceState(mDeviceState);
        }

        /**
         * Set Bluetooth state
         *
         * @param bluetoothEnabled Bluetooth status
         * @return Edit settings
         */
        public Editor setBluetoothEnabled(boolean bluetoothEnabled) {
            if (bluetoothEnabled) {
                // Bit 4 holds Bluetooth; the other bits are left as they are.
                mDeviceState |= 4;
            } else {
                mDeviceState &= ~4;
            }
            return this;
        }

        /**
         * Sets the product status
         *
         * @param productEnabled Product status
         * @return Edit settings
         */
        public Editor setProductEnabled(boolean productEnabled) {
            if (productEnabled) {
                // Bit 1 holds the product flag.
                mDeviceState |= 1;
            } else {
                mDeviceState &= ~1;
            }
            return this;
        }

        /**
         * Set System Settings status
         *
         * @param settingEnabled System Settings status
         * @return Edit settings
         */
        public Editor setSettingEnabled(boolean settingEnabled) {
            if (settingEnabled) {
                // Bit 8 holds the setting switch.
                mDeviceState |= 8;
            } else {
                mDeviceState &= ~8;
            }
            return this;
        }

        /**
         * Set Wifi status
         *
         * @param wifiEnabled wifi status
         * @return Edit settings
         */
        public Editor setWifiEnabled(boolean wifiEnabled) {
            if (wifiEnabled) {
                // Bit 2 holds Wi-Fi.
                mDeviceState |= 2;
            } else {
                mDeviceState &= ~2;
            }
            return this;
        }
    }
}
