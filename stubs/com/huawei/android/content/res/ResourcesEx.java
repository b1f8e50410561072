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
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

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
     * A layer of a live icon (calendar, clock, weather) that the theme gives for an app. Without the
     * theme engine each layer is a plain placeholder: a clock hand a bar (the second hand red), a
     * background or a dial a light square at the size of a large icon, any other layer (a weather
     * sign, a digit) a smaller square in a colour of its own name, so that layers tell apart.
     */
    public static Drawable getDrawableForDynamic(Resources res, String packageName, String name) {
        String layer = name == null ? "" : name;
        if (layer.endsWith("_hour") || layer.endsWith("_minute") || layer.endsWith("_second")) {
            // a hand from the centre upwards, drawn in the bounds of the whole face
            int length = layer.endsWith("_hour") ? 50 : layer.endsWith("_minute") ? 75 : 85;
            int width = layer.endsWith("_second") ? 3 : 8;
            Path hand = new Path();
            hand.addRect(96 - width, 96 - length, 96 + width, 100, Path.Direction.CW);
            ShapeDrawable drawable = new ShapeDrawable(new PathShape(hand, 192, 192));
            drawable.getPaint().setColor(layer.endsWith("_second") ? Color.RED : Color.DKGRAY);
            drawable.setIntrinsicWidth(192);
            drawable.setIntrinsicHeight(192);
            return drawable;
        }
        GradientDrawable face = new GradientDrawable();
        if (layer.contains("background") || layer.endsWith("_bg") || layer.endsWith("_dial")) {
            face.setColor(Color.rgb(0xEE, 0xEE, 0xF4));
            face.setSize(192, 192);
        } else {
            face.setColor(Color.HSVToColor(new float[] {Math.floorMod(layer.hashCode() * 47, 360), 0.7f, 0.8f}));
            face.setSize(96, 96);
        }
        return face;
    }
}
