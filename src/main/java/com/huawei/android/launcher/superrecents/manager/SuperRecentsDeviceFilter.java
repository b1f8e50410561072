/*
 * Decides which remote devices the multi-device task center accepts. A device must be a phone or
 * pad, and its OSD query through DTaskManagerKit must return the code 29360180. Both filter
 * overloads delegate to isDeviceValid, which makes one synchronous query per device.
 * filterCachedOsdDevice instead sorts devices using the cached OSD switch map and issues no new
 * queries.
 */
package com.huawei.android.launcher.superrecents.manager;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.IDeviceFilter;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo.DeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ohos.distributedschedule.dtaskmanagerkit.DTaskManagerKit;

/**
 * 多设备任务中心的设备过滤类
 */
public class SuperRecentsDeviceFilter implements IDeviceFilter {
    private static final String TAG = "SuperRecentsDeviceFilter";

    @Override
    public List<EnhancedDeviceBasicInfo> filter(List<EnhancedDeviceBasicInfo> devices) {
        // Returns a new list holding the passing devices in input order, and leaves the input
        // unchanged.
        List<EnhancedDeviceBasicInfo> valid = new ArrayList<>();
        for (EnhancedDeviceBasicInfo device : devices) {
            if (isDeviceValid(device)) {
                valid.add(device);
            }
        }
        return valid;
    }

    @Override
    public boolean filter(EnhancedDeviceBasicInfo device) {
        return isDeviceValid(device);
    }

    /**
     * 将输入的设备集合进行分类
     *
     * @param deviceInfoList 关联设备集合
     * @param osdDeviceInfoList OSD已开启设备集合
     * @param noCachedDeviceInfoList OSD未知状态的设备集合
     */
    public static void filterCachedOsdDevice(
            List<EnhancedDeviceBasicInfo> deviceInfoList,
            List<EnhancedDeviceBasicInfo> osdDeviceInfoList,
            List<EnhancedDeviceBasicInfo> noCachedDeviceInfoList) {
        // If either output list is null, nothing is cleared or filled.
        if (osdDeviceInfoList == null || noCachedDeviceInfoList == null) {
            return;
        }
        // Both outputs are emptied first, so results from an earlier call are not mixed in.
        osdDeviceInfoList.clear();
        noCachedDeviceInfoList.clear();
        Map<String, Integer> deviceCache =
                DTaskManagerKit.getInstance().getCachedOsdSwitch();
        // With no cache at all, every input device goes to the unknown list without the phone or
        // pad type check.
        if (deviceCache == null) {
            noCachedDeviceInfoList.addAll(deviceInfoList);
            return;
        }
        for (EnhancedDeviceBasicInfo deviceInfo : deviceInfoList) {
            // Devices of any other type are left out of both outputs.
            if (!isValidDeviceType(deviceInfo)) {
                continue;
            }
            if (deviceCache.containsKey(deviceInfo.getDeviceId())) {
                int isOsdOn = deviceCache.get(deviceInfo.getDeviceId());
                Logger.info(TAG,
                        "filterCachedOsdDevice: device id: "
                                + AnonymizeUtils.anonymize(deviceInfo.getDeviceId())
                                + " osd state: " + isOsdOn);
                // A cached device whose value is not 29360180 lands in neither list. Only devices
                // missing from the cache go to noCachedDeviceInfoList.
                if (isOsdOn == 29360180) {
                    osdDeviceInfoList.add(deviceInfo);
                }
            } else {
                Logger.info(TAG,
                        "filterCachedOsdDevice: device id: "
                                + AnonymizeUtils.anonymize(deviceInfo.getDeviceId()) + "not in cache");
                noCachedDeviceInfoList.add(deviceInfo);
            }
        }
    }

    /**
     * 是否是已开启OSD的手机平板设备
     *
     * @param deviceInfo 远程设备的基础信息
     * @return 是否是有效设备
     */
    public static boolean isDeviceValid(EnhancedDeviceBasicInfo deviceInfo) {

        // The type check runs first and short-circuits, so the remote OSD query is made only for
        // phones and pads.
        return isValidDeviceType(deviceInfo) && isDeviceOsdEnabled(deviceInfo);
    }

    /**
     * 是否是手机平板设备
     *
     * @param deviceInfo 远程设备的基础信息
     * @return true代表是手机设备或者平板设备
     */
    public static boolean isValidDeviceType(EnhancedDeviceBasicInfo deviceInfo) {
        if (deviceInfo == null) {
            Logger.warn(TAG, "isValidDeviceType: invalid parameter");
            return false;
        }
        DeviceType type = deviceInfo.getDeviceType();
        // Any other type, including a null type, returns false after logging.
        if (type == DeviceType.PHONE || type == DeviceType.PAD) {
            return true;
        }
        Logger.info(
                TAG,
                "isValidDeviceType: type: "
                        + type
                        + ", deviceId:"
                        + AnonymizeUtils.anonymize(deviceInfo.getDeviceId()));
        return false;
    }

    /**
     * 判断设备是否打开OSD开关，同步查询
     *
     * @param deviceInfo 远程设备的基础信息
     * @return 是否已开启OSD
     */
    public static boolean isDeviceOsdEnabled(EnhancedDeviceBasicInfo deviceInfo) {
        boolean isOsdEnabled = false;
        long beginTime;
        if (deviceInfo == null) {
            Logger.warn(TAG, "isDeviceOsdEnabled: invalid parameter");
            return isOsdEnabled;
        }
        // The start time is taken just before the query, so the logged cost covers only the
        // isSupportOsd call, in milliseconds.
        beginTime = System.currentTimeMillis();
        String deviceId = deviceInfo.getDeviceId();
        String tempDeviceId = AnonymizeUtils.anonymize(deviceId);
        Logger.info(TAG, "isDeviceOsdEnabled: start " + tempDeviceId);
        // This call blocks, so callers of filter and isDeviceValid wait once for each device.
        int isDeviceOsdEnabledResult = DTaskManagerKit.getInstance().isSupportOsd(deviceId);
        Logger.info(
                TAG,
                "isDeviceOsdEnabled: end "
                        + tempDeviceId
                        + ", isSupportOsd: "
                        + isDeviceOsdEnabledResult
                        + ", call cost: "
                        + (System.currentTimeMillis() - beginTime));
        // 结果不是29360180时上报设备上线失败
        if (isDeviceOsdEnabledResult != 29360180) {
            // Every result other than 29360180 is reported as an online failure with the raw code
            // before the boolean is returned.
            MultiDevicesTaskCenterReporter.reportOnlineDeviceFailure(deviceInfo, isDeviceOsdEnabledResult);
        }
        isOsdEnabled = (isDeviceOsdEnabledResult == 29360180);
        return isOsdEnabled;
    }
}
