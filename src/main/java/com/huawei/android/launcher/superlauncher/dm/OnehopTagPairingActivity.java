/*
 * Handles a pairing request started from a tag tap. It reads the target network id and name from
 * the launch intent. It finishes early with no prompt if the id is empty, if the build lacks
 * super-launcher source support, or if a super-launcher connection already exists; otherwise it
 * shows the pairing prompt. onDestroy acts on the inherited mState: for state 1 a background task
 * broadcasts device status, notifies the remote sink, and after its reply makes sure Wi-Fi is on
 * before asking SpLauncherBuildManager to build. mDeviceId is the key shared by every step.
 */
package com.huawei.android.launcher.superlauncher.dm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.android.launcher.common.manager.distribute.dm.utils.DeviceStatusUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.observer.StateObserver;
import com.huawei.android.launcher.observer.WifiStateObserver;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.android.launcher.superlauncher.reporter.HopTagReporter;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SuperLauncherUtils;
import com.huawei.android.launcher.utils.thread.Executors;

public class OnehopTagPairingActivity extends BasePairingActivity {
    private static final String TAG = "OnehopTagPairingActivity";

    /**
     * Stays empty until getExtendInfo fills it from the NETWORKID extra; onCreate finishes while
     * it is empty, so every later step works with a non-empty id.
     */
    private String mDeviceId = "";

    /**
     * One-shot listener: on the first enabled event it builds, then detaches itself and stops the
     * observer, so a later Wi-Fi toggle does not start a second build. Disabled events are
     * ignored.
     */
    private StateObserver.StateChangeListener mListener = new StateObserver.StateChangeListener() {
        @Override
        public void onStateChange(boolean enable) {
            if (enable) {
                Logger.info(TAG, "wifi enabled");
                buildSpLauncher();
                if (mWifiStateObserver != null) {
                    mWifiStateObserver.removeStateChangeListener(mListener);
                    mWifiStateObserver.stopObserving();
                }
            }
        }
    };

    private StateObserver mWifiStateObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses any waiting dialog first, since each path below either finishes this activity
        // or shows the prompt.
        OneHopTagWaitingActivity.closeWaitingDialog();

        // Turns the device manager on when its init has not succeeded. The later device lookups
        // still fall back to the soft bus source if it is not ready.
        if (!LauncherDeviceManagerService.getInstance().isInitSuccess()) {
            LauncherDeviceManagerService.getInstance().enableDeviceManager(true);
        }

