/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.content.res.ResourcesEx. The vendor theme
 * engine (theme packages with named icon files, icon optimisation and its cache) is not on this host:
 * no theme is installed, so no theme drawable is found and icons pass unchanged.
 */
package com.huawei.android.content.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ResourcesEx {
    /** A drawable of the installed theme by file name; null when the theme holds none (no theme here). */
    public static Drawable getThemeDrawableByName(Resources res, String name) {
        return null;
    }

    /** The theme engine's optimised form of an icon; without the engine the icon itself. */
    public static Bitmap getOptimizationIcon(Resources res, Bitmap icon) {
        return icon;
    }

    /** Drops the theme engine's cached icons of a package; there is no cache without the engine. */
    public static void removeIconCache(Resources res, String packageName) {
    }

    /**
     * A layer of a live icon (calendar, clock) that the theme gives for an app. Without the theme
     * engine each layer is a plain placeholder: a clock hand a dark bar, any other layer (a
     * background, a dial) a light square, at the size of a large icon.
     */
    public static Drawable getDrawableForDynamic(Resources res, String packageName, String name) {
        GradientDrawable layer = new GradientDrawable();
        boolean hand = name != null && (name.endsWith("_hour") || name.endsWith("_minute") || name.endsWith("_second"));
        layer.setColor(hand ? Color.DKGRAY : Color.rgb(0xEE, 0xEE, 0xF4));
        layer.setSize(hand ? 12 : 192, 192);
        return layer;
    }
}
