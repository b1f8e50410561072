/*
 * Stand-in for com.huawei.hwddmp.deviceinfo.DeviceInfoType of the soft-bus SDK, which no registry
 * serves: which part of a device's information changed.
 */
package com.huawei.hwddmp.deviceinfo;

public enum DeviceInfoType {
    BASIC_INFO, NETWORK_INFO, TRUST_INFO
}