        // Built on the application context because the observer can be used after this activity is
        // gone, from the background task that onDestroy starts.
        mWifiStateObserver = new WifiStateObserver(getApplicationContext());
        getExtendInfo(getIntent());
        if (TextUtils.isEmpty(mDeviceId)) {
            Logger.warn(TAG, "mDeviceId is empty");
            finish();
            return;
        }
        // 判断支持超级桌面配置
        if (!SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE) {
            Toast.makeText(this, getString(R.string.device_not_support_toast), Toast.LENGTH_SHORT).show();
            Logger.info(TAG, "Device no support super launcher");
            finish();
            return;
        }
        // A null state counts as not connected. When connected, the toast depends on whether the
        // sink id matches this request; either way the activity finishes without the prompt.
        SuperLauncherState state = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        if (state != null && state.isConnected()) {
            if (mDeviceId.equals(state.getSinkDeviceId())) {
                Toast.makeText(this, getString(R.string.device_not_reconnect_toast), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.other_device_connecting_toast), Toast.LENGTH_SHORT).show();
            }
            finish();
            return;
        }
        show();
    }

    /**
     * Runs on a pool thread. It first broadcasts status for the remote device if it can be found;
     * the local device may be null in that broadcast. With no sink client for mDeviceId it stops
     * and nothing is built. With no realtime local device, no notification is sent and no build
     * follows either.
     */
    private void notifyDeviceState() {
        SourceDeviceController fsController = FeatureEnablerManager.getInstance().getSourceDeviceController();
        fsController.getDevice(mDeviceId).ifPresent(remoteDevice -> {
            EnhancedDeviceBasicInfo local = fsController.getCachedLocalDevice().orElse(null);
            DeviceStatusUtils.sendBroadCastDeviceStatus(getApplicationContext(),
                    local, remoteDevice, true);
        });
        ISinkCooperativeController controller = (ISinkCooperativeController) CooperativeClient
                .getSinkCooperativeClient(mDeviceId,
                        10000)
                .orElse(null);
        if (controller == null) {
            Logger.err(TAG, "notifyDeviceState: getCooperativeClient error");
            return;
        }
        // A null result only logs; any non-null result, whatever its code, goes on to the Wi-Fi
        // check and the build.
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onResult(Result result) {
                if (result == null) {
                    Logger.err(TAG, "notifyDeviceState result null");
                    return;
                }
                Logger.info(TAG, "notifyDeviceState result : " + result.getResultCode());
                checkWifiStateAndBuildSpLauncher();
            }
        };
        FeatureEnablerManager.getInstance()
            .getSourceDeviceController()
            .getRealtimeLocalDevice()
            .ifPresent(localDevice -> controller.notifyDeviceState(localDevice.getUniqueId(), resultListener));
    }

    /**
     * Missing extras default to empty strings, so an intent without NETWORKID, like a null intent,
     * leaves mDeviceId empty and onCreate finishes.
     */
    private void getExtendInfo(Intent intent) {
        if (intent == null) {
            Logger.err(TAG, "getExtendInfo: intent is null");
            return;
        }
        mDeviceId = IntentUtils.getIntentStringExtra(intent, "NETWORKID", "");
        mDeviceName = IntentUtils.getIntentStringExtra(intent, "EXTENDINFO", "");
        Logger.info(TAG, "networkId: " + AnonymizeUtils.anonymize(mDeviceId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mState comes from the base class. Only state 1 starts the pairing work; 3 and every
        // other value are reported with different second codes and logged.
        switch (mState) {
            case 1:
                // Handed to the shared pool so the notification and build carry on after the
                // activity is destroyed.
                Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                        this::notifyDeviceState, "OneHopTagPairingActivity.notifyDeviceState"));
                break;
            case 3:
                HopTagReporter.report(getBaseContext(), 1,
                        2);
                Logger.info(TAG, "time out");
                break;
            default:
                HopTagReporter.report(getBaseContext(), 1,
                        1);
                Logger.info(TAG, "not allow");
        }
    }

    /**
     * If Wi-Fi is off it asks to enable it and defers the build to mListener; otherwise it builds
     * at once.
     */
    private void checkWifiStateAndBuildSpLauncher() {
        if (!mWifiStateObserver.isSwitchOpened()) {
            Logger.info(TAG, "wifi not enabled");
            SuperLauncherUtils.enableWifi();
            mWifiStateObserver.addStateChangeListener(mListener);
            mWifiStateObserver.startObserving();
        } else {
            buildSpLauncher();
        }
    }

    private void buildSpLauncher() {
        Context context = SuperLauncherConfig.getAppContext();
        // Turns the switch setting on only when an app context exists and the setting is off, and
        // records it in the build manager. With a null context the setting is left alone, but the
        // sink is still notified.
        if (context != null && !SuperLauncherUtils.getSwitchStatus(context.getContentResolver())) {
            SuperLauncherUtils.setSwitchStatus(context.getContentResolver(), true);
            SpLauncherBuildManager.getInstance().setSwitchOpened(true);
        }
        // Sends the fixed code together with the current wall-clock time in milliseconds.
        SpLauncherBuildManager.getInstance().notifySinkConnect(mDeviceId,
                1004, System.currentTimeMillis());
        Logger.info(TAG, "notify sink build super-launcher");
    }
}
