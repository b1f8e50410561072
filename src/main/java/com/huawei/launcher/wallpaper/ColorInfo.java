package com.huawei.launcher.wallpaper;

/**
 * The colorInfo calculated for pictures
 *
 */
public class ColorInfo {
    /**
     * The average contrast.
     */
    private double mAvgContrast;

    /**
     * The average gray.
     */
    private double mAvgGray;

    /**
     * The color mean squared deviation.
     */
    private int mColorMsd;

    /**
     * The gray mean squared deviation.
     */
    private int mGrayMsd;

    /**
     * The edge pixel ratio.
     */
    private float mEdgeRadio;

    /**
     * The gray entropy of the image.
     */
    private double mInfoEntropy;

    /**
     * The gray scale of the image is consistency.
     */
    private double mConsistency;

    /**
     * The ColorInfo constructor method.
     *
     * @param colorMsd The color mean squared deviation.
     * @param grayMsd The gray mean squared deviation.
     * @param edgeRadio The edge pixel ratio.
     * @param infoEntropy The gray entropy of the image.
     * @param consistency The gray scale of the image is consistency.
     */
    public ColorInfo(int colorMsd, int grayMsd, float edgeRadio, double infoEntropy, double consistency) {
        // The average contrast and average gray stay 0 until initParameter is called.
        // BitmapResolver calls it right after construction.
        mColorMsd = colorMsd;
        mGrayMsd = grayMsd;
        mEdgeRadio = edgeRadio;
        mInfoEntropy = infoEntropy;
        mConsistency = consistency;
    }

    /**
     * Get the double avgContrast.
     *
     * @return double The average contrast.
     */
    public double getAvgContrast() {
        return mAvgContrast;
    }

    /**
     * Get the double avgGray.
     *
     * @return double The average gray.
     */
    public double getAvgGray() {
        return mAvgGray;
    }

    /**
     * Get the int ColorMsd.
     *
     * @return The color mean squared deviation.
     */
    public int getColorMsd() {
        return mColorMsd;
    }

    /**
     * Get the double consistency.
     *
     * @return The gray scale of the image is consistency.
     */
    public double getConsistency() {
        return mConsistency;
    }

    /**
     * Get the float edgeRadio.
     *
     * @return The edge pixel ratio.
     */
    public float getEdgeRadio() {
        return mEdgeRadio;
    }

    /**
     * Get the int grayMsd.
     *
     * @return The gray mean squared deviation.
     */
    public int getGrayMsd() {
        return mGrayMsd;
    }

    /**
     * Get the double infoEntropy.
     *
     * @return The gray entropy of the image.
     */
    public double getInfoEntropy() {
        return mInfoEntropy;
    }

    /**
     * Set the double avgContrast and avgGray.
     *
     * @param avgContrast mean of contrast.
     * @param avgGray mean of gray.
     */
    public void initParameter(double avgContrast, double avgGray) {
        // These two values are computed after the others in BitmapResolver, so they are set here
        // instead of in the constructor.
        mAvgContrast = avgContrast;
        mAvgGray = avgGray;
    }
}
