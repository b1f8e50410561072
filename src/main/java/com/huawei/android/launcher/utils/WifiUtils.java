package com.huawei.android.launcher.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wifi utils
 *
 */
public final class WifiUtils {
    private static final String TAG = "WifiUtils";

    /**
     * whether wifi is open
     *
     * @param context context
     * @return isOpen true if wifi is open
     */
    public static boolean isWifiEnabled(Context context) {
        // A null context or a missing WifiManager reports false, which cannot be told apart from
        // Wi-Fi being off.
        if (context == null) {
            Logger.warn(TAG, "isWifiEnabled: context is null");
            return false;
        }

        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        if (wifiManager == null) {
            Logger.warn(TAG, "isWifiEnabled: wifiManager is null");
            return false;
        }
        boolean isOpen = wifiManager.isWifiEnabled();
        return isOpen;
    }

    /**
     * get wifi status
     *
     * @param context context
     * @return wifi status, -1 if get status failed
     */
    public static int getWifiStatus(Context context) {
        if (context == null) {
            Logger.warn(TAG, "getWifiStatus: context is null");
            return -1;
        }

        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        if (wifiManager == null) {
            Logger.warn(TAG, "getWifiStatus: wifiManager is null");
            return -1;
        }

        // The -1 returned on failure lies outside the WifiManager.WIFI_STATE_* values, so callers
        // can tell it apart from a real state.
        return wifiManager.getWifiState();
    }
}
