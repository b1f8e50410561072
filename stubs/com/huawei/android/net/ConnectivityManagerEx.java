/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.net.ConnectivityManagerEx: calls the
 * framework's hidden ConnectivityManager.isNetworkSupported.
 */
package com.huawei.android.net;

import android.net.ConnectivityManager;

public final class ConnectivityManagerEx {
    private ConnectivityManagerEx() {
    }

    /** Whether the device has the network type (ConnectivityManager.TYPE_*). */
    public static boolean isNetworkSupported(int networkType, ConnectivityManager connectivityManager) {
        return connectivityManager.isNetworkSupported(networkType);
    }
}
