package com.huawei.android.launcher.views;

import com.huawei.android.launcher.graphics.RotationMode;

/**
 * Views implementing this report the rotation applied to their surface.
 */
public interface Transposable {
    /**
     * Returns mode how surface should be rotated.
     */
    RotationMode getRotationMode();
}
