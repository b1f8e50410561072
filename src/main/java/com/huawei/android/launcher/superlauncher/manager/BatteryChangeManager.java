/*
 * Singleton that watches the local battery through a broadcast receiver. When the level is 20 or
 * below while the battery is neither charging nor full, it sends a BatteryStatusInfo to the sink
 * cooperative client of the device id given at registration. registerBatteryReceiver stores the
 * context and the device id, and sending reads both. unRegisterBatterReceiver resets the cached
 * level, charging state and first-report flag. Sends run on an ExecutorsManager keyed by device
 * id, and each one fetches the client with a 6000 timeout argument and only logs the result code.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.huawei.android.launcher.communication.entry.BatteryStatusInfo;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.thread.ExecutorsManager;
import com.huawei.android.launcher.utils.DeviceUtils;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 头显/源端的电量管理类
 */
public class BatteryChangeManager {
    private static final String TAG = "BatteryChangeManager";

    /**
     * Blocks a second registration and skips unregistering when nothing was registered.
     */
    private boolean isBatteryReceiverRegistered = false;

    /**
     * True from registration until the first low-battery notification is built. That first
     * BatteryStatusInfo carries true and every later one carries false.
     */
    private boolean isFirstBatteryChangeReceived = false;

    private Context mContext;

    private String mDeviceId = "";

    /**
     * -1 means no level seen yet; unregistering resets it to -1.
     */
    private final AtomicInteger mLevel = new AtomicInteger(-1);

    /**
     * Holds a BatteryCharging value, where -1 means unknown.
     */
    private final AtomicInteger mCharging = new AtomicInteger(-1);

    private final AtomicBoolean mWillNotify = new AtomicBoolean(true);

    private ExecutorsManager mExecutorsManager = new ExecutorsManager();

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                Logger.warn(TAG, "onReceive: fail context is null or intent is null or action is null");
                return;
            }
            String action = intent.getAction();
            Logger.info(TAG, String.format(Locale.ENGLISH, "onReceive: action is %s", action));
            // BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the current
            // state straight away and the low-level check runs right after registration.
            if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
                // Missing extras read as 0. A missing status then counts as neither charging nor
                // full, and a missing level counts as low.
                int level =
                    IntentUtils.getIntentIntExtra(intent, "level", 0);
                int status =
                    IntentUtils.getIntentIntExtra(intent, "status", 0);
                int nowLevel = mLevel.get();
                int nowCharging = mCharging.get();
                mLevel.set(level);
                // This only writes while charging is still unknown (-1): the first BATTERY_CHANGED
                // seeds the value, and after that only the CHARGING and DISCHARGING actions change
                // it.
                mCharging.compareAndSet(
                    BatteryCharging.NOT_CHARGING, status == BatteryManager.BATTERY_STATUS_CHARGING
                        ? BatteryCharging.CHARGING : BatteryCharging.DISCHARGING);
                // Example: level 15 while discharging sends a notification; level 15 while
                // charging or full, or level 21 at any status, does not. Every qualifying
                // broadcast sends again, not just the first.
                if (status != BatteryManager.BATTERY_STATUS_CHARGING
                    && status != BatteryManager.BATTERY_STATUS_FULL && level <= 20) {
                    sendLowBatteryNotification(level);
                }
            } else if ("android.os.action.CHARGING".equals(action)) {
                mCharging.set(BatteryCharging.CHARGING);
            } else if ("android.os.action.DISCHARGING".equals(action)) {
                mCharging.set(BatteryCharging.DISCHARGING);
            }
        }
    };

    private BatteryChangeManager() {
    }

    /**
     * getInstance
     *
     * @return BatteryChangeManager
     */
    public static BatteryChangeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 注册电池广播接收器
     *
     * @param context application context
     * @param deviceId Huawei Vision端deviceId
     */
    public void registerBatteryReceiver(final Context context, final String deviceId) {
        Logger.info(TAG, "registerBatteryReceiver");
        if (context == null || TextUtils.isEmpty(deviceId)) {
            Logger.err(TAG, "registerBatteryReceiver:context or device id is null");
            return;
        }
        if (isBatteryReceiverRegistered) {
            Logger.err(TAG, "registerBatteryReceiver: receiver is already registered");
            return;
        }
        mContext = context;
        mDeviceId = deviceId;
        isBatteryReceiverRegistered = true;
        // Set here so the first notification after each registration is marked as the first.
        isFirstBatteryChangeReceived = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        intentFilter.addAction("android.os.action.CHARGING");
        intentFilter.addAction("android.os.action.DISCHARGING");
        mContext.registerReceiver(mBatteryReceiver, intentFilter);
    }

    /**
     * unRegisterBatterReceiver
     *
     * @param context application context
     */
    public void unRegisterBatterReceiver(final Context context) {
        Logger.info(TAG, "unRegisterBatterReceiver");
        if (!isBatteryReceiverRegistered) {
            Logger.err(TAG, "unRegisterBatterReceiver: receiver is not registered");
            return;
        }
        isBatteryReceiverRegistered = false;
        isFirstBatteryChangeReceived = false;
        // The cached values are reset before the context check, so a null context still clears
        // them.
        mLevel.set(-1);
        mCharging.set(-1);
        mWillNotify.set(true);
        if (context != null) {
            context.unregisterReceiver(mBatteryReceiver);
        }
    }

    /**
     * The device name and the first flag are read on the receiver's thread. The flag is cleared
     * right after the info is built, so only one message per registration is marked first.
     */
    private void sendLowBatteryNotification(int level) {
        String name = DeviceUtils.getDeviceName(mContext);
        BatteryStatusInfo batteryStatusInfo =
            new BatteryStatusInfo(level, name, isFirstBatteryChangeReceived);
        if (isFirstBatteryChangeReceived) {
            isFirstBatteryChangeReceived = false;
        }
        // Tasks are grouped by mDeviceId, and executeSend reads mDeviceId again when it runs.
        mExecutorsManager.execute(mDeviceId, () -> {
            executeSend(batteryStatusInfo);
        });
    }

    private void executeSend(BatteryStatusInfo batteryStatusInfo) {
        ISinkCooperativeController client = (ISinkCooperativeController)
            CooperativeClient.getSinkCooperativeClient(mDeviceId, 6000).orElse(null);
        // With no client the notification is dropped after a log; it is not retried.
        if (client == null) {
            Logger.err(TAG, "sendLowBatteryNotification: getCooperativeClient error");
            return;
        }
        // The listener only logs the result code and ignores a null result.
        ResultListener listener = new ResultListener() {
            @Override
            public void onResult(Result result) {
                if (result == null) {
                    return;
                }
                int resultCode = result.getResultCode();
                Logger.info(TAG,
                    String.format(Locale.ENGLISH, "sendLowBatteryNotification, result: %d", resultCode));
            }
        };
        client.sendBatteryStatusInfo(batteryStatusInfo, listener);
    }

    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static final BatteryChangeManager INSTANCE = new BatteryChangeManager();
    }

    /**
     * Charging codes stored in mCharging; NOT_CHARGING (-1) also stands for "not known yet".
     */
    private static class BatteryCharging {
        public static final int CHARGING = 1;

        public static final int DISCHARGING = 0;

        public static final int NOT_CHARGING = -1;
    }
}
