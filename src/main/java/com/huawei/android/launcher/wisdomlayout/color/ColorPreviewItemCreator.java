/*
 * Each overload returns an empty Optional for a null item, otherwise finds a bitmap for it and
 * hands it to withColor. countColors scales the bitmap to a 24x24 sample, skips mostly transparent
 * pixels and sorts the rest into colour bins by hue, saturation and value; withColor keeps the
 * largest bin as the item's colour and its size as the weight. Icons come from the item's bitmap
 * or, failing that, from the package manager via the active application, so a missing package,
 * missing bitmap or missing application gives white with weight 0.
 */
package com.huawei.android.launcher.wisdomlayout.color;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.layout.PreviewItemInfo;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * Makes the preview item of a home-screen item for the colour layout: the item with the colour
 * most of its icon shows, and how many of the sampled pixels show it. Icons give their own
 * bitmap; widgets and service cards the icon of their app; a form stack the colour of its card on
 * top; folders and card combinations, which show many icons, count as white with no weight.
 */
public final class ColorPreviewItemCreator {
    private static final String TAG = "ColorPreviewItemCreator";
    /**
     * 24 x 24 = 576 sampled pixels, so a colour count lies between 0 and 576.
     */
    private static final int SAMPLE_SIZE = 24;
    /**
     * Pixels with alpha below 128, such as the transparent corners around an icon shape, are not
     * counted.
     */
    private static final int MIN_ALPHA = 128;
    /**
     * Thresholds on HSV value and saturation, both in the range 0 to 1.
     */
    private static final float BLACK_MAX_VALUE = 0.2f;
    private static final float GRAY_MAX_SATURATION = 0.15f;
    private static final float WHITE_MIN_VALUE = 0.85f;

    private ColorPreviewItemCreator() {
    }

