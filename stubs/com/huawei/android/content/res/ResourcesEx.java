/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.content.res.ResourcesEx. The vendor theme
 * engine (theme packages with named icon files, icon optimisation and its cache) is not on this host:
 * no theme is installed, so no theme drawable is found and icons pass unchanged.
 */
package com.huawei.android.content.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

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
}
