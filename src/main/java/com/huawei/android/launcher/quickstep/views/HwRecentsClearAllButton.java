package com.huawei.android.launcher.quickstep.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The "clear all" button of the recents overview; disabled, it shows half transparent.
 */
public class HwRecentsClearAllButton extends ImageButton {
    private static final float DISABLED_ALPHA = 0.5f;

    public HwRecentsClearAllButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
