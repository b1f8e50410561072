/*
 * Measures how complex a bitmap is and finds layout cells whose title strip has too little
 * contrast with a given color. analyse reads the pixels into a row-major array and fills a gray
 * matrix and color statistics through getSuggestColorInfo. It then runs four co-occurrence passes
 * over that matrix and packs everything into an AnalyseResult. resolvePartialInvertedMap reads the
 * same kind of pixel array, places a strip under each cell's icon using CellNumCalculator metrics,
 * and compares the strip's mean luminance with the reference color. The package-private constants
 * are the thresholds AnalyseResult applies.
 */
package com.huawei.launcher.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Pair;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RgbColorSum;

import java.util.HashSet;
import java.util.Set;

/**
 * Bitmap resolver It can analyse gray level complexity and ranking partial icons to be inverted
 *
 */
public class BitmapResolver {
    /**
     * Low value between low complexity and high complexity
     */
    static final double GRAY_WITHOUT_CROSSING_COEFFICIENT = 6000;

    /**
     * Low value between low complexity and high complexity
     */
    static final double COLOR_WITHOUT_CROSSING_COEFFICIENT = 10;

    /**
     * Low average contrast between high complexity and extreme high complexity
     */
    static final double HIGH_CROSSING_AVERAGE_CONTRAST = 7;

    /**
     * LOW average contrast between high complexity and extreme high complexity
     */
    static final double HIGH_CROSSING_AVERAGE_12_CONTRAST = 1.9;

    /**
     * Gray mean squared deviation that separates the two highest complexity levels.
     */
    static final double GRAY_EXTRA_CROSSING = 3000;

    /**
     * Average gray value which determining the picture is invalid (now is a black, white or transparent picture)
     */
    static final double AVG_LUMINANCE_VALID = 1.5;

    /**
     * The average gray value of a high gray value picture
     */
    static final double GRAY_HIGH_AVG_LUMINANCE = 185;

    /**
     * The average gray value of the middle gray value picture
     */
    static final double GRAY_MIDDLE_AVG_LUMINANCE = 170;

    /**
     * The average gray standard deviation of a gray intermediate value picture,
     * used to determine the picture as a low pixel pattern
     */
    static final double GRAY_AVG_LUMINANCE = 3000;

    private static final String TAG = "BitmapResolver";

    /**
     * Analyse picture complexity.
     *
     * @param bitmap Bitmap to be analyzed.
     * @return AnalyseResult.
     */
    public static AnalyseResult analyse(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // If reading the pixels fails, the array stays zero-filled, so the image is analysed as
        // all-zero colors instead of the call throwing.
        int[] pixels = convertBitmapToArrays(bitmap);
        // Indexed as [row][column], with height rows of width entries, matching the row-major
        // order of the pixel array.
        int[][] greyPixels = new int[height][width];

        // greyPixels is filled with the gray values here
        ColorInfo colorInfo = getSuggestColorInfo(width, height, pixels, greyPixels);

        // 水平方向(0度)灰度共生矩阵统计
        AnalyseResult.GlcmResult glcmLeveling = GlcmUtils.getGlcm(greyPixels, 0);
        // 45度方向灰度共生矩阵统计
        AnalyseResult.GlcmResult glcmVerticality = GlcmUtils.getGlcm(greyPixels, 2);
        // 竖直方向(90度)灰度共生矩阵统计
        AnalyseResult.GlcmResult glcmHorizontality = GlcmUtils.getGlcm(greyPixels, 1);
        // 135度方向灰度共生矩阵统计
        AnalyseResult.GlcmResult glcmDiagonal = GlcmUtils.getGlcm(greyPixels, 3);

        // The argument order puts the direction-2 result in the 45-degree slot and the direction-1
        // result in the 90-degree slot, matching the direction labels above.
        AnalyseResult result = new AnalyseResult(colorInfo, glcmLeveling, glcmVerticality, glcmHorizontality, glcmDiagonal);
        return result;
    }

