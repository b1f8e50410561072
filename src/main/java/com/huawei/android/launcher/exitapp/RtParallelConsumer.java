/*
 * Forwards each offset straight to the SURFACE spring animation from HwSpringAnimationManager as
 * its X offset value.
 */
package com.huawei.android.launcher.exitapp;

import com.huawei.android.launcher.animutils.HwSpringAnimationManager;

public class RtParallelConsumer implements ParallelConsumer {
    @Override
    public void updateOffset(int offsetX) {
        HwSpringAnimationManager.getInstance()
                .getSpringAnimation(HwSpringAnimationManager.HwAnimatorType.SURFACE)
                .updateOffsetValueX(offsetX);
    }
}
