/*
 * Stand-in for the device camera service's client com.huawei.hwpostcamera.HwPostCamera, which the
 * launcher reaches by reflection (CameraUtils) to start a camera ahead of the camera app. No such
 * camera service runs here: nothing is pre-launched.
 */
package com.huawei.hwpostcamera;

public final class HwPostCamera {
    private HwPostCamera() {
    }

    /** Asks the camera service to open the camera of this id ahead of the app; refused here. */
    public static boolean preLaunch(int cameraId) {
        return false;
    }
}
