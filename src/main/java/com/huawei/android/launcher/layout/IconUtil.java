/*
 * Computes the pixel size of launcher icon titles and applies it, with single-line or two-line
 * rules, to icon TextViews. refreshIconTitleSizeSetting builds the size from the stored setting,
 * customization objects, dp or sp conversion and a cap. It writes the result to Settings and to
 * sTextSizeInRawpixel. calculateTextSizeInOtherLang then scales that value to the folder cell
 * width, so it must run after a refresh. unifyTextViewProp reads the size back from Settings and
 * picks line rules by item type and container. It also keeps the last icon size so that a later
 * config can be checked for a size change.
 */
package com.huawei.android.launcher.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewParent;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.HwCustSettings;
import com.huawei.android.launcher.HwCustUtilities;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.shortcuts.DeepShortcutTextView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.cust.HwCustUtils;

import java.util.Locale;

public final class IconUtil {
    /**
     * Last icon size recorded by setLastIconSize. It starts at 0, so isIconSizeChangedAfterConfig
     * reports a change for any nonzero size until a size is recorded.
     */
    private static float mLastIconSize;

    /**
     * -1 means no unscaled size has been logged yet. It is used only to decide when
     * unifyTextViewProp logs.
     */
    private static int sCurrentFontSize = -1;

    /**
     * Pixel title size from the last refresh. It is returned as a fallback when refresh gets null
     * arguments, and it is used for two-line workspace titles.
     */
    private static float sTextSizeInRawpixel;
    /**
     * Folder title size in pixels. It stays 0 until calculateTextSizeInOtherLang completes.
     */
    private static float sTextSizeInOtherLang;
    /**
     * Cached system setting value; an empty string means it has not been read yet.
     */
    private static String sAppNameTwoLine = "";
    private static String sAppNameCalculateTwoLine = "";

    /**
     * Load static config.
     */
    public static void loadStaticConfig() {
        // Seeds the cached size from Settings so the null-argument fallback in
        // refreshIconTitleSizeSetting has a value before any refresh.
        sTextSizeInRawpixel = Settings.getIconTitleSize(false);
    }

    /**
     * Judge whether to enable app icon name double line.
     *
     * @param context the application context
     * @return true if enable
     */
    public static boolean isAppNameTwoLineEnabled(final Context context) {
        if (context == null) {
            Logger.err("IconUtil", "isAppNameTwoLineEnabled, context is null");
            return false;
        }
        // The setting is read once per process. A missing value is stored as "false", so later
        // changes to the system setting are not seen.
        if (TextUtils.isEmpty(sAppNameTwoLine)) {
            sAppNameTwoLine = android.provider.Settings.System.getString(context.getContentResolver(),
                "app_name_two_lines");
            sAppNameTwoLine = TextUtils.isEmpty(sAppNameTwoLine) ? "false" : sAppNameTwoLine;
        }
        // Only the exact string "true" enables the feature; "TRUE" or "1" do not.
        return "true".equals(sAppNameTwoLine);
    }

    /**
     * Judge whether app icon names are shown in two lines in the current orientation.
     *
     * @param context the application context
     * @return true if enable
     */
    public static boolean isAppNameTwoLine(final Context context) {
        if (context == null) {
            Logger.err("IconUtil", "isAppNameTwoLine, context is null");
            return false;
        }
        // Needs the flag plus either portrait or a pad or full display. For example, with the flag
        // set to "true" on a phone in landscape, this returns false.
        return isAppNameTwoLineEnabled(context)
            && (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT || Utilities.isPadOrFullDisplay());
    }

    /**
     * Judge whether the app icon measurement line is 2 lines.
     *
     * @param context the application context
     * @return true if enable
     */
    public static boolean isAppNameCalculateTwoLine(final Context context) {
        if (context == null) {
            Logger.err("IconUtil", "isAppNameTwoLine, context is null");
            return false;
        }
        // A missing setting is not replaced here, so the resolver is queried again on each call
        // until the setting holds a non-empty value.
        if (TextUtils.isEmpty(sAppNameCalculateTwoLine)) {
            sAppNameCalculateTwoLine = android.provider.Settings.System.getString(context.getContentResolver(),
                "app_name_calculate_two_lines");
        }
        // Launcher type 2 turns this off whatever the setting says.
        return "true".equals(sAppNameCalculateTwoLine)
            && Settings.getLauncherType() != 2;
    }

