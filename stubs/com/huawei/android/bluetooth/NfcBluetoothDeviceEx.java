/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.bluetooth.NfcBluetoothDeviceEx, which
 * no registry serves: it would put a device on the system Bluetooth service's list of devices that
 * may pair without a prompt. That service is Huawei's and absent here, so no list is kept.
 */
package com.huawei.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public final class NfcBluetoothDeviceEx {
    private static final String TAG = "NfcBluetoothDeviceEx";

    private NfcBluetoothDeviceEx() {
    }

    /**
     * @return whether the device was added; never here, as the service is absent
     */
    public static boolean addNfcPairingWhiteList(BluetoothDevice device, String address) {
        Log.w(TAG, "no pairing white list service for this device");
        return false;
    }
}
