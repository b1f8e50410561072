/*
 * Stand-in for Huawei's image kit blur (com.huawei.iimagekit.blur.BlurAlgorithm), which no registry
 * serves: a two-pass (horizontal, then vertical) box blur of the source written into the target.
 */
package com.huawei.iimagekit.blur;

import android.graphics.Bitmap;

public class BlurAlgorithm {
    /**
     * Blurs src into dst, which has the same size; radius in pixels (0 copies).
     */
    public void blur(Bitmap src, Bitmap dst, int radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        boxBlur(pixels, temp, width, height, radius, 1, width);
        boxBlur(temp, pixels, height, width, radius, width, 1);
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with its neighbours within radius along one axis: count lines of length
     * pixels, step apart along the line and lineStep apart between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                for (int j = from; j <= to; j++) {
                    int c = in[base + j * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