    /**
     * Judge whether the app icon measurement line is 2 lines.
     *
     * @param context the application context
     * @return true if enable
     */
    public static boolean isCalculateTwoLine(final Context context) {
        if (context == null) {
            Logger.err("IconUtil", "isCalculateTwoLine, context is null");
            return false;
        }
        // The resource flag can enable the calculation even when the system setting does not.
        return isAppNameCalculateTwoLine(context) ||
            context.getResources().getBoolean(R.bool.config_calculate_two_line);
    }

    /**
     * Calculate the font height from descent and ascent.
     *
     * @param fontSize text size in pixels
     * @return height.
     */
    public static int getFontHeight(final float fontSize) {
        Paint fontPaint = new Paint();
        fontPaint.setTextSize(fontSize);
        Paint.FontMetrics fm = fontPaint.getFontMetrics();
        // Ascent is negative, so this adds the two extents. For example, ascent -22.3 and descent
        // 5.9 give 28.2, rounded up to 29 so the text is not clipped.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Calculate the font line height from bottom and top.
     *
     * @param fontSize text size in pixels
     * @return height.
     */
    public static int getFontLineHeight(final float fontSize) {
        Paint fontPaint = new Paint();
        fontPaint.setTextSize(fontSize);
        Paint.FontMetrics fm = fontPaint.getFontMetrics();
        // Top and bottom are the font's extreme bounds, so this is at least getFontHeight for the
        // same size.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /**
     * Refresh the icon title size setting.
     *
     * @param context the context
     * @param res Resources
     * @return the icon title size in pixels
     */
    public static float refreshIconTitleSizeSetting(Context context, Resources res) {
        if (context == null || res == null) {
            Logger.warn("IconUtil", "refreshIconTitleSizeSetting. Null param.");
            return sTextSizeInRawpixel;
        }

        // The stored value is in dp or sp units. It is converted to pixels in the else branch
        // below.
        float fontSize = Settings.getCustIconTitleValue();

        // modify font size by HwCust
        HwCustUtilities cust = HwCustManager.getInstance().getHwCustObj(HwCustUtilities.class);
        // The customized size applies only when the two-line calculation is off. A non-positive
        // customized value keeps the stored setting.
        if (cust != null && !isCalculateTwoLine(context)) {
            float custFontSize = cust.getCustTwoLinesFontSize(context);
            fontSize = custFontSize > 0 ? custFontSize : fontSize;
        }

        Logger.ii("IconUtil",
            String.format(Locale.ENGLISH, "updateIconTitleSize fontSize = %f", fontSize));
        int intFontSize = (int) fontSize;
        // The value is truncated first. For example, 0.6 becomes 0 and 31 stays 31, and both fall
        // back to the resource dimension, which is already in pixels. A value of 12.5 becomes 12,
        // passes the check, and the original 12.5 is converted.
        if (intFontSize == 0 || intFontSize >= 30) {
            fontSize = res.getDimensionPixelSize(R.dimen.app_icon_text_size);
            // get customization value
            HwCustSettings custSettings =
                (HwCustSettings) HwCustUtils.createObj(HwCustSettings.class, new Object[]{context});
            if (custSettings != null) {
                // The customization may replace the default dimension only when it reports
                // two-line names.
                if (custSettings.isAppNameTwoLines()) {
                    fontSize = custSettings.getDefaultDimenPixSize(fontSize);
                }
            }
            Logger.ii("IconUtil",
                String.format(Locale.ENGLISH,
                    "updateIconTitleSize app_icon_text_size fontSize = %f", fontSize));
        } else {
            Logger.dbg("IconUtil",
                String.format(Locale.ENGLISH, "updateIconTitleSize before fontSize: %f", fontSize));
            // With two-line display and calculation both on, dp units keep the size independent of
            // the user's font scale. Otherwise sp units let it follow that scale.
            if (isAppNameTwoLine(context) && isCalculateTwoLine(context)) {
                fontSize = LayoutUtil.dpToPx(context, fontSize);
            } else {
                fontSize = LayoutUtil.spToPx(context, fontSize);
            }
            Logger.ii("IconUtil",
                String.format(Locale.ENGLISH, "updateIconTitleSize after fontSize: %f", fontSize));
        }

        // Icon-settings scaling applies to both branches above, before the cap or fixed size
        // below.
        fontSize = IconSettingsHelper.getScaleTextSize(fontSize);

        // Launcher type 5 throws away the computed size. It uses a fixed 19 dp, or 18 dp when
        // two-line names are enabled.
        if (Settings.getLauncherType() == 5) {
            if (!isAppNameTwoLineEnabled(context)) {
                fontSize = 19f;
            } else {
                fontSize = 18f;
            }
            fontSize = LayoutUtil.dpToPx(context, fontSize);
        } else {
            // The cap is 14 dp for dynamic layouts with 4 columns, 12.5 dp for other dynamic
            // layouts, and 18 dp otherwise. For example, a 5-column dynamic layout at density 3
            // caps at 37.5 px, so a computed 42 px becomes 37.5.
            float minIconSize = DynamicLayoutUtil.isDynamicLayoutEnabled() ?
                LauncherLayoutManager.getInstance().getCurrentUsedConfig().getCellNumX() == 4
                    ? 14f : 12.5f : 18f;
            float minSize = LayoutUtil.dpToPx(context, minIconSize);
            fontSize = Math.min(fontSize, minSize);
        }
        // Both forms are stored; the int form truncates, so 37.5 is stored as 37.
        Settings.setFloatIconTitleSize(fontSize);
        Settings.setIconTitleSize((int) fontSize);
        // calculateTextSizeInOtherLang reads this value, so it should be called after this method.
        sTextSizeInRawpixel = fontSize;

        return sTextSizeInRawpixel;
    }

    /**
     * Unify TextView property
     *
     * @param textView will be unified property
     * @param itemType text view type
     * @param container container
     */

    public static void unifyTextViewProp(final TextView textView, int itemType, long container) {
        if (textView == null) {
            return;
        }

        // Deep shortcut text views keep their own text styling.
        if (textView instanceof DeepShortcutTextView) {
            return;
        }

        // Use common TextSize for app Icon
        int fontSize = Settings.getIconTitleSize(true);
        // The size from Settings is applied in raw pixels, so the view does no further density or
        // font scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // Types 0 and 1 use the workspace rule and types 2 and 3 the folder rule; any other type
        // keeps its line settings.
        switch (itemType) {
            case 0:
            case 1:
                // Passing true makes the view single-line here. The customized two-line call below
                // may still change it.
                setBubbleInWorkspace(textView, true);
                break;
            case 2:
            case 3:
                setBubbleInFolder(textView, true);
                break;
            default:
                break;
        }

        // on pad or full display, skip two-line setup unless the flag is enabled
        if (Utilities.isPadOrFullDisplay()
            && !isAppNameTwoLineEnabled(LauncherApplication.getActiveInstance()
            .getApplicationContext())) {
            // On a pad or full display with the flag off, the customized two-line setup is
            // skipped.
            return;
        }

        int fontSizeNoScale = Settings.getIconTitleSize(false);
        // Logs only when the unscaled size differs from the last one logged, so repeated binds at
        // the same size log nothing.
        if (sCurrentFontSize != fontSizeNoScale) {
            Logger.ii("IconUtil", String.format(Locale.ENGLISH,
                "unifyTextViewProp fontSizeNoScale: %d, fontSize: %d",
                fontSizeNoScale, fontSize));
            sCurrentFontSize = fontSizeNoScale;
        }
        // modify text two lines property by HwCust
        HwCustUtilities cust = HwCustManager.getInstance().getHwCustObj(HwCustUtilities.class);
        if (cust != null) {
            // Hotseat icons are left out of the customized two-line setup.
            if (!isDockIcon(textView, itemType, container)) {
                cust.setTextTwoLines(LauncherApplication.getActiveInstance()
                        .getApplicationContext(), textView, fontSizeNoScale, itemType);
            }
        }
    }

    /**
     * unify TextView property
     *
     * @param textView will be unified property
     * @param itemType text view type
     */
    public static void unifyTextViewProp(final TextView textView, int itemType) {
        // A container of 0 makes isDockIcon work out dock membership from the view itself.
        unifyTextViewProp(textView, itemType, 0L);
    }

    /**
     * Unify TextView property if app icon name double line is enabled.
     *
     * @param textView will be unified property
     * @param itemType text view type
     * @param container container
     */
    public static void custUnifyTextViewProp(final TextView textView, int itemType, long container) {
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null) {
            return;
        }
        // With the flag off, the text view is left untouched.
        if (isAppNameTwoLineEnabled(launcherApplication)) {
            IconUtil.unifyTextViewProp(textView, itemType, container);
        }
    }

    /**
     * A nonzero container decides directly. Otherwise a type 0 BubbleTextView uses its ItemInfo
     * container and a type 1 view uses its parent FolderIcon's info. Every other case returns
     * false.
     */
    private static boolean isDockIcon(final TextView view, int itemType, long container) {
        boolean result = false;
        // -101 is the hotseat container
        if (container != 0) {
            return container == -101L;
        }

        if (!(view instanceof BubbleTextView)) {
            return false;
        }

        switch (itemType) {
            case 0:
                ItemInfo info = ((BubbleTextView) view).getInfo();
                if (info == null) {
                    result = false;
                } else {
                    result = info.getContainer() == -101L;
                }
                break;
            case 1:
                ViewParent parent = view.getParent();
                // If the parent is not a FolderIcon, the result stays false.
                if (parent instanceof FolderIcon) {
                    FolderIcon folderIcon = (FolderIcon) parent;
                    if (folderIcon.getInfo() == null) {
                        result = false;
                    } else {
                        result = folderIcon.getInfo().getContainer() == -101L;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    private static void setBubbleInWorkspace(final TextView textView, boolean value) {
        // A Chinese default locale forces a single line even when value is false.
        if (value || isLocalForceSingleLine()) {
            setSingleLine(textView);
        } else {
            int lines = CellNumCalculator
                .getInstance(LauncherApplication.getActiveInstance()).calculateOptimizeTextLines();
            // For two lines the view takes the raw pixel size, at most 2 lines, with the ellipsis
            // at the end.
            if (lines == 1) {
                textView.setSingleLine(true);
            } else {
                textView.setSingleLine(false);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeInRawpixel);
                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));
                textView.setMaxLines(2);
            }
        }
    }

    private static void setBubbleInFolder(final TextView textView, boolean value) {
        if (value || isLocalForceSingleLine()) {
            setSingleLine(textView);
        } else {
            int lines = CellNumCalculator
                .getInstance(LauncherApplication.getActiveInstance()).calculateOptimizeTextLines();
            // Normal landscape also forces a single line, but the folder size and the 2-line limit
            // are still applied.
            if (lines == 1 || LauncherApplication.getActiveInstance().isNormalLand()) {
                textView.setSingleLine(true);
            } else {
                textView.setSingleLine(false);
            }
            // This is 0 unless calculateTextSizeInOtherLang has already run.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeInOtherLang);
            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END_SMALL"));
            textView.setMaxLines(2);
        }
    }

    private static boolean isLocalForceSingleLine() {
        final String zh = "zh";
        // Only the language code is compared, so every Chinese region variant matches.
        return zh.equals(Locale.getDefault().getLanguage());
    }

    private static void setSingleLine(final TextView textView) {
        textView.setSingleLine(true);
    }

    /**
     * Calculate Text Size Other Language
     *
     * @param res Resources
     */
    public static void calculateTextSizeInOtherLang(Resources res) {
        if (res == null) {
            return;
        }
        // The left and right paddings are both taken from the workspace cell width to get the
        // usable text width.
        int fontPaddingX = res.getDimensionPixelSize(R.dimen.app_icon_padding_left);
        int fontPaddingY = res.getDimensionPixelSize(R.dimen.app_icon_padding_right);
        int workspaceCellWidth = res.getDimensionPixelSize(R.dimen.workspace_cell_width);
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        CellNumCalculator calculator;
        // With no active application instance, the calculator is built from the provider's
        // application context.
        if (launcherApplication != null) {
            calculator = CellNumCalculator.getInstance(launcherApplication);
        } else {
            Context providerContext = LauncherProvider.getProviderContext();
            calculator = CellNumCalculator.getInstance(providerContext.getApplicationContext());
        }
        int folderCellWidth = calculator.getFolderCellWidth();
        int widthOfUsableWorkspace = workspaceCellWidth - fontPaddingX - fontPaddingY;
        // On a zero width the method returns early and the previous folder size is kept.
        if (widthOfUsableWorkspace == 0) {
            Logger.err("IconUtil", "calculateTextSizeInOtherLang widthOfUsableWorkspace is 0");
            return;
        }
        // Scales the raw size by the folder-to-workspace width ratio. For example, folder cell
        // 200, raw size 36 and usable width 240 give 200 * 36 / 240 = 30 px.
        sTextSizeInOtherLang =  folderCellWidth * sTextSizeInRawpixel / widthOfUsableWorkspace;
    }

    /**
     * judge IconSize Changed After Config
     *
     * @return true if icon size changed
     */
    public static boolean isIconSizeChangedAfterConfig() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        CellNumCalculator calculator = CellNumCalculator.getInstance(launcher);
        // Float.compare counts any difference at all, however small, as a change.
        return Float.compare(calculator.getIconSize(true), mLastIconSize) != 0;
    }

    /**
     * set last Icon size
     *
     * @param iconSize to set last icon size
     */
    public static void setLastIconSize(float iconSize) {
        // Records the size to compare against on the next isIconSizeChangedAfterConfig call.
        mLastIconSize = iconSize;
    }
}