    public static Optional<PreviewItemInfo<ShortcutInfo>> createColorPreviewItem(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return Optional.empty();
        }
        Bitmap icon = shortcutInfo.getIcon();
        // A shortcut without its own bitmap falls back to the icon of its package.
        if (icon == null) {
            icon = getAppIcon(shortcutInfo.getInfoPackageName());
        }
        return Optional.of(withColor(new PreviewItemInfo<>(shortcutInfo, shortcutInfo.getTitle(), icon), icon));
    }

    public static Optional<PreviewItemInfo<LauncherAppWidgetInfo>> createColorPreviewItem(
            LauncherAppWidgetInfo widgetInfo) {
        // A widget without a provider name has no package to take an icon from.
        if (widgetInfo == null || widgetInfo.providerName == null) {
            return Optional.empty();
        }
        Bitmap icon = getAppIcon(widgetInfo.providerName.getPackageName());
        return Optional.of(withColor(new PreviewItemInfo<>(widgetInfo), icon));
    }

    public static Optional<PreviewItemInfo<LauncherAbilityFormInfo>> createColorPreviewItem(
            LauncherAbilityFormInfo abilityFormInfo) {
        if (abilityFormInfo == null) {
            return Optional.empty();
        }
        Bitmap icon = getAppIcon(abilityFormInfo.getInfoPackageName());
        return Optional.of(withColor(new PreviewItemInfo<>(abilityFormInfo), icon));
    }

    public static Optional<PreviewItemInfo<FormStackInfo>> createColorPreviewItem(FormStackInfo formStackInfo) {
        if (formStackInfo == null) {
            return Optional.empty();
        }
        ItemInfo current = formStackInfo.getCurrentInfo();
        // When the stack has no card on top, the null icon makes it white with weight 0.
        Bitmap icon = current == null ? null : getAppIcon(current.getInfoPackageName());
        return Optional.of(withColor(new PreviewItemInfo<>(formStackInfo), icon));
    }

    public static Optional<PreviewItemInfo<FormCombinationInfo>> createColorPreviewItem(
            FormCombinationInfo formCombinationInfo) {
        if (formCombinationInfo == null) {
            return Optional.empty();
        }
        PreviewItemInfo<FormCombinationInfo> item = new PreviewItemInfo<>(formCombinationInfo);
        // Folders and combinations get a fixed white with weight 0 instead of a sampled colour.
        item.setColorType(ColorType.WHITE).setColorCounts(0);
        return Optional.of(item);
    }

    public static Optional<PreviewItemInfo<FolderInfo>> createColorPreviewItem(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return Optional.empty();
        }
        PreviewItemInfo<FolderInfo> item = new PreviewItemInfo<>(folderInfo, folderInfo.getTitle(), null);
        item.setColorType(ColorType.WHITE).setColorCounts(0);
        return Optional.of(item);
    }

    private static <T extends ItemInfo> PreviewItemInfo<T> withColor(PreviewItemInfo<T> item, Bitmap icon) {
        Map<ColorType, Integer> counts = countColors(icon);
        // No icon, or no opaque pixel, leaves white with count 0; the strict comparison keeps the
        // first bin in ColorType order on a tie.
        ColorType dominant = ColorType.WHITE;
        int dominantCount = 0;
        for (Map.Entry<ColorType, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > dominantCount) {
                dominant = entry.getKey();
                dominantCount = entry.getValue();
            }
        }
        item.setColorType(dominant).setColorCounts(dominantCount);
        return item;
    }

    /**
     * Counts the opaque pixels of each colour in a small copy of the icon.
     */
    private static Map<ColorType, Integer> countColors(Bitmap icon) {
        Map<ColorType, Integer> counts = new EnumMap<>(ColorType.class);
        // An empty map means no colour, for a missing, recycled or zero-sized icon.
        if (icon == null || icon.isRecycled() || icon.getWidth() <= 0 || icon.getHeight() <= 0) {
            return counts;
        }
        // Pixels are read from an ARGB_8888 copy, so the icon's own config does not matter; the
        // filtered scale blends neighbouring pixels into each sample.
        Bitmap sample = Bitmap.createScaledBitmap(icon.copy(Bitmap.Config.ARGB_8888, false),
                SAMPLE_SIZE, SAMPLE_SIZE, true);
        int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
        sample.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        float[] hsv = new float[3];
        for (int pixel : pixels) {
            if (Color.alpha(pixel) < MIN_ALPHA) {
                continue;
            }
            // Hue comes out in degrees from 0 to 360, saturation and value from 0 to 1.
            Color.colorToHSV(pixel, hsv);
            counts.merge(toColorType(hsv), 1, Integer::sum);
        }
        return counts;
    }

    private static ColorType toColorType(float[] hsv) {
        float hue = hsv[0];
        // Darkness is tested first, so a dark red with value 0.1 counts as black; then low
        // saturation splits white from gray by value.
        if (hsv[2] < BLACK_MAX_VALUE) {
            return ColorType.BLACK;
        }
        if (hsv[1] < GRAY_MAX_SATURATION) {
            return hsv[2] > WHITE_MIN_VALUE ? ColorType.WHITE : ColorType.GRAY;
        }
        // Red wraps around 0 degrees, so hue 350 and hue 10 are both red; 30 is orange, 220 blue
        // and 300 falls through to purple.
        if (hue < 15f || hue >= 345f) {
            return ColorType.RED;
        } else if (hue < 45f) {
            return ColorType.ORANGE;
        } else if (hue < 70f) {
            return ColorType.YELLOW;
        } else if (hue < 160f) {
            return ColorType.GREEN;
        } else if (hue < 200f) {
            return ColorType.CYAN;
        } else if (hue < 260f) {
            return ColorType.BLUE;
        }
        return ColorType.PURPLE;
    }

    private static Bitmap getAppIcon(String packageName) {
        Context context = LauncherApplication.getActiveInstance();
        // Without an application context or a package name there is no icon, which counts as no
        // colour.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return IconBitmapUtils.drawableToBitmap(context.getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "no app icon for " + packageName);
            return null;
        }
    }
}
