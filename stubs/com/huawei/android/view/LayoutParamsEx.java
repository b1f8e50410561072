/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.view.LayoutParamsEx over a window's
 * WindowManager.LayoutParams. The vendor window flags (hw flags, hw ext flags) and blur styles have no
 * field in Android's LayoutParams and no window manager here that reads them: they are kept on the
 * wrapper only. The display-side mode maps to Android's display-cutout mode.
 */
package com.huawei.android.view;

import android.view.WindowManager;

public class LayoutParamsEx {
    /** Vendor side mode "always": content is laid out into the curved display sides. */
    private static final int DISPLAY_SIDE_MODE_ALWAYS = 1;

    protected final WindowManager.LayoutParams mParams;
    private int mHwFlags;
    private int mHwExtFlags;
    private int mBlurStyle;

    public LayoutParamsEx(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public void addHwFlags(int flags) {
        mHwFlags |= flags;
    }

    public void addHwExtFlags(int flags) {
        mHwExtFlags |= flags;
    }

    public void clearHwExtFlags(int flags) {
        mHwExtFlags &= ~flags;
    }

    public void setBlurStyle(int style) {
        mBlurStyle = style;
    }

    public void setDisplaySideMode(int mode) {
        mParams.layoutInDisplayCutoutMode = mode == DISPLAY_SIDE_MODE_ALWAYS
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
    }
}
