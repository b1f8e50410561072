package com.huawei.android.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.huawei.android.content.ContextEx;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.dynamicicon.DynamicIconData;
import com.huawei.android.launcher.utils.ui.DrawableUtil;
import com.huawei.launcher.wallpaper.AnalyseResult;
import com.huawei.launcher.wallpaper.BitmapResolver;

import java.io.File;
import java.util.Locale;

/**
 * HwTheme util type
 *
 */
public class Themes {

    private static final String TAG = "Themes";

    // Framework theme resource used for non-activity contexts
    private static final int THEME_RES_ID = android.R.style.Theme_DeviceDefault_Light;

    // Framework wallpaper drawable resource
    private static final int WALLPAPER_DRAWABLE_RES_ID = 33751083;

    private static final int DEFAULT_WALLPAPER_COLOR = -1;

    private static final int DEFAULT_WALLPAPER_SIZE = 16;

    /**
     * 相对路径定义
     */
    public static final String LAUNCHER_RELATIVE_PATH = File.separator + "com.huawei.android.launcher";

    public static final String SYSTEM_UI_RELATIVE_PATH = File.separator + "com.android.systemui";

    public static final String THEME_FILE_FRAMEWORK = "framework-res-hwext" + File.separator + "theme.xml";

    /**
     * The default icon theme path
     */
    public static final String THEME_ICON_PATH = File.separator + "icons";

    private static final String THEME_PATH = File.separator + "data" + File.separator
        + "themes" + File.separator;

    /**
     * Theme resource file storage location
     */
    private static final String THEME_RESOURCE_PATH = File.separator + "data" + File.separator
        + "skin" + File.separator + "com.huawei.android.launcher";

    /**
     * Get the color defined in the theme file
     *
     * @param context context
     * @param color Color ID
     * @return color information
     */
    public static int getThemeColor(Context context, int color) {
        if (context == null) {
            Logger.err(TAG, "context is null,unable to get the correct color value and return black");
            return Color.BLACK;
        }
        if (context instanceof Activity) {
            return context.getResources().getColor(color, context.getTheme());
        }
        // A non-activity context has no activity theme, so the color is resolved against
        // THEME_RES_ID wrapped around the context.
        return new ContextThemeWrapper(context, THEME_RES_ID).getColor(color);
    }

    /**
     * Modify color scale
     *
     * @param color color
     * @param colorMatrix Matrix
     */
    public static void setColorScaleOnMatrix(int color, ColorMatrix colorMatrix) {
        if (colorMatrix == null) {
            return;
        }
        // Each channel maps 0..255 to 0..1. For example, 0x80FF0000 gives red 1, green 0, blue 0
        // and alpha 128/255 ≈ 0.502.
        float scaleRed = Color.red(color) / 255f;
        float scaleGreen = Color.green(color) / 255f;
        float scaleBlue = Color.blue(color) / 255f;
        float scaleAlpha = Color.alpha(color) / 255f;
        // setScale replaces the whole matrix, so any earlier transform in colorMatrix is lost.
        colorMatrix.setScale(scaleRed, scaleGreen, scaleBlue, scaleAlpha);
    }

