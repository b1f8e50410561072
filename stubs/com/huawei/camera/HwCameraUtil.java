/*
 * Stand-in for Huawei's camera helper com.huawei.camera.HwCameraUtil, which no registry serves. It
 * reports whether a phone case with a light strap covers the camera; no such case is attached here.
 */
package com.huawei.camera;

public class HwCameraUtil {
    public static boolean isLightStrapCaseOn() {
        return false;
    }
}
