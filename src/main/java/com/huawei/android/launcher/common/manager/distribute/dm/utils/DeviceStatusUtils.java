/*
 * Sends two permission-protected broadcasts about device state and builds a fallback description
 * of the local device. The online/offline broadcast reads identity fields from the source device,
 * resolves its uuid through a new device manager, and targets one package as user 0. The
 * session-state broadcast carries only a device id, a session id and an active flag. The
 * local-device fallback picks a display name from a global setting, then two system properties,
 * then a fixed string.
 */
package com.huawei.android.launcher.common.manager.distribute.dm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hwddmp.client.DeviceManager;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

/**
 * Device util class.
 *
 */
public class DeviceStatusUtils {
    private static final String TAG = DeviceStatusUtils.class.getSimpleName();

    private DeviceStatusUtils() {
    }

    /**
     * Send broadcast device status.
     *
     * @param context Context
     * @param localDevice Local device
     * @param sourceDeviceInfo Source device information
     * @param deviceState Device status
     */
    @SuppressLint("WrongConstant")
    public static void sendBroadCastDeviceStatus(
            Context context,
            EnhancedDeviceBasicInfo localDevice,
            EnhancedDeviceBasicInfo sourceDeviceInfo,
            boolean deviceState) {
        // Only context and source are required; a null localDevice still sends, with an empty
        // local device id.
        if (context == null || sourceDeviceInfo == null) {
            Logger.err(TAG, "sendbroadCast error, context or deviceInfo is null");
            return;
        }
        // Created with a null connection listener only to map the node id to a uuid; nothing here
        // binds it or waits for a connection.
        DeviceManager deviceManager = new DeviceManager(context, null);
        String deviceId = sourceDeviceInfo.getDeviceId();
        String uniqueIdHash = sourceDeviceInfo.getUniqueId();
        String uuid = deviceManager.getUuidByNodeId(deviceId);
        // getDeviceType() is dereferenced with no null check, so the source must carry a device
        // type.
        int deviceType = sourceDeviceInfo.getDeviceType().value();
        String deviceName = sourceDeviceInfo.getDeviceName();

        Intent intent = new Intent();
        intent.setAction("super_launcher_device_online");
        intent.putExtra("sourceDeviceId", deviceId);
        intent.putExtra("sourceUuid", uuid);
        intent.putExtra("sourceUniqueId", uniqueIdHash);
        intent.putExtra("sourceDeviceName", deviceName);
        intent.putExtra("sourceDeviceType", deviceType);
        String localDeviceId = "";
        if (localDevice != null) {
            localDeviceId = localDevice.getDeviceId();
        }
        intent.putExtra("localDeviceId", localDeviceId);
        intent.putExtra("isDeviceOnline", deviceState);
        intent.setPackage("com.huawei.harmonyos.foundation");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 0x01000000: include background receivers
        intent.addFlags(16777216);
        // Sent as user 0 whatever the calling user is, and only receivers holding the named
        // permission get it.
        context.sendBroadcastAsUser(
            intent, UserHandleEx.getUserHandle(0), "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    /**
     * Send super launcher status.
     *
     * @param context Context
     * @param sessionDeviceId Session device id
     * @param sessionId Session id
     * @param active Active
     */
    public static void sendSuperLauncherStatus(Context context, String sessionDeviceId, int sessionId, boolean active) {
        // Unlike the online broadcast, this one sets no target package, so any receiver holding
        // the permission gets it.
        if (context == null || sessionDeviceId == null) {
            Logger.err(TAG, "sendbroadCast error, context or deviceInfo is null");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.huawei.launcher.super_launcher_state_change");
        intent.putExtra("sourceDeviceId", sessionDeviceId);
        intent.putExtra("super_launcher_state", active);
        intent.putExtra("sourceSessionId", sessionId);
        Logger.err(TAG, "sendSuperLauncherStatus: " + intent);
        context.sendBroadcast(intent, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    /**
     * Get default local device.
     *
     * @param context Context
     * @return Device basic info.
     */
    public static EnhancedDeviceBasicInfo getDefaultLocalDevice(Context context) {
        // The context must be non-null, as there is no check here. For example, an empty setting
        // with a marketing name "X" yields "X", and the model property is never read.
        String unifiedDisplayName =
                Settings.Global.getString(context.getContentResolver(), "unified_display_device_name");
        // 如果用户没有修改过默认名称，则取marketing_name字段
        if (TextUtils.isEmpty(unifiedDisplayName)) {
            unifiedDisplayName = SystemPropertiesEx.get("ro.config.marketing_name");
        }
        if (TextUtils.isEmpty(unifiedDisplayName)) {
            unifiedDisplayName = SystemPropertiesEx.get("ro.product.model");
        }
        // 如果以上名称都为空，使用默认设备名称
        if (TextUtils.isEmpty(unifiedDisplayName)) {
            unifiedDisplayName = "Huawei Device";
        }
        // 默认设备的deviceID 设为 -1
        DeviceBasicInfo localDevice = new DeviceBasicInfo("-1", unifiedDisplayName);
        return new EnhancedDeviceBasicInfo(localDevice, true);
    }
}
