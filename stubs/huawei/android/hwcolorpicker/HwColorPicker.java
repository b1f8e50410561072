/*
 * Stand-in for Huawei's huawei.android.hwcolorpicker.HwColorPicker, which picks the main colours
 * of a picture. Computed here from the bitmap: the pixels of a small copy are sorted into dark and
 * light ones by brightness, and each domain colour is the average colour of the most common hue
 * among them (weighted by saturation), or of all of them when they have no hue.
 */
package huawei.android.hwcolorpicker;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.EnumMap;
import java.util.Map;

public class HwColorPicker {
    private static final int SAMPLE_SIZE = 32;
    private static final int HUE_BUCKETS = 12;
    private static final float DARK_MAX_VALUE = 0.5f;

    public static boolean isEnable() {
        return true;
    }

    public static PickedColor processBitmap(Bitmap bitmap) {
        PickedColor picked = new PickedColor();
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return picked;
        }
        Bitmap sample = Bitmap.createScaledBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false),
                SAMPLE_SIZE, SAMPLE_SIZE, true);
        int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
        sample.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        picked.mColors.put(ResultType.DomainDarkC, domainColor(pixels, true));
        picked.mColors.put(ResultType.DomainLight, domainColor(pixels, false));
        return picked;
    }

    private static int domainColor(int[] pixels, boolean isDark) {
        float[] hsv = new float[3];
        float[] weights = new float[HUE_BUCKETS];
        long[][] sums = new long[HUE_BUCKETS][4];
        long[] all = new long[4];
        for (int pixel : pixels) {
            Color.colorToHSV(pixel, hsv);
            if ((hsv[2] < DARK_MAX_VALUE) != isDark) {
                continue;
            }
            add(all, pixel);
            int bucket = Math.min(HUE_BUCKETS - 1, (int) (hsv[0] / (360f / HUE_BUCKETS)));
            weights[bucket] += hsv[1];
            add(sums[bucket], pixel);
        }
        int best = 0;
        for (int i = 1; i < HUE_BUCKETS; i++) {
            if (weights[i] > weights[best]) {
                best = i;
            }
        }
        long[] chosen = weights[best] > 0f ? sums[best] : all;
        if (chosen[3] == 0) {
            return isDark ? Color.BLACK : Color.WHITE;
        }
        return Color.rgb((int) (chosen[0] / chosen[3]), (int) (chosen[1] / chosen[3]), (int) (chosen[2] / chosen[3]));
    }

    private static void add(long[] sum, int pixel) {
        sum[0] += Color.red(pixel);
        sum[1] += Color.green(pixel);
        sum[2] += Color.blue(pixel);
        sum[3]++;
    }

    /**
     * The kinds of colour a picture is read for.
     */
    public enum ResultType {
        DomainDarkC,
        DomainLight
    }

    /**
     * The colours picked from one picture.
     */
    public static class PickedColor {
        private final Map<ResultType, Integer> mColors = new EnumMap<>(ResultType.class);

        public int get(ResultType type) {
            Integer color = mColors.get(type);
            if (color != null) {
                return color;
            }
            return type == ResultType.DomainDarkC ? Color.BLACK : Color.WHITE;
        }
    }
}
