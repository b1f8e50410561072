/*
 * Stand-in for Huawei's com.huawei.android.immersion.ImmersionStyle: suggests the style of the
 * foreground (text, icons) drawn over a background colour. 0: the background is light, so a dark
 * foreground; 1: the background is dark, so a light foreground. Decided from the colour's luminance.
 */
package com.huawei.android.immersion;

import android.graphics.Color;

public class ImmersionStyle {
    private static final float LIGHT_LUMINANCE = 0.5f;

    public static int getSuggestionForgroundColorStyle(int color) {
        return Color.luminance(color) > LIGHT_LUMINANCE ? 0 : 1;
    }
}
