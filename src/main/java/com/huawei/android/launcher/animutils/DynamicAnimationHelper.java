package com.huawei.android.launcher.animutils;

import android.view.View;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.animation.physical.SpringChain;

/**
 * Builds the launcher's physics animations: spring chains for recents and page slides.
 */
public final class DynamicAnimationHelper {
    private static final String TAG = "DynamicAnimationHelper";

    private static final DynamicAnimationHelper INSTANCE = new DynamicAnimationHelper();

    private DynamicAnimationHelper() {
    }

    public static DynamicAnimationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The spring settings of recents scrolling and page slides.
     */
    public static SpringSettings createConfig() {
        return new SpringSettings();
    }

    /**
     * A chain of the given number of springs; null for no springs.
     */
    public SpringChain createSpringChain(int size) {
        if (size <= 0) {
            Logger.warn(TAG, "createSpringChain size " + size);
            return null;
        }
        return new SpringChain(size);
    }

    /**
     * A slide of the config's view to its target page; null without a view.
     */
    public PageSlideAnimation createScrollAnimation(View view, PageSlideAnimation.Config config) {
        if (config == null || (view == null && config.getView() == null)) {
            Logger.warn(TAG, "createScrollAnimation without view");
            return null;
        }
        if (config.getView() == null) {
            config.setView(view);
        }
        return new PageSlideAnimation(config, createConfig());
    }
}
