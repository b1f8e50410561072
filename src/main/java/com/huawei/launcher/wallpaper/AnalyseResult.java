/*
 * Holds the complexity measures of one image, taken from a ColorInfo and four gray-level
 * co-occurrence results, and turns them into two classification codes. The constructor copies the
 * ColorInfo values and averages each co-occurrence feature over the four directions.
 * calculateWallpaperType and calculateGrayColorType then compare these values with the thresholds
 * in BitmapResolver. Only the averaged features enter the decisions; the per-direction results are
 * read again only by toString.
 */
package com.huawei.launcher.wallpaper;

/**
 * The AnalyseResult for the picture complexity analyse.
 *
 */
public class AnalyseResult {
    private double mGrayAvg;

    private double mConsistency;

    private double mAvgContrast;

    private double mInfoEntropy;

    private double mGlcmEntropy;

    private double mGlcmEnergy;

    private double mGlcmCorrelation;

    private double mGlcmHomogenity;

    private double mGlcmContrast;

    private int mColorMsd;

    private int mGrayMsd;

    private float mEdgeRadio;

    private GlcmResult mGlcm0;

    private GlcmResult mGlcm45;

    private GlcmResult mGlcm90;

    private GlcmResult mGlcm135;

    /**
     * The AnalyseResult constructor method.
     *
     * @param colorInfo colorInfo
     * @param glcmLeveling glcmLeveling
     * @param glcmVerticality glcmVerticality
     * @param glcmHorizontality glcmHorizontality
     * @param glcmDiagonal glcmDiagonal
     */
    public AnalyseResult(ColorInfo colorInfo, GlcmResult glcmLeveling, GlcmResult glcmVerticality, GlcmResult glcmHorizontality,
            GlcmResult glcmDiagonal) {
        mGrayAvg = colorInfo.getAvgGray();
        mGrayMsd = colorInfo.getGrayMsd();
        mConsistency = colorInfo.getConsistency();
        mAvgContrast = colorInfo.getAvgContrast();
        mInfoEntropy = colorInfo.getInfoEntropy();
        mColorMsd = colorInfo.getColorMsd();
        mEdgeRadio = colorInfo.getEdgeRadio();
        mGlcm0 = glcmLeveling;
        mGlcm45 = glcmVerticality;
        mGlcm90 = glcmHorizontality;
        mGlcm135 = glcmDiagonal;
        // Each mean divides the four directions' sum by 4, so the slot a direction lands in has no
        // effect on the averages and only changes the label toString prints beside it. Example:
        // entropies 1, 2, 3 and 6 average to 3.
        mGlcmEntropy = (mGlcm0.mEntropy + mGlcm45.mEntropy + mGlcm90.mEntropy + mGlcm135.mEntropy) / 4;
        mGlcmEnergy = (mGlcm0.mEnergy + mGlcm45.mEnergy + mGlcm90.mEnergy + mGlcm135.mEnergy) / 4;
        mGlcmCorrelation = (mGlcm0.mCorrelation + mGlcm45.mCorrelation + mGlcm90.mCorrelation + mGlcm135.mCorrelation) / 4;
        mGlcmHomogenity = (mGlcm0.mHomogenity + mGlcm45.mHomogenity + mGlcm90.mHomogenity + mGlcm135.mHomogenity) / 4;
        mGlcmContrast = (mGlcm0.mContrast + mGlcm45.mContrast + mGlcm90.mContrast + mGlcm135.mContrast) / 4;
    }

