package com.huawei.android.launcher.quickstep.util.rotation;

/**
 * Follows the rotation of the display the launcher shows on.
 */
public interface DisplayChangeFollower {
    /**
     * Called when the display's rotation changed.
     *
     * @param rotation the new rotation, one of Surface.ROTATION_*
     */
    void onRotationChanged(int rotation);
}
