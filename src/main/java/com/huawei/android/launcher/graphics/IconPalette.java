/*
 * Derives badge colours. Each palette pairs a fill colour with white or black text, whichever
 * contrasts more with the fill. resolveContrastColor shifts a colour's lightness until it reaches
 * MIN_CONTRAST against a background.
 */
package com.huawei.android.launcher.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.huawei.android.launcher.R;

/**
 * The colours a badge is drawn in: its fill and, readable on it, its text.
 */
public class IconPalette {
    private static final double MIN_CONTRAST = 4.5;

    public final int backgroundColor;

    public final int textColor;

    private IconPalette(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // White wins a tie. Alpha is forced to 255 first because ColorUtils.calculateContrast
        // rejects a translucent background.
        this.textColor = ColorUtils.calculateContrast(Color.WHITE, opaque(backgroundColor))
                >= ColorUtils.calculateContrast(Color.BLACK, opaque(backgroundColor)) ? Color.WHITE : Color.BLACK;
    }

    public static IconPalette getFolderBadgePalette(Resources resources) {
        return new IconPalette(resources.getColor(R.color.folder_badge_color, null));
    }

    /**
     * The palette of a badge in the icon's own colour.
     */
    public static IconPalette fromDominantColor(int color) {
        return new IconPalette(color);
    }

    public static IconPalette getIconBadgePalette(Resources resources) {
        return new IconPalette(resources.getColor(R.color.badge_color, null));
    }

    /**
     * The colour, made lighter or darker until it reads on the background.
     */
    public static int resolveContrastColor(Context context, int color, int background) {
        int bg = opaque(background);
        int fg = opaque(color);
        boolean isDarkBackground = ColorUtils.calculateLuminance(bg) < 0.5;
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(fg, hsl);
        // Stops once the contrast reaches 4.5 or the lightness hits 0 or 1. For example, lightness
        // 0.5 on a dark background becomes 0.55, then 0.6, and so on, reaching white in about ten
        // steps. The last colour is returned even if it still falls short.
        while (ColorUtils.calculateContrast(fg, bg) < MIN_CONTRAST && hsl[2] > 0f && hsl[2] < 1f) {
            hsl[2] = Math.max(0f, Math.min(1f, hsl[2] + (isDarkBackground ? 0.05f : -0.05f)));
            fg = ColorUtils.HSLToColor(hsl);
        }
        return fg;
    }

    private static int opaque(int color) {
        return ColorUtils.setAlphaComponent(color, 255);
    }
}
