/*
 * Maps remote devices to numeric type codes for reporting and joins the codes into one string.
 */
package com.huawei.android.launcher.report.superrecents;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MultiDevicesTaskCenterReporterUtils {
    /**
     * For a foldable phone and a pad the list prints as "[2, 1]", commas become "|" and spaces are
     * dropped, giving "[2|1]" with the brackets kept; an empty list gives "".
     */
    public static String getRemoteDevicesTypesString(List<EnhancedDeviceBasicInfo> remoteDevicesList) {
        if (CollectionUtil.isListEmpty(remoteDevicesList)) {
            Logger.warn("MultiDevicesTaskCenterReporterUtils", "getRemoteDevicesTypesString remoteDevicesList is empty.");
            return "";
        }

        List<String> deviceTypeList = new ArrayList<>(remoteDevicesList.size());
        for (EnhancedDeviceBasicInfo info : remoteDevicesList) {
            deviceTypeList.add(getDeviceTypeStringForReporter(info));
        }

        return deviceTypeList.toString().replaceAll(",", "|").replaceAll(" ", "");
    }

    public static String getDeviceTypeStringForReporter(EnhancedDeviceBasicInfo deviceBasicInfo) {
        if (deviceBasicInfo == null) {
            Logger.warn("MultiDevicesTaskCenterReporterUtils", "getDeviceTypeStringForReporter deviceBasicInfo is null.");
            return "0";
        }

        String result = "0";
        // Codes are "2" for a foldable phone, "0" for any other phone, "1" for a pad and "3" for a
        // car; every other type falls back to "0", the same code a null entry gets.
        switch (deviceBasicInfo.getDeviceType()) {
            case PHONE: {
                result = deviceBasicInfo.isFoldDevice() ? "2" : "0";
                break;
            }
            case PAD: {
                result = "1";
                break;
            }
            case CAR: {
                result = "3";
                break;
            }
            default:
                break;
        }
        return result;
    }
}
