/*
 * Stand-in for com.huawei.android.powerkit.PowerKitConnection, Huawei's power kit client, which no
 * registry serves: told when the power kit service connects and disconnects.
 */
package com.huawei.android.powerkit;

public interface PowerKitConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}
