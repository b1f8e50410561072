package com.huawei.android.launcher.utils;

/**
 * The sum for RGB color
 *
 */
public class RgbColorSum {

    /**
     * RGB red color Sum
     */
    private int mRedSum = 0;

    /**
     * RGB green color Sum
     */
    private int mGreenSum = 0;

    /**
     * RGB blue color Sum
     */
    private int mBlueSum = 0;

    /**
     * Gray Sum
     */
    private int mGraySum = 0;

    /**
     * Luminance Sum
     */
    private double mLuminanceSum = 0;

    /**
     * Add another RgbColorSum object
     *
     * @param rgb Another RgbColorSum object
     */
    public void increment(RgbColorSum rgb) {
        if (rgb == null) {
            return;
        }
        // Only the three channel sums are combined. The gray and luminance sums of both objects
        // stay unchanged.
        mRedSum += rgb.getRedSum();
        mGreenSum += rgb.getGreenSum();
        mBlueSum += rgb.getBlueSum();
    }

    /**
     * Subtract another RgbColorSum object
     *
     * @param rgb Another RgbColorSum object
     */
    public void decrement(RgbColorSum rgb) {
        if (rgb == null) {
            return;
        }

        // As in increment, only the channel sums are subtracted.
        mRedSum -= rgb.getRedSum();
        mGreenSum -= rgb.getGreenSum();
        mBlueSum -= rgb.getBlueSum();
    }

    /**
     * Subtracts a pixel from the total value
     *
     * @param pixelRed Red pixels,0-255
     * @param pixelGreen Green pixels，0-255
     * @param pixelBlue Blue pixels，0-255
     */
    public void decrement(int pixelRed, int pixelGreen, int pixelBlue) {

        // Nothing checks that these values were added earlier, so the sums can go negative.
        mRedSum -= pixelRed;
        mGreenSum -= pixelGreen;
        mBlueSum -= pixelBlue;
    }

    public int getBlueSum() {
        return mBlueSum;
    }

    public int getGraySum() {
        return mGraySum;
    }

    public int getGreenSum() {
        return mGreenSum;
    }

    public double getLuminanceSum() {
        return mLuminanceSum;
    }

    public int getRedSum() {
        return mRedSum;
    }

    /**
     * Add one pixel to the total value
     *
     * @param pixelRed Red pixels,0-255
     * @param pixelGreen Green pixels，0-255
     * @param pixelBlue Blue pixels，0-255
     */
    public void increment(int pixelRed, int pixelGreen, int pixelBlue) {

        // Ranges are not checked. At 255 per channel, an int sum holds 8,421,504 pixels
        // (2,147,483,647 / 255) before it overflows.
        mRedSum += pixelRed;
        mGreenSum += pixelGreen;
        mBlueSum += pixelBlue;
    }

    /**
     * Add one pixel to the total value
     *
     * @param pixelRed Red pixels,0-255
     * @param pixelGreen Green pixels，0-255
     * @param pixelBlue Blue pixels，0-255
     * @param gray Gray value of the pixel
     * @param luminance Pixel brightness
     */
    public void increment(int pixelRed, int pixelGreen, int pixelBlue, int gray, double luminance) {
        mRedSum += pixelRed;
        mGreenSum += pixelGreen;
        mBlueSum += pixelBlue;
        // Gray and luminance are only ever added, and only by this overload. No decrement removes
        // them.
        mGraySum += gray;
        mLuminanceSum += luminance;
    }
}
