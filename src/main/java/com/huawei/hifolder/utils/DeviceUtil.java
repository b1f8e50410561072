/*
 * Device helper whose only brand check unconditionally returns false.
 */
package com.huawei.hifolder.utils;

/**
 * 设备工具类
 */
public class DeviceUtil {
    /**
     * 是否荣耀品牌
     */
    public static boolean isHonorBrand() {
        return false;
    }
}
