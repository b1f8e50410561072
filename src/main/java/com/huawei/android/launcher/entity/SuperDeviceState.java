/*
 * Packs four on and off flags into one int bit mask: 1 is product, 2 is wifi, 4 is bluetooth and 8
 * is setting. Each setter changes only its own bit and returns true only when the value actually
 * changed. isEnabled needs all four bits, and isOnlyWifiDisable needs every bit but wifi.
 */
package com.huawei.android.launcher.entity;

import com.huawei.gson.annotations.SerializedName;

/**
 * super device status
 *
 */
public class SuperDeviceState {
    /**
     * Stored in JSON under "state". The getters read only the low four bits, so any higher bits
     * are kept but ignored.
     */
    @SerializedName("state")
    private int mState;

    /**
     * State 0 starts with all four flags off.
     */
    public SuperDeviceState() {
        this(0);
    }

    public SuperDeviceState(int state) {
        mState = state;
    }

    /**
     * 判断超级终端是否已经完全打开
     *
     * @return boolean
     */
    public boolean isEnabled() {
        return isProductEnabled() && isWifiEnabled() && isBluetoothEnabled() && isSettingEnabled();
    }

    /**
     * 设置沉浸条界面开关状态
     *
     * @param enable true开 false关
     * @return boolean
     */
    public boolean setProductEnabled(boolean enable) {
        // Example: with mState 6 (wifi and bluetooth), setProductEnabled(true) makes it 7 and
        // returns true. A second identical call leaves 7 and returns false.
        if (isProductEnabled() != enable) {
            if (enable) {
                mState |= 1;
            } else {
                // Masking with ~1 clears only the product bit and keeps the other bits.
                mState &= ~1;
            }
            return true;
        }
        return false;
    }

    /**
     * 设置H5界面开关状态
     *
     * @param enable true开 false关
     * @return boolean
     */
    public boolean setSettingsEnabled(boolean enable) {
        if (isSettingEnabled() != enable) {
            if (enable) {
                mState |= 8;
            } else {
                mState &= ~8;
            }
            return true;
        }
        return false;
    }

    /**
     * Wifi是否关闭
     *
     * @return boolean
     */
    public boolean isOnlyWifiDisable() {
        // True only when bits 1, 4 and 8 are set and bit 2 is clear. A mask of 13 gives true,
        // while 15 or 9 gives false.
        return isProductEnabled() && isSettingEnabled() && isBluetoothEnabled() && !isWifiEnabled();
    }

    /**
     * 设置wifi开关状态
     *
     * @param enable true开 false关
     * @return boolean
     */
    public boolean setWifiEnabled(boolean enable) {
        if (isWifiEnabled() != enable) {
            if (enable) {
                mState |= 2;
            } else {
                mState &= ~2;
            }
            return true;
        }
        return false;
    }

    /**
     * 设置蓝牙开关状态
     *
     * @param enabled true开 false关
     * @return boolean
     */
    public boolean setBluetoothEnabled(boolean enabled) {
        if (isBluetoothEnabled() != enabled) {
            if (enabled) {
                mState |= 4;
            } else {
                mState &= ~4;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "State{"
                + "p=" + isProductEnabled()
                + ", w=" + isWifiEnabled()
                + ", b=" + isBluetoothEnabled()
                + ", s=" + isSettingEnabled()
                + '}';
    }

    public boolean isBluetoothEnabled() {
        return (mState & 4) != 0;
    }

    public boolean isProductEnabled() {
        return (mState & 1) != 0;
    }

    public boolean isSettingEnabled() {
        return (mState & 8) != 0;
    }

    public boolean isWifiEnabled() {
        return (mState & 2) != 0;
    }
}
