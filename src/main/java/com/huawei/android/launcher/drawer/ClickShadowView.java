package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.view.View;

/**
 * The touch-feedback shadow behind an icon of the app list: a view larger than the icon by the
 * shadow's blur on each side.
 */
public class ClickShadowView extends View {
    /** Blur of the shadow on each side of the icon, in dp. */
    private static final float SHADOW_SIZE_DP = 4f;

    private final int mExtraSize;

    public ClickShadowView(Context context) {
        super(context);
        mExtraSize = 2 * Math.round(SHADOW_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return how much wider (and taller) than the icon the shadow is
     */
    public int getExtraSize() {
        return mExtraSize;
    }
}
