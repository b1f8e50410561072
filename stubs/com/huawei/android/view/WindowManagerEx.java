/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.view.WindowManagerEx. The vendor's window
 * blur (modes, progress, colour gradation) is a renderer feature this host lacks: the feature reads as
 * off and the calls leave the view as it is.
 */
package com.huawei.android.view;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class WindowManagerEx {
    public static boolean getBlurFeatureEnabled() {
        return false;
    }

    public static void setBlurMode(View view, int mode) {
    }

    public static void setBlurProgress(View view, float progress) {
    }

    public static void setColorGradationProgress(View view, float progress) {
    }

    public static class LayoutParamsEx extends com.huawei.android.view.LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams params) {
            super(params);
        }

        /** The curved display sides in the insets, or null when the display has none. */
        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout == null || Insets.NONE.equals(cutout.getWaterfallInsets())) {
                return null;
            }
            return new DisplaySideRegionEx(cutout.getWaterfallInsets());
        }
    }
}
