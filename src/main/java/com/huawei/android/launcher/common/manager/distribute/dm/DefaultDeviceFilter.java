/*
 * Keeps the devices whose type appears in the type array given at construction, either for a whole
 * list or for a single device. A null or empty array accepts every device.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认设备过滤器，根据device type过滤设备
 *
 */
public class DefaultDeviceFilter implements IDeviceFilter {
    private DeviceType[] mDeviceTypes;

    /**
     * DefaultDeviceFilter
     *
     * @param deviceTypes specify deviceTypes
     */
    public DefaultDeviceFilter(DeviceType[] deviceTypes) {
        mDeviceTypes = deviceTypes;
    }

    @Override
    public List<EnhancedDeviceBasicInfo> filter(List<EnhancedDeviceBasicInfo> devices) {
        // A null or empty input gives null rather than an empty list, so callers must check for
        // null.
        if (CollectionUtil.isListEmpty(devices)) {
            return null;
        }
        // With no types the input list itself is returned, not a copy, so changes to the result
        // also change the caller's list.
        if (mDeviceTypes == null || mDeviceTypes.length == 0) {
            return devices;
        }

        // A non-empty input with no matches yields an empty list, not null.
        List<EnhancedDeviceBasicInfo> list = new ArrayList<>(8);
        for (EnhancedDeviceBasicInfo device : devices) {
            if (isTypeMatch(device)) {
                list.add(device);
            }
        }
        return list;
    }

    @Override
    public boolean filter(EnhancedDeviceBasicInfo device) {
        return isTypeMatch(device);
    }

    private boolean isTypeMatch(final EnhancedDeviceBasicInfo data) {
        if (mDeviceTypes == null || mDeviceTypes.length == 0) {
            return true;
        }
        for (DeviceType type : mDeviceTypes) {
            if (type == data.getDeviceType()) {
                return true;
            }
        }
        return false;
    }
}
