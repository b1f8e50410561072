package com.huawei.android.launcher.superlauncher.util;

import android.text.TextUtils;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;

import java.util.Optional;

import ohos.superwindow.DistributedDisplay;
import ohos.superwindow.DistributedDisplayManager;

/**
 * Source Device Utils
 */
public final class SourceDeviceUtils {
    /**
     * Get source device id
     *
     * @return source device id, or empty string if not found
     */
    public static String getSourceDeviceId() {
        // Returns "" rather than null when there is no realtime local device, so callers should
        // test with isEmpty.
        return FeatureEnablerManager.getInstance()
                .getSourceDeviceController()
                .getRealtimeLocalDevice()
                .map(EnhancedDeviceBasicInfo::getDeviceId)
                .orElse("");
    }

    /**
     * get device display id
     *
     * @param deviceId deviceId
     * @return display id, or empty if not found
     */
    public static Optional<String> getDeviceDisplayId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        DistributedDisplay[] displays = DistributedDisplayManager.getInstance().getDisplayByDeviceId(deviceId);
        if (displays == null || displays.length == 0) {
            return Optional.empty();
        }
        // Only the first display reported for the device is used; any others are ignored.
        DistributedDisplay display = displays[0];
        if (display == null) {
            return Optional.empty();
        }
        // A display with no global id also gives empty.
        return Optional.ofNullable(display.getGlobalDisplayId());
    }

}