    private static int[] convertBitmapToArrays(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Row-major with a stride equal to width, so pixel (x, y) sits at y * width + x; every
        // reader in this class indexes it that way.
        int[] pixels = new int[width * height];
        try {
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        } catch (IllegalStateException e) {
            Logger.err(TAG, "getColorInfo: get pixels from scaleBitmap IllegalStateException");
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, "getColorInfo: get pixels from scaleBitmap IllegalArgumentException");
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err(TAG, "getColorInfo: get pixels from scaleBitmap ArrayIndexOutOfBoundsException");
        } catch (Exception e) {
            Logger.err(TAG, "getColorInfo: get pixels from scaleBitmap throw exception");
        }
        return pixels;
    }

    /**
     * Builds a ColorInfo in two row-major passes, because the squared deviations in the second
     * pass need the means produced by the first.
     */
    private static ColorInfo getSuggestColorInfo(int width, int height, int[] pixels, int[][] greyPixels) {
        int grayValue;

        // The first pass also writes greyPixels, which the consistency step and the later GLCM
        // calls read, so it has to run before either of them.
        RgbColorSum rgbColorSum = getRgbColorSum(width, height, pixels, greyPixels);
        // The cast happens before the multiplication, so width * height is computed in double and
        // cannot overflow int.
        double pixelCount = (double) width * height;
        double grayAvg = rgbColorSum.getGraySum() / pixelCount;

        double avgRed = rgbColorSum.getRedSum() / pixelCount;
        double avgGreen = rgbColorSum.getGreenSum() / pixelCount;
        double avgBlue = rgbColorSum.getBlueSum() / pixelCount;
        // One bin for each gray value 0 to 255; the rgb2Gray weights add up to 1, so the truncated
        // gray never exceeds 255.
        double[] grayHisto = new double[256]; // the number array of gray

        float sumRGB = 0.0f; // RGB颜色的标准差
        float sumGray = 0.0f; // 灰度的标准差
        float sumBlackPoint = 0.0f; // 黑点像素数
        // 遍历该行
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int color = pixels[i * width + j];
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // Squared distance from the mean color across all three channels; once divided by
                // the pixel count, this sum becomes colorMsd.
                sumRGB += (float) (Math.pow(red - avgRed, 2) + Math.pow(green - avgGreen, 2) + Math.pow(blue - avgBlue, 2));
                grayValue = ColorUtils.rgb2Gray(red, green, blue);
                // Only pixels whose gray truncates to 0 are counted, for example (0, 0, 0) or (3,
                // 0, 0), since 0.299 * 3 = 0.897. The resulting fraction is what AnalyseResult
                // uses as edgeRadio.
                if (grayValue == 0) {
                    sumBlackPoint++;
                }
                grayHisto[grayValue]++;
                // Measured against the double grayAvg, so the squared deviation keeps its
                // fractional part before it is added to the float sum.
                sumGray += (float) Math.pow(grayValue - grayAvg, 2);
            }
        }
        // 计算信息熵
        double infoEntropy = calculateEntropy(grayHisto, (int) pixelCount);
        // 计算灰度一致性
        double consistency = calculateGrayConsistency(greyPixels, (int) pixelCount);
        // 灰度对比度
        double avgContrast = ColorUtils.avgWhiteContrast(rgbColorSum.getLuminanceSum() / pixelCount);
        // 边缘像素比率
        float edgeRadio = (float) (sumBlackPoint / pixelCount);
        // 颜色标准差
        int colorMsd = (int) (sumRGB / pixelCount);
        // 灰度标准差
        int grayMsd = (int) (sumGray / pixelCount);

        // ColorInfo结构体
        ColorInfo colorInfo = new ColorInfo(colorMsd, grayMsd, edgeRadio, infoEntropy, consistency);
        // 初始化感官颜色
        colorInfo.initParameter(avgContrast, grayAvg);
        // The returned ColorInfo already has contrast and mean gray set by initParameter; the
        // constructor alone leaves both at 0.0.
        return colorInfo;
    }

    /**
     * A single row-major pass that stores each pixel's truncated gray in greyPixels[row][column]
     * and passes the channels, the gray and the relative luminance to the running sums.
     */
    private static RgbColorSum getRgbColorSum(int width, int height, int[] pixels, int[][] greyPixels) {
        RgbColorSum rgbColorSum = new RgbColorSum();
        // 遍历该行
        int grayValue;
        for (int i = 0; i < height; i++) { // y
            for (int j = 0; j < width; j++) { // x
                int color = pixels[i * width + j];
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                grayValue = ColorUtils.rgb2Gray(red, green, blue);
                greyPixels[i][j] = grayValue;
                rgbColorSum.increment(red, green, blue, grayValue, ColorUtils.rgb2Luminance(red, green, blue));
            }
        }
        return rgbColorSum;
    }

    /**
     * Sums, over every pixel not on the border, the squared gap between its gray and the mean of
     * its 3x3 neighbourhood, then divides by the full pixel count passed as others, border
     * included. Example: in a 3x3 image with one inner pixel of 90 and eight neighbours of 0, the
     * local mean is 10, the term is 6400, and the result is 6400 / 9, about 711. A dimension under
     * 3 adds no terms and gives 0.
     */
    private static double calculateGrayConsistency(int[][] greyPixels, int others) {
        int width = greyPixels.length;
        int height = greyPixels[0].length;
        int denominate = 3;
        double consistency = 0;
        for (int i = 1; i < width - 1; i++) {
            for (int j = 1; j < height - 1; j++) {
                double localAvgGray = (greyPixels[i - 1][j - 1] + greyPixels[i - 1][j]
                        + greyPixels[i - 1][j + 1] + greyPixels[i][j - 1]
                        + greyPixels[i][j] + greyPixels[i][j + 1]
                        + greyPixels[i + 1][j - 1] + greyPixels[i + 1][j]
                        + greyPixels[i + 1][j + 1]) / (double) (denominate * denominate);
                consistency += (greyPixels[i][j] - localAvgGray) * (greyPixels[i][j] - localAvgGray);
            }
        }
        return consistency / others;
    }

    /**
     * Shannon entropy in bits of the gray histogram: each count becomes a probability p, and each
     * nonzero p adds -p * log2(p). Empty bins are skipped because log(0) is undefined. The array
     * is overwritten with the probabilities. Example: half the pixels at one gray and half at
     * another give 1 bit, and a uniform spread over 256 levels gives 8.
     */
    private static double calculateEntropy(double[] grayHisto, int others) {
        double entropy = 0;
        // 归一化
        for (int i = 0; i < 256; i++) {
            grayHisto[i] = grayHisto[i] / others;
        }
        for (int j = 0; j < 256; j++) {
            if (Double.compare(grayHisto[j], 0) == 0) {
                continue;
            } else {
                entropy -= grayHisto[j] * (Math.log(grayHisto[j]) / Math.log(2)); // 求对数
            }
        }
        return entropy;
    }

    /**
     * Collects the cells whose title area contrasts too little with the reference color.
     *
     * @param bitmap Bitmap
     * @param tag    reference color
     * @return Set of (x, y) cell positions
     */
    public static Set<Pair<Integer, Integer>> resolvePartialInvertedMap(Bitmap bitmap, int tag) {
        int[] pixels = convertBitmapToArrays(bitmap);

        // Layout metrics come from the active launcher instance; the int casts truncate fractional
        // pixel sizes.
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int cellHeight = (int) cellNumCalculator.getCellHeight();
        int cellWidth = (int) cellNumCalculator.getCellWidth();
        int iconSize = (int) cellNumCalculator.getIconSize(false);
        int iconTitleSize = Settings.getIconTitleSize(true);
        int statusBarHeight = (int) cellNumCalculator.getStatusBarHeight();
        int cellLayoutVerticalPaddingTop = (int) cellNumCalculator.getCellLayoutVerticalPaddingTop();
        int cellLayoutHorizonPadding = (int) cellNumCalculator.getCellLayoutHorizonPadding();
        int titlePadding = (int) cellNumCalculator.getBubblePaddingTop();
        int iconTopPadding = cellNumCalculator.getIconPaddingTop();
        // Relative luminance from 0 to 1, taken from the tag's RGB channels; alpha is ignored.
        double referenceContrast = ColorUtils.color2Luminance(tag);

        Set<Pair<Integer, Integer>> invertedSet = new HashSet<Pair<Integer, Integer>>();
        int width = bitmap.getWidth();
        for (int j = 0; j < cellNumCalculator.getCellNumY(); j++) {
            for (int i = 0; i < cellNumCalculator.getCellNumX(); i++) {
                // The x value centres a strip half an icon wide inside the cell: (cellWidth -
                // iconSize / 2) / 2 leaves equal margins on both sides. The y value steps past the
                // vertical padding, the earlier rows, the icon top padding, the status bar, the
                // bubble padding and the icon itself. Example: cellWidth 200, iconSize 120,
                // horizontal padding 10 and column 1 give x = 200 + 70 + 10 = 280.
                Point startPoint = new Point(cellWidth * i + (cellWidth - iconSize / 2) / 2 + cellLayoutHorizonPadding,
                        cellLayoutVerticalPaddingTop + cellHeight * j + iconTopPadding + statusBarHeight + titlePadding + iconSize);
                double iconLuminance = getAvgLuminance(pixels, iconSize, iconTitleSize, width, startPoint);
                // Placing the brighter luminance first keeps the ratio at 1 or more, whichever
                // side is lighter; 1 means equal luminance and 21 is black against white.
                double value = referenceContrast < iconLuminance ? ColorUtils.avgContrast(iconLuminance, referenceContrast)
                        : ColorUtils.avgContrast(referenceContrast, iconLuminance);
                // A ratio under 5.0 counts as too close. Example: a white tag (1.0) and a strip at
                // 0.3 give 1.05 / 0.35 = 3.0, so the cell is added as (column, row).
                if (value < 5.0) {
                    invertedSet.add(new Pair<>(i, j));
                }
            }
        }
        return invertedSet;
    }

    /**
     * Averages relative luminance over a rectangle iconSize / 2 wide and iconTitleSize tall that
     * starts at startPoint, reading pixels as y * width + x. The rectangle must lie inside the
     * bitmap, or the array access throws.
     */
    private static double getAvgLuminance(int[] pixels, int iconSize, int iconTitleSize, int width, Point startPoint) {
        double avgIconLuminance = 0.0d;
        double luminance = 0.0;
        int heightIterator = iconTitleSize + startPoint.y;
        int widthIterator = iconSize / 2 + startPoint.x;
        for (int i = startPoint.y; i < heightIterator; i++) {
            for (int j = startPoint.x; j < widthIterator; j++) {
                int color = pixels[i * width + j];
                int colorRed = Color.red(color);
                int colorGreen = Color.green(color);
                int colorBlue = Color.blue(color);
                luminance = ColorUtils.rgb2Luminance(colorRed, colorGreen, colorBlue);
                avgIconLuminance += luminance;
            }
        }
        // The divisor is the rectangle's area. Example: iconSize 120 and iconTitleSize 40 give 60
        // * 40 = 2400.
        avgIconLuminance /= (float) ((widthIterator - startPoint.x) * (heightIterator - startPoint.y));
        return avgIconLuminance;
    }
}
