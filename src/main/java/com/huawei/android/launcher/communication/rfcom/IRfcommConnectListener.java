package com.huawei.android.launcher.communication.rfcom;

import android.bluetooth.BluetoothDevice;

/**
 * Rfcomm connect state listener
 */
public interface IRfcommConnectListener {
    /**
     * on connect state changed
     *
     * @param bluetoothDevice bluetoothDevice
     * @param oldState 之前的连接状态
     * @param newState 新的连接状态
     */
    void onConnectStateChange(BluetoothDevice bluetoothDevice, int oldState, int newState);
}
