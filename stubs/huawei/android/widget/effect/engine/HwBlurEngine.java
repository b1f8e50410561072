/*
 * Stand-in for Huawei's huawei.android.widget.effect.engine.HwBlurEngine, the vendor's bitmap blur.
 * Blurs on the CPU: the bitmap is shrunk by the sample factor, box-blurred three times (close to a
 * gaussian) with the radius scaled down alike, and stretched back to its size.
 */
package huawei.android.widget.effect.engine;

import android.graphics.Bitmap;

/**
 * Returns null for a missing, recycled or zero-sized bitmap. Otherwise it works on an ARGB_8888
 * copy, and both the factor and the scaled radius are at least 1. For example, radius 10 with
 * factor 4 gives Math.round(2.5f) = 3. Each pass blurs rows into the buffer and then columns back
 * into pixels, using a running window sum. Channel averages are truncated by integer division.
 */
public class HwBlurEngine {
    private static final int PASSES = 3;

    public static Bitmap blur(Bitmap source, int radius, int sampleFactor) {
        if (source == null || source.isRecycled() || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return null;
        }
        int factor = Math.max(1, sampleFactor);
        int width = Math.max(1, source.getWidth() / factor);
        int height = Math.max(1, source.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(source.copy(Bitmap.Config.ARGB_8888, false), width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int scaledRadius = Math.max(1, Math.round((float) radius / factor));
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, scaledRadius, true);
            boxBlur(buffer, pixels, width, height, scaledRadius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * One box blur along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long sumA = 0;
            long sumR = 0;
            long sumG = 0;
            long sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[index(line, clamp(i, length), width, horizontal)];
                sumA += pixel >>> 24;
                sumR += (pixel >> 16) & 0xFF;
                sumG += (pixel >> 8) & 0xFF;
                sumB += pixel & 0xFF;
            }
            for (int pos = 0; pos < length; pos++) {
                out[index(line, pos, width, horizontal)] = (int) ((sumA / window) << 24 | (sumR / window) << 16
                        | (sumG / window) << 8 | (sumB / window));
                int removed = in[index(line, clamp(pos - radius, length), width, horizontal)];
                int added = in[index(line, clamp(pos + radius + 1, length), width, horizontal)];
                sumA += (added >>> 24) - (removed >>> 24);
                sumR += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                sumG += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                sumB += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    private static int clamp(int pos, int length) {
        return Math.max(0, Math.min(length - 1, pos));
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        return horizontal ? line * width + pos : pos * width + line;
    }
}
