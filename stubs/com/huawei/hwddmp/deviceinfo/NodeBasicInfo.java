/*
 * Stand-in for com.huawei.hwddmp.deviceinfo.NodeBasicInfo of the soft-bus SDK, which no registry
 * serves: what the bus tells about one device (node).
 */
package com.huawei.hwddmp.deviceinfo;

import com.huawei.hwddmp.discover.DeviceType;

public class NodeBasicInfo {
    private final String mNodeId;
    private final String mDeviceName;
    private final DeviceType mDeviceType;
    private final int mDeviceCategory;

    public NodeBasicInfo(String nodeId, String deviceName, DeviceType deviceType, int deviceCategory) {
        mNodeId = nodeId;
        mDeviceName = deviceName;
        mDeviceType = deviceType;
        mDeviceCategory = deviceCategory;
    }

    public String getNodeId() {
        return mNodeId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public int getDeviceCategory() {
        return mDeviceCategory;
    }
}
