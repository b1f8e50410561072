/*
 * Builds RequestParameters for launching on the local device. It uses the source device
 * controller's realtime local device info, the given trigger mode, the session tag and a start
 * time. When that info is absent, it logs and still returns parameters with an empty device id and
 * name instead of failing.
 */
package com.huawei.android.launcher.superlauncher.manager;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.DeviceUtil;

import java.util.Optional;

/**
 * RequestParameterUtils
 */
public class RequestParameterUtils {
    private static final String TAG = "RequestParameterUtils";

    /**
     * 获取拉起超级桌面请求参数
     *
     * @param triggerMode 触发模式
     * @param sessionTag 和SinkController建立连接用的SessionTag字段
     * @return 拉起超级桌面请求参数
     */
    public static RequestParameters getRequestParameter(int triggerMode, String sessionTag) {
        // Uses 0 as the start time.
        return getRequestParameter(triggerMode, sessionTag, 0);
    }

    /**
     * 获取拉起超级桌面请求参数
     *
     * @param triggerMode 触发模式
     * @param sessionTag 和SinkController建立连接用的SessionTag字段
     * @param duration 开始时间（毫秒）
     * @return 拉起超级桌面请求参数
     */
    public static RequestParameters getRequestParameter(int triggerMode, String sessionTag, long duration) {
        Optional<EnhancedDeviceBasicInfo> deviceOpt =
            FeatureEnablerManager.getInstance().getSourceDeviceController().getRealtimeLocalDevice();
        // The unique id always comes from DeviceUtil, not from the device info, so it is set in
        // both branches.
        return deviceOpt.map(deviceInfo -> new RequestParameters.Builder()
            .setDeviceId(deviceInfo.getDeviceId())
            .setUniqueDeviceId(DeviceUtil.getLocalDeviceUniqueId())
            .setDeviceName(deviceInfo.getDeviceName())
            .setTriggerMode(triggerMode)
            .setStartTimeMs(duration)
            .setSessionTag(sessionTag)
            .build()).orElseGet(() -> {
                Logger.err(TAG, "getLocalSimplifiedDeviceInfo error!");
                return new RequestParameters.Builder()
                    .setDeviceId("")
                    .setUniqueDeviceId(DeviceUtil.getLocalDeviceUniqueId())
                    .setDeviceName("")
                    .setTriggerMode(triggerMode)
                    .setSessionTag(sessionTag)
                    .build();
            });
    }
}
