/*
 * Classifies local and remote device records as phone, pad or foldable and picks an icon for each.
 * Local records are judged by this device's own properties, and remote ones by their fold flag and
 * reported type. A null record is never of any type.
 */
package com.huawei.android.launcher.devices;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

/**
 * 终端设备util
 *
 */

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * 比较两个设备是否相同：两个均为本地设备时视为相同，否则按equals比较
     *
     * @param deviceA EnhancedDeviceBasicInfo
     * @param deviceB EnhancedDeviceBasicInfo
     * @return boolean
     */
    public static boolean isSameDevice(EnhancedDeviceBasicInfo deviceA, EnhancedDeviceBasicInfo deviceB) {
        if (deviceA == null || deviceB == null) {
            return false;
        }
        if (deviceA.isLocalDevice() && deviceB.isLocalDevice()) {
            return true;
        }
        return deviceA.equals(deviceB);
    }

    /**
     * 根据设备类型获取设备图标资源id
     *
     * @param device EnhancedDeviceBasicInfo
     * @return int
     */
    public static int getDeviceDrawableId(EnhancedDeviceBasicInfo device) {
        int drawableId = 0;
        if (device == null) {
            Logger.warn(TAG, "getDeviceDrawableId: device is null");
            return drawableId;
        }
        // Types are checked in this order, so a record matching several gets the first. For
        // example, a remote fold device whose type is PAD gets the pad icon, not the foldable one.
        // The result is 0 when the record is null or no type matches.
        if (isPhone(device)) {
            drawableId = R.drawable.ic_phone;
        } else if (isPad(device)) {
            drawableId = R.drawable.ic_pad;
        } else if (isFoldable(device)) {
            drawableId = R.drawable.ic_floder;
        } else {
            Logger.info(TAG, "getDeviceDrawableId: unknown device type");
        }
        return drawableId;
    }

    /**
     * 通过判断deviceBaseInfo的设备类型和本端是否为foldable判断是否为phone设备
     * 
     * @param deviceInfo EnhancedDeviceBasicInfo
     * @return boolean
     */
    public static boolean isPhone(EnhancedDeviceBasicInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // 1. 判断设备是本地设备
        if (deviceInfo.isLocalDevice()) {
            // Locally, a phone is a device that is neither foldable nor a pad by product property.
            return !FoldDeviceManager.isFoldable() && !Utilities.isProductPropertyPad();
        }
        // 2. 判断远端折叠设备
        if (deviceInfo.isFoldDevice()) {
            // A remote fold device is never a phone, even if its type is PHONE, so it falls
            // through to isPad or isFoldable.
            return false;
        }
        // 3. 判断设备类型
        return deviceInfo.getDeviceType() == DeviceBasicInfo.DeviceType.PHONE;
    }

    /**
     * 通过deviceBasicInfo的设备类型和本端isPad判断是否为pad设备
     * 
     * @param deviceInfo EnhancedDeviceBasicInfo
     * @return boolean
     */
    public static boolean isPad(EnhancedDeviceBasicInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // 1. 判断设备是本地设备
        if (deviceInfo.isLocalDevice()) {
            // The local check uses Utilities.isPad, a different call from the isProductPropertyPad
            // check in isPhone.
            return Utilities.isPad();
        }
        // 2. 判断设备类型
        return deviceInfo.getDeviceType() == DeviceBasicInfo.DeviceType.PAD;
    }

    /**
     * 通过isFoldDevice判断是否为isFoldable设备
     * 
     * @param deviceInfo EnhancedDeviceBasicInfo
     * @return boolean
     */
    public static boolean isFoldable(EnhancedDeviceBasicInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // 1. 判断设备是本地设备
        if (deviceInfo.isLocalDevice()) {
            // Locally, foldable means FoldDeviceManager reports this device as foldable.
            return FoldDeviceManager.isFoldable();
        }
        // 2. 判断设备类型
        return deviceInfo.isFoldDevice();
    }
}
