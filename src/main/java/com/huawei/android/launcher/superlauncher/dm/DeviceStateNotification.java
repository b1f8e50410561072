/*
 * Sends the local device's state to remote sink devices, but only to those that a filter accepts
 * as car or television. Each call builds a ResultListener that only logs the result, then queues
 * work keyed by the remote device id on an ExecutorsManager. The queued task fetches a sink client
 * for that id and either sends the full status from FeatureEnablerManager or sends a given
 * SuperDeviceState tagged with the local device's unique id. The list variants repeat this for
 * each device, and notifyDeviceOffline closes the session channel held for a device id.
 */
package com.huawei.android.launcher.superlauncher.dm;

import com.huawei.android.launcher.common.manager.distribute.dm.DefaultDeviceFilter;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.IDeviceFilter;
import com.huawei.android.launcher.communication.entry.DeviceState;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.thread.ExecutorsManager;
import com.huawei.android.launcher.entity.SuperDeviceState;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherSession;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherSessionMap;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 设备状态变化，发送状态给sink端，便于sink端联动
 *
 */
public class DeviceStateNotification {
    private static final String TAG = DeviceStateNotification.class.getSimpleName();

    /**
     * Runs the remote calls off the caller's thread, with each task keyed by the target device id.
     */
    private ExecutorsManager mExecutorsManager = new ExecutorsManager();

    /**
     * Only car and television devices pass; all others are logged and skipped.
     */
    private IDeviceFilter mDeviceFilter = new DefaultDeviceFilter(new DeviceBasicInfo.DeviceType[] {
            DeviceBasicInfo.DeviceType.CAR, DeviceBasicInfo.DeviceType.TELEVISION});

    /**
     * 设备状态变化，发送状态到sink端
     *
     * @param deviceInfo 要发送的设备信息
     */
    public void notifyDeviceStateChange(EnhancedDeviceBasicInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (!mDeviceFilter.filter(deviceInfo)) {
            Logger.info(TAG, "notifyDeviceStateChange: device not match");
            return;
        }

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onResult(Result result) {
                if (result == null) {
                    return;
                }
                // Locale.ROOT keeps the logged result code in ASCII digits whatever the device
                // language.
                Logger.info(TAG, String.format(Locale.ROOT, "notifyDevice %s state change by deviceInfo, result %d",
                    deviceInfo, result.getResultCode()));
            }
        };
        String deviceId = deviceInfo.getDeviceId();
        // The device id is read now; the client lookup and send happen later on the executor.
        mExecutorsManager.execute(deviceId, () -> {
            ISinkCooperativeController cooperativeClient = CooperativeClient.getSinkCooperativeClient(deviceId,
                10000).orElse(null);
            // A failed client lookup drops this update with only an error log; nothing retries it.
            if (cooperativeClient == null) {
                Logger.err(TAG, "notifyDeviceStateChange: getCooperativeClient error");
                return;
            }
            // Status is queried when the task runs, not when it is queued, so it reflects the
            // state at sending time.
            DeviceState oDevAttrs =
                FeatureEnablerManager.getInstance().queryDeviceStatus(deviceInfo.getUniqueId());
            cooperativeClient.notifyStateChange(oDevAttrs, resultListener);
        });
    }

    /**
     * 设备状态变化，发送状态到sink端
     *
     * @param remoteDeviceInfo 远端设备信息
     * @param suerDeviceState 状态详细信息
     */
    public void notifyDeviceStateChange(EnhancedDeviceBasicInfo remoteDeviceInfo, SuperDeviceState suerDeviceState) {
        if (remoteDeviceInfo == null || suerDeviceState == null) {
            return;
        }
        if (!mDeviceFilter.filter(remoteDeviceInfo)) {
            Logger.info(TAG, "notifyDeviceStateChange: device not match");
            return;
        }

        String deviceId = remoteDeviceInfo.getDeviceId();

        ResultListener resultListener = new ResultListener() {
            @Override
            public void onResult(Result result) {
                if (result == null) {
                    return;
                }
                Logger.info(TAG, String.format(Locale.ROOT, "notifyDevice %s state change, result %d",
                    remoteDeviceInfo, result.getResultCode()));
            }
        };

        mExecutorsManager.execute(deviceId, () -> {
            ISinkCooperativeController cooperativeClient = CooperativeClient.getSinkCooperativeClient(deviceId,
                10000).orElse(null);
            if (cooperativeClient == null) {
                Logger.err(TAG, "notifyDeviceStateChange: getCooperativeClient error");
                return;
            }
            // Sent as the local device's state; if no realtime local device is found, nothing is
            // sent and nothing is logged.
            FeatureEnablerManager.getInstance().getSourceDeviceController().getRealtimeLocalDevice().ifPresent(
                deviceInfo -> cooperativeClient.updateDeviceState(deviceInfo.getUniqueId(), suerDeviceState,
                    resultListener));
        });
    }

    /**
     * 设备状态变化，发送状态到sink端
     *
     * @param remoteDeviceList 远端设备列表
     */
    public void notifyDeviceListStateChange(List<EnhancedDeviceBasicInfo> remoteDeviceList) {
        if (CollectionUtil.isListEmpty(remoteDeviceList)) {
            return;
        }
        for (EnhancedDeviceBasicInfo deviceInfo : remoteDeviceList) {
            // Each device is filtered and queued on its own, so one rejected device does not stop
            // the rest.
            notifyDeviceStateChange(deviceInfo);
        }
    }

    /**
     * 设备状态变化，发送状态到sink端
     *
     * @param remoteDeviceList 远端设备列表
     * @param suerDeviceState 状态详细信息
     */
    public void notifyDeviceListStateChange(List<EnhancedDeviceBasicInfo> remoteDeviceList,
        SuperDeviceState suerDeviceState) {
        // A null state skips the whole list rather than each device.
        if (CollectionUtil.isListEmpty(remoteDeviceList) || (suerDeviceState == null)) {
            return;
        }
        for (EnhancedDeviceBasicInfo deviceInfo : remoteDeviceList) {
            notifyDeviceStateChange(deviceInfo, suerDeviceState);
        }
    }

    /**
     * 通知指定设备已下线，清理channel
     *
     * @param remoteDeviceInfo 远端设备信息
     */
    public void notifyDeviceOffline(EnhancedDeviceBasicInfo remoteDeviceInfo) {
        Logger.info(TAG, "notifyDeviceOffline:");
        // Any step may come out empty (null info, null id, or no session for the id), and then no
        // channel is closed.
        Optional.ofNullable(remoteDeviceInfo)
            .map(EnhancedDeviceBasicInfo::getDeviceId)
            .map(deviceId -> SpLauncherSessionMap.getInstance().getSession(deviceId))
            .ifPresent(SpLauncherSession::closeChannel);
    }
}
