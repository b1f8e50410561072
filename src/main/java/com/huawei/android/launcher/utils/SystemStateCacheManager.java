/*
 * Caches Wi-Fi and Bluetooth on/off state in static volatile fields. onReceive updates them from
 * state-changed broadcasts, and the static queries return the cached value. A query reads the
 * system only while its field is still unknown, so a value stays current only while this receiver
 * gets those broadcasts.
 */
package com.huawei.android.launcher.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * 系统状态缓存管理类
 * 监听系统状态(wifi，蓝牙)的变化，缓存这些状态，减少系统接口调用次数
 */
public class SystemStateCacheManager extends BroadcastReceiver {
    private static final String TAG = "SystemStateCacheManager ";

    // 蓝牙状态未知
    private static final int BLUETOOTH_STATE_UNKNOWN = -1;

    // wifi状态未知，未监听到变化前，第一次从系统接口取后的状态可以记录下来
    private static volatile int sIsWifiStateEnable = WifiManager.WIFI_STATE_UNKNOWN;

    /**
     * Holds BluetoothAdapter STATE_* values, including the transition states; only STATE_ON counts
     * as enabled.
     */
    private static volatile int sIsBlueToothStateEnable = BLUETOOTH_STATE_UNKNOWN;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.warn(TAG, "onReceive: intent is null");
            return;
        }

        // Transition states such as enabling are stored as they come, so isWifiEnable returns
        // false until ENABLED arrives; a missing extra stores UNKNOWN, so the next query reads
        // from WifiUtils again.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            sIsWifiStateEnable = IntentUtils.getIntentIntExtra(intent,
                    WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            Logger.info(TAG, "Wifi state change:" + sIsWifiStateEnable);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra stores -1, so the next isBlueToothEnable call queries the adapter
            // again.
            sIsBlueToothStateEnable = IntentUtils.getIntentIntExtra(intent, BluetoothAdapter.EXTRA_STATE,
                    BLUETOOTH_STATE_UNKNOWN);
            Logger.info(TAG, "blue tooth state change:" + sIsBlueToothStateEnable);
        } else {
            Logger.warn(TAG, " not valid broadcast:" + intent.getAction());
        }
    }

    /**
     * wifi当前是否打开
     *
     * @return true，wifi已打开
     */
    public static boolean isWifiEnable(Context context) {
        if (context == null) {
            Logger.warn(TAG, "context is null");
            return false;
        }

        // The first lookup caches only ENABLED or DISABLED, never a transition state. A null
        // context returns false without touching the cache.
        if (sIsWifiStateEnable == WifiManager.WIFI_STATE_UNKNOWN) {
            sIsWifiStateEnable = WifiUtils.isWifiEnabled(context) ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED;
        }
        return sIsWifiStateEnable == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * 蓝牙当前是否打开
     *
     * @return true:蓝牙已打开
     */
    public static boolean isBlueToothEnable() {
        if (sIsBlueToothStateEnable == BLUETOOTH_STATE_UNKNOWN) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter caches STATE_OFF, so later calls return false without asking
            // again until a broadcast changes the field.
            sIsBlueToothStateEnable = (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) ?
                    BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        }
        return sIsBlueToothStateEnable == BluetoothAdapter.STATE_ON;
    }
}
