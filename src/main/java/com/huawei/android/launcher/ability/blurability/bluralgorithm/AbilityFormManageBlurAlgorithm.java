/*
 * Blurs a bitmap with a fixed-radius stack blur and then darkens it. blurBitmap runs stackBlur on
 * a mutable ARGB_8888 copy, whose horizontal pass stores each channel's blurred value in r, g and
 * b and whose vertical pass packs the result back into pix. getDivResults supplies the table that
 * turns weighted sums into averages, and addBlackBoard draws the result onto a new bitmap under
 * translucent black.
 */
package com.huawei.android.launcher.ability.blurability.bluralgorithm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RgbColorSum;

public class AbilityFormManageBlurAlgorithm implements LauncherBlurAlgorithm {
    private static final String TAG = "AbilityFormManageBlurAlgorithm";

    @Override
    public Bitmap blurBitmap(Bitmap bitmap) {
        // Radius 80 gives a 161-pixel window in each direction and a 1,679,616-entry division
        // table.
        return stackBlur(bitmap, 80);
    }

    // Two-pass stack blur: a horizontal pass into r/g/b, then a vertical pass back into pix.
    private static Bitmap stackBlur(Bitmap sentBitmap, int radius) {
        // The mutable copy leaves sentBitmap untouched and lets setPixels write the result;
        // sentBitmap must not be null, as it is dereferenced here.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int height;
        int width;
        int[] pix;
        int[][] stack;
        int[] vmin;
        int[] a;
        int[] colorStop;
        int yw = 0;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int wh = width * height;
        pix = new int[wh];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];

        stack = new int[div][3];

        int widthMinus1 = width - 1;
        int heightMinus1 = height - 1;
        int yi = 0;
        int max = Math.max(width, height);
        // vmin caches the clamped index of the pixel entering the window, per column or per row,
        // and is sized for the longer side so both passes can share it.
        vmin = new int[max];

        a = getDivResults(div);