    /**
     * Wallpaper pixels detect
     *
     * @param context context
     * @return true if an online background is used, false otherwise
     */
    public static boolean isUseOnlineBackground(Context context) {
        // Any wallpaper drawable that is not 16x16 counts as online. A 16x16 one counts only if
        // some pixel differs from DEFAULT_WALLPAPER_COLOR. A missing or null drawable gives false.
        if (context == null) {
            Logger.warn(TAG, "isUseOnlineBackground context is null");
            return false;
        }
        Drawable drawable = null;
        try {
            drawable = context.getResources()
                .getDrawable(WALLPAPER_DRAWABLE_RES_ID);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "isUseOnlineBackground drawable is not found");
            return false;
        }
        boolean passFlag = true;
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (isDefaultedBackgroundSize(width, height)) {
                passFlag = false;
                // If no pixels come back, the loop never runs and passFlag stays false.
                int[] pixels = GraphicUtil.getDrawablePixels(drawable, width, height);
                for (int pixel : pixels) {
                    if (pixel != DEFAULT_WALLPAPER_COLOR) {//color::rgb(255,255,255)
                        passFlag = true;
                        break;
                    }
                }
            }
        } else {
            passFlag = false;
            Logger.warn(TAG, "isUseOnlineBackground drawable is null");
        }
        return passFlag;
    }

    /**
     * Whether the size matches the default wallpaper size.
     *
     * @param width Picture width
     * @param height Picture height
     * @return true if both width and height equal the default wallpaper size
     */
    private static boolean isDefaultedBackgroundSize(int width, int height) {
        return width == DEFAULT_WALLPAPER_SIZE && height == DEFAULT_WALLPAPER_SIZE;
    }

    /**
     * System theme path
     *
     * @param context context
     * @param path file path
     * @return theme path of the current user joined with the given path
     */
    public static String getDataSkinForLauncher(Context context, String path) {
        // For example, user 0 with path "/icons" gives "/data/themes/0/icons". The path must start
        // with a separator, because nothing follows the user id.
        return THEME_PATH + ContextEx.getUserId(context) + path;
    }

    /**
     * Get the calendar icon color in the current theme
     *
     * @param context context
     * @param drawable background Bitmap
     * @return The shadow font color week font color date font color in the current theme, empty if context is null.
     */
    public static int[] getCalendarIconColors(Context context, Drawable drawable) {
        // Returns {shadow, week, date}, or an empty array for a null context, so callers must
        // check the length before indexing.
        if (context == null) {
            Logger.info(TAG, "getCalendarIconColors context is null");
            return new int[0];
        }
        int shadowColor = context.getResources().getColor(R.color.calendar_dynamic_shadow);
        int colorDate = context.getResources().getColor(R.color.calendar_dynamic_date);
        int colorWeek = context.getResources().getColor(R.color.calendar_dynamic);
        int calendarThemeFailedColor = context.getResources().getColor(R.color.calendar_dynamic_theme_failed);
        // A color equal to calendar_dynamic_theme_failed means the theme did not supply it. The
        // theme colors are used unchanged only when both date and week differ from it.
        boolean isColorExist = colorDate != calendarThemeFailedColor && colorWeek != calendarThemeFailedColor;
        if (isColorExist) {
            Logger.ii(TAG, String.format(
                Locale.ENGLISH,
                "initResource shadowColor = %d ,colorDate = %d ,colorWeek = %d",
                shadowColor,
                colorDate,
                colorWeek));
        } else {
            // The background is analysed only on this path. Date and week are replaced
            // independently, so a valid one is kept, and the shadow color is never replaced.
            boolean isBackgroundLight = judgeBackgroundIsLight(drawable);
            //If the calendar theme font color acquisition fails, the font color is adaptively modified with the background color.
            colorDate = colorDate == calendarThemeFailedColor ?
                getFontColor2Background(context, isBackgroundLight) : colorDate;
            colorWeek = colorWeek == calendarThemeFailedColor ?
                getFontColor2Background(context, isBackgroundLight) : colorWeek;
            // This is only logged; whether the skin directory exists does not change the result.
            boolean isResourceExist = new File(THEME_RESOURCE_PATH).exists();
            Logger.ii(TAG, String.format(
                Locale.ENGLISH,
                "Failed to obtain the theme font color, isResourceExist = %b, background isLight = %b, colorDate = %d, colorWeek = %d",
                isResourceExist,
                isBackgroundLight,
                colorDate,
                colorWeek));
        }
        // The order is shadow, week, date, which differs from the order the variables are read in,
        // and callers index by position.
        return new int[] { shadowColor, colorWeek, colorDate };
    }

    /**
     * A null background, a failed conversion and a failed analysis all default to light.
     */
    private static boolean judgeBackgroundIsLight(Drawable background) {
        if (background == null) {
            Logger.ii(TAG, "judgeBackgroundIsLight background is null, default light");
            return true;
        }
        Bitmap bitmap = GraphicUtil.drawableToBitmap(background);
        if (bitmap == null) {
            Logger.ii(TAG, "judgeBackgroundIsLight bitmap is null, default light");
            return true;
        }

        boolean isBackgroundLight = true;
        AnalyseResult analyseResult = BitmapResolver.analyse(bitmap);
        if (analyseResult != null) {
            // An average contrast below 1.9 counts as light, and exactly 1.9 counts as dark.
            isBackgroundLight = analyseResult.getAvgContrast() < 1.9f;
        } else {
            Logger.ii(TAG, "judgeBackgroundIsLight analyseResult is null, default light");
        }
        return isBackgroundLight;
    }

    private static int getFontColor2Background(Context context, boolean isBackgroundIsLight) {
        // A light background gets the dark font color, and a dark one gets the light color.
        return isBackgroundIsLight ? context.getResources().getColor(R.color.calendar_dynamic_dark)
            : context.getResources().getColor(R.color.calendar_dynamic_light);
    }

    /**
     * Get calendar icon background
     *
     * @param context context
     * @return calendar icon background
     */
    public static Drawable getCalendarBackground(Context context) {
        if (context == null) {
            Logger.info(TAG, "getCalendarBackground context is null");
            return null;
        }

        // The ic_calendar_background resource is preferred and converted into a new optimized
        // BitmapDrawable. Otherwise the calendar_background lookup is returned as is, which may be
        // null.
        Drawable icon = DynamicIconData.getDrawable(context.getResources(),
            "com.android.calendar",
            "ic_calendar_background");
        if (icon != null) {
            Bitmap background =
                DrawableUtil.getOptimizationIcon(IconBitmapUtils.drawableToBitmap(icon), context);
            return new BitmapDrawable(context.getResources(), background);
        }
        return DynamicIconData.getDrawable(context.getResources(),
            "com.android.calendar",
            "calendar_background");
    }
}
