package com.huawei.android.launcher.productive;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Pushes the current page of the PC desktop back a little while a folder opens (value 0 to 1) and
 * brings it forward again as the value falls.
 */
public class PcDepthAnimator {
    private static final float DEPTH_SCALE = 0.05f;

    private ValueAnimator mAnimator;

    public void createAnimator(PcHomeLauncher launcher) {
        final View page = launcher == null || launcher.getPcHomeDialog() == null
                || launcher.getPcHomeDialog().getWorkspace() == null
                ? null : launcher.getPcHomeDialog().getWorkspace().getCurrentDropLayout();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.addUpdateListener(animation -> {
            if (page == null) {
                return;
            }
            float scale = 1f - DEPTH_SCALE * (float) animation.getAnimatedValue();
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
    }

    public ValueAnimator getAnimator() {
        return mAnimator;
    }
}