        for (int y = 0; y < height; y++) {
            RgbColorSum rgbColorSum = new RgbColorSum();
            RgbColorSum input = new RgbColorSum();
            RgbColorSum output = new RgbColorSum();

            // Primes the window for this row: positions left of the edge clamp to column 0, and
            // output holds a triangular weighted sum with weight radius+1-|i|, so at radius 80 the
            // centre counts 81 times and the ends once; input sums the centre and left half,
            // rgbColorSum the right half.
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + DataProcessUtil.getMinValue(widthMinus1, DataProcessUtil.getMaxValue(i, 0))];
                colorStop = stack[i + radius];
                colorStop[0] = (p & 0xff0000) >> 16;
                colorStop[1] = (p & 0x00ff00) >> 8;
                colorStop[2] = p & 0x0000ff;
                int rbs = radius + 1 - Math.abs(i);
                output.increment(colorStop[0] * rbs, colorStop[1] * rbs, colorStop[2] * rbs);
                if (i > 0) {
                    rgbColorSum.increment(colorStop[0], colorStop[1], colorStop[2]);
                } else {
                    input.increment(colorStop[0], colorStop[1], colorStop[2]);
                }
            }
            int stackpointer = radius;
            for (int x = 0; x < width; x++) {
                // a divides the weighted sum by (radius+1) squared, the total of the triangular
                // weights, giving a 0-255 average.
                r[yi] = a[output.getRedSum()];
                g[yi] = a[output.getGreenSum()];
                b[yi] = a[output.getBlueSum()];
                // Moving one pixel right lowers every left-half weight by one, hence subtracting
                // input; the oldest pixel's slot, pointer minus radius, then leaves input.
                output.decrement(input);
                colorStop = stack[(stackpointer - radius + div) % div];
                input.decrement(colorStop[0], colorStop[1], colorStop[2]);

                // Only the first row fills vmin, because the entering column x+radius+1, clamped
                // to the last column, is the same for every row.
                if (y == 0) {
                    vmin[x] = DataProcessUtil.getMinValue(x + radius + 1, widthMinus1);
                }
                int p = pix[yw + vmin[x]];

                // The freed slot is reused for the entering pixel, which joins the right sum;
                // adding that sum to output raises the right half's weights by one.
                rgbColorSum.increment((colorStop[0] = (p & 0xff0000) >> 16),
                        (colorStop[1] = (p & 0x00ff00) >> 8), (colorStop[2] = p & 0x0000ff));

                output.increment(rgbColorSum);
                stackpointer++;
                stackpointer = stackpointer % div;
                // The new centre pixel moves from the right sum to the left sum, keeping both
                // halves aligned with the advanced pointer.
                colorStop = stack[(stackpointer) % div];
                input.increment(colorStop[0], colorStop[1], colorStop[2]);
                rgbColorSum.decrement(colorStop[0], colorStop[1], colorStop[2]);
                yi++;
            }
            yw += width;
        }

        for (int x = 0; x < width; x++) {
            RgbColorSum rgbColorSum = new RgbColorSum();
            RgbColorSum input = new RgbColorSum();
            RgbColorSum output = new RgbColorSum();

            // yp starts radius rows above the top, and Math.max clamps those rows to row 0; this
            // pass reads the horizontal results, not pix.
            int yp = -radius * width;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                colorStop = stack[i + radius];
                colorStop[0] = r[yi];
                colorStop[1] = g[yi];
                colorStop[2] = b[yi];

                int rbs = radius + 1 - Math.abs(i);
                output.increment(r[yi] * rbs, g[yi] * rbs, b[yi] * rbs);

                if (i > 0) {
                    rgbColorSum.increment(colorStop[0], colorStop[1], colorStop[2]);
                } else {
                    input.increment(colorStop[0], colorStop[1], colorStop[2]);
                }

                // yp stops advancing once i reaches the last row, so in images shorter than the
                // window the bottom row is repeated.
                if (i < heightMinus1) {
                    yp += width;
                }
            }

            int stackpointer = radius;
            yi = x;
            for (int y = 0; y < height; y++) {
                // The original alpha is kept; only the RGB channels take the blurred averages.
                int temp = 0xff000000 & pix[yi];
                pix[yi] = (temp) | (a[output.getRedSum()] << 16) | (a[output
                        .getGreenSum()] << 8) | a[output.getBlueSum()];

                output.decrement(input);

                colorStop = stack[((stackpointer - radius + div) % div)];
                input.decrement(colorStop[0], colorStop[1], colorStop[2]);

                if (x == 0) {
                    // Stored as a row offset already multiplied by width, so p below indexes r, g
                    // and b directly.
                    vmin[y] = DataProcessUtil
                            .getMinValue(y + radius + 1, heightMinus1) * width;
                }

                int p = x + vmin[y];

                rgbColorSum.increment((colorStop[0] = r[p]), (colorStop[1] = g[p]),
                        (colorStop[2] = b[p]));
                output.increment(rgbColorSum);
                stackpointer = (stackpointer + 1) % div;
                colorStop = stack[stackpointer];
                input.increment(colorStop[0], colorStop[1], colorStop[2]);
                rgbColorSum.decrement(colorStop[0], colorStop[1], colorStop[2]);
                yi += width;
            }
        }
        bitmap.setPixels(pix, 0, width, 0, 0, width, height);
        return addBlackBoard(bitmap);
    }

    private static int[] getDivResults(int div) {
        // dv is radius+1 and dv squared is the sum of the triangular weights; at radius 80 that is
        // 6561, so entry i holds i/6561 for sums up to 255*6561.
        int dv = ((div + 1) >> 1);
        int max = dv * dv * 256;
        int[] result = new int[max];
        // With dv*dv zero the table is empty, and the loop would divide by zero.
        if (dv * dv == 0) {
            return result;
        }
        for (int i = 0; i < max; i++) {
            result[i] = i / (dv * dv);
        }
        return result;
    }

    private static Bitmap addBlackBoard(Bitmap bitmap) {
        Canvas resultCanvas = new Canvas();
        Paint resultPaint = new Paint();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap addBitmap = IconBitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .orElse(null);
        // When no bitmap can be created, a blank 1x1 bitmap is returned rather than null, so
        // callers still get a bitmap.
        if (addBitmap == null) {
            Logger.warn(TAG, "addBlackBoard invalid bitmap");
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        resultCanvas.setBitmap(addBitmap);
        // The blurred image is drawn first and the tint after, so the overlay darkens every pixel.
        resultCanvas.drawBitmap(bitmap, 0, 0, resultPaint);
        // a: 66; r:00; g:00; b:00
        resultCanvas.drawColor(0x66000000);
        return addBitmap;
    }
}
