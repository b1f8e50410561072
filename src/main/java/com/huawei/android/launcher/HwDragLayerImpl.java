/*
 * Installs a window-insets listener on the drag layer, only on screens with a notch. In
 * multi-window mode the listener pads the layer by the display cutout's safe insets, and otherwise
 * it clears the padding.
 */
package com.huawei.android.launcher;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.huawei.android.launcher.utils.Logger;

/**
 * Draglayer impl
 *
 */
public class HwDragLayerImpl {
    private final DragLayer mDragLayer;

    public HwDragLayerImpl(DragLayer dragLayer) {
        mDragLayer = dragLayer;
    }

    /**
     * Set onApplyWindowInsetsListener if there is notch in screen
     * @param launcher launcher
     */
    public void setup(Launcher launcher) {
        if (launcher == null) {
            Logger.warn("DragLayer", "Setup draglayer with null launcher.");
            return;
        }
        // Without a notch no listener is set, so the layer's padding is never changed here.
        if (!HwNotchUtils.getInstance(launcher).hasNotchInScreen()) {
            return;
        }

        mDragLayer.setOnApplyWindowInsetsListener((View view, WindowInsets insets) -> {
            if (insets == null) {
                return insets;
            }
            DisplayCutout cutout = insets.getDisplayCutout();
            boolean isInMultiWindow = launcher.isInMultiWindowMode();
            Logger.info("DragLayer", "onApplyWindowInsets, isInMultiWindow:" + isInMultiWindow);
            if (cutout != null && isInMultiWindow) {
                // Each apply recomputes padding, so leaving multi-window resets it to zero on the
                // next insets pass.
                mDragLayer.setPadding(
                        cutout.getSafeInsetLeft(),
                        cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(),
                        cutout.getSafeInsetBottom()
                );
            } else {
                mDragLayer.setPadding(0, 0, 0, 0);
            }
            // The insets are returned unchanged, so child views still receive them.
            return insets;
        });
    }
}