    /**
     * Calculate the wallpaper type.
     *
     * @return The wallpaper type
     */
    public int calculateWallpaperType() {
        // Entropy, GLCM contrast and the black-pixel ratio raise the score, while correlation and
        // energy lower it. Example: entropy 6, contrast 3, ratio 0.1, correlation 0.5 and energy
        // 0.2 give 8.4, which is under 10.
        double complexDegree = mInfoEntropy + mGlcmContrast + mEdgeRadio - mGlcmCorrelation - mGlcmEnergy;
        // Only images with gray deviation below 6000 and a score below 10 are graded by contrast
        // with white; every other image falls through to 5. ColorUtils.avgWhiteContrast gives 1.05
        // / (L + 0.05) for luminance L, so this contrast runs from 1 for white to 21 for black.
        if (mGrayMsd < BitmapResolver.GRAY_WITHOUT_CROSSING_COEFFICIENT && Double.compare(complexDegree, BitmapResolver.COLOR_WITHOUT_CROSSING_COEFFICIENT) < 0) {
            // A contrast below 1.5 means L is above 0.65, since 1.05 / 0.7 = 1.5.
            if (mAvgContrast < BitmapResolver.AVG_LUMINANCE_VALID) {
                return 1;
            } else if (Double.compare(mAvgContrast, BitmapResolver.HIGH_CROSSING_AVERAGE_12_CONTRAST) <= 0) {
                return 5;
            } else if (Double.compare(mAvgContrast, BitmapResolver.HIGH_CROSSING_AVERAGE_CONTRAST) <= 0) {
                return 4;
            } else {
                // Contrast above 7 splits on gray deviation: under 3000 gives 3, otherwise 2.
                // Example: contrast 9 with deviation 2500 returns 3.
                return mGrayMsd < BitmapResolver.GRAY_EXTRA_CROSSING ? 3 : 2;
            }
        }
        return 5;
    }

    /**
     * Calculate the wallpaper gray color.
     *
     * @return The wallpaper gray color, 1 is dark, 2 is white.
     */
    public int calculateGrayColorType() {
        // Returns 1 for a very bright image (contrast with white under 1.5), for a mean gray of
        // 185 or more, or for a mean gray from 170 up to 185 with gray deviation of 3000 or more.
        // Every other image returns 2. Example: mean gray 175 with deviation 2000 returns 2.
        if (mAvgContrast < BitmapResolver.AVG_LUMINANCE_VALID) {
            return 1;
        } else if (mGrayAvg >= BitmapResolver.GRAY_HIGH_AVG_LUMINANCE) {
            return 1;
        } else if (mGrayAvg >= BitmapResolver.GRAY_MIDDLE_AVG_LUMINANCE && mGrayMsd >= BitmapResolver.GRAY_AVG_LUMINANCE) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Get the double avgContrast.
     *
     * @return The double avgContrast.
     */
    public double getAvgContrast() {
        return mAvgContrast;
    }

    /**
     * convert this object into a string containing print data.
     *
     * @return a string with the content of this object
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("图像复杂度程度指标{");
        result.append("灰度平均值=").append(mGrayAvg);
        result.append(" 灰度一致性=").append(mConsistency);
        result.append(" 平均对比度=").append(mAvgContrast);
        result.append(" 信息熵=").append(mInfoEntropy);
        result.append(" RGB颜色均方差=").append(mColorMsd);
        result.append(" 灰度均方差=").append(mGrayMsd);
        result.append(" 边缘像素比率=").append(mEdgeRadio);
        result.append(" 水平方向(0度)=").append(mGlcm0);
        result.append(" 45度方向=").append(mGlcm45);
        result.append(" 竖直方向(90度)=").append(mGlcm90);
        result.append(" 135度方向=").append(mGlcm135);
        result.append("}");
        return result.toString();
    }

    /**
     * GLCM result
     *
     */
    public static class GlcmResult {
        /**
         * The enclosing AnalyseResult constructor reads these private fields directly, which Java
         * allows for a nested class. Nothing changes them after construction.
         */
        private double mEntropy;

        private double mEnergy;

        private double mContrast;

        private double mHomogenity;

        private double mCorrelation;

        /**
         * The GlcmResult constructor method.
         *
         * @param entropy entropy
         * @param energy energy
         * @param contrast contrast
         * @param homogenity homogenity
         * @param correlation correlation
         */
        public GlcmResult(double entropy, double energy, double contrast, double homogenity, double correlation) {
            mEntropy = entropy;
            mEnergy = energy;
            mContrast = contrast;
            mHomogenity = homogenity;
            mCorrelation = correlation;
        }
    }
}
