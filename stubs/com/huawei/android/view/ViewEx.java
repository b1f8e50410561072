/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.view.ViewEx. The vendor's live background
 * blur of a view is a renderer feature this host lacks: the calls leave the view as Android draws it.
 */
package com.huawei.android.view;

import android.view.View;

public class ViewEx {
    public static void setBlurEnabled(View view, boolean enabled) {
    }

    public static void setBlurCornerRadius(View view, int radiusX, int radiusY) {
    }
}
