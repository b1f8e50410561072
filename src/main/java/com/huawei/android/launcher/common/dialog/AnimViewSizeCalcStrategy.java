package com.huawei.android.launcher.common.dialog;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * This is a Strategy Pattern interface to calculate animation view size
 */
public interface AnimViewSizeCalcStrategy {
    /**
     * Receives the animation container found in the dialog view, which can be null.
     */
    void calcAnimViewSize(Context context, FrameLayout animViewContainer);
}
