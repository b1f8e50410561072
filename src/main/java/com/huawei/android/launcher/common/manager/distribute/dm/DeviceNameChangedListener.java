/*
 * Receives device profile list changes and, on a pool thread, turns each profile's network id and
 * device name into a map that it hands to LauncherDeviceManagerService. Profiles that are null, or
 * that lack either value as a String, are skipped, and an empty result sends nothing.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.service.AbstractSubscribeProfileListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * device name changed listener.
 *
 */
@Keep
public class DeviceNameChangedListener extends AbstractSubscribeProfileListener {
    private static final String TAG = "DeviceNameChangedListener";
    private static final String DEVICE_NET_ID = "devNetId";
    private static final String DEVICE_NAME = "devName";

    @Override
    protected void onNotifyDeviceListInfoChange(int deviceInfoState, List<DeviceProfile> deviceList, Bundle extraInfo) {
        super.onNotifyDeviceListInfoChange(deviceInfoState, deviceList, extraInfo);
        // The callback only queues the work; parsing and notifying happen on THREAD_POOL_EXECUTOR,
        // wrapped in a named TaskWrapper.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                () -> onDeviceListChanged(deviceList), "DeviceNameChangedListener.onNotifyDeviceListInfoChange"));
    }

    private void onDeviceListChanged(List<DeviceProfile> deviceList) {
        if (CollectionUtil.isListEmpty(deviceList)) {
            Logger.info(TAG, "onDeviceListChanged: deviceList is empty");
            return;
        }
        Logger.info(TAG, "onDeviceListChanged: ");
        Map<String, String> result = buildDeviceNameMap(deviceList);
        // An empty map means no profile carried both values, so the service is not notified.
        if (result.isEmpty()) {
            Logger.info(TAG, "onDeviceListChanged: nothing changed.");
            return;
        }
        printNewNames(result);
        LauncherDeviceManagerService.getInstance().notifyDeviceNameChanged(result);
    }

    private Map<String, String> buildDeviceNameMap(List<DeviceProfile> deviceList) {
        Map<String, String> result = new HashMap<>(deviceList.size());
        for (DeviceProfile deviceProfile : deviceList) {
            if (deviceProfile == null) {
                continue;
            }
            Optional<String> devNetId = getStringProfile(deviceProfile, DEVICE_NET_ID);
            Optional<String> deviceName = getStringProfile(deviceProfile, DEVICE_NAME);
            if (devNetId.isPresent() && deviceName.isPresent()) {
                // If two profiles share a network id, the later one wins: ids "a","a" with names
                // "X","Y" give {a=Y}.
                result.put(devNetId.get(), deviceName.get());
            }
        }
        return result;
    }

    private Optional<String> getStringProfile(DeviceProfile deviceProfile, String key) {
        Map<String, Object> map = deviceProfile.getProfile();
        if (map == null || !map.containsKey(key)) {
            return Optional.empty();
        }
        Object obj = map.get(key);
        // A value that is missing or not a String yields empty, which makes buildDeviceNameMap
        // skip that profile.
        return obj instanceof String ? Optional.ofNullable((String) obj) : Optional.empty();
    }

    private void printNewNames(Map<String, String> newResult) {
        for (Map.Entry<String, String> entry : newResult.entrySet()) {
            // Only the network id is anonymised in the log; the device name is printed as it is.
            Logger.info(TAG, "onNotifyDeviceListInfoChange: " + AnonymizeUtils.anonymize(entry.getKey())
                    + ", " + entry.getValue());
        }
    }
}
