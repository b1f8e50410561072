package com.huawei.launcher.wallpaper;

import android.graphics.Color;

/**
 * Color utils to help getting the result of luminance, consistency and other values.
 *
 */
public class ColorUtils {
    /**
     * Get luminance
     *
     * @param color color
     * @return luminance of this color
     */
    public static double color2Luminance(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return rgb2Luminance(red, green, blue);
    }

    /**
     * Gets the relative luminance of an RGB color.
     *
     * @param red   the value of the red color component
     * @param green the value of the green color component
     * @param blue  the value of the blue color component
     * @return the relative luminance of the color
     */
    public static double rgb2Luminance(float red, float green, float blue) {
        // Channels are taken as 0..255 and converted to linear light with the sRGB curve. The
        // weighted sum lies in 0..1.
        double r = normalization(red / 255.0F);
        double g = normalization(green / 255.0F);
        double b = normalization(blue / 255.0F);
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }

    private static double normalization(double val) {
        // Values up to 0.03928 use the linear segment of the curve. Higher values use the power
        // segment.
        return val <= 0.03928 ? val / 12.92 : Math.pow((val + 0.055) / 1.055, 2.4);
    }

    /**
     * Gets the average contrast of the color to white
     *
     * @param luminance the value of the color luminance
     * @return the average contrast ratio of the color relative to white
     */
    public static double avgWhiteContrast(double luminance) {
        // White has luminance 1.0, so the result runs from 1 for white to 21 for luminance 0,
        // since 1.05 / 0.05 = 21.
        return avgContrast(ColorUtils.rgb2Luminance(255, 255, 255), luminance);
    }

    /**
     * Gets the contrast ratio between two luminances.
     *
     * @param maxLum maximum luminance
     * @param minLum minimum luminance
     * @return double the contrast ratio
     */
    public static double avgContrast(double maxLum, double minLum) {
        // Callers must pass the larger luminance first to get a ratio of at least 1. The 0.05
        // offsets keep the divisor above zero.
        return (maxLum + 0.05) / (minLum + 0.05);
    }

    /**
     * Gray value calculation conversion
     *
     * @param red   red
     * @param green green
     * @param blue  blue
     * @return graying value
     */
    public static int rgb2Gray(int red, int green, int blue) {
        // The weighted sum is truncated toward zero, so 8-bit inputs yield 0..255.
        return (int) (0.299F * red + 0.587F * green + 0.114F * blue);
    }
}
