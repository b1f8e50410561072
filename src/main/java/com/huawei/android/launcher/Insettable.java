package com.huawei.android.launcher;

import android.graphics.Rect;

/**
 * A view that lays itself out around the window insets (status bar, navigation bar, cutout).
 */
public interface Insettable {
    void setInsets(Rect insets);
}
