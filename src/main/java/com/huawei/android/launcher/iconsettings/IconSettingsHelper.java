/*
 * Holds the home screen's icon-zoom state in static fields and turns a zoom progress value into
 * icon scale, label text size, dock height and card scale, with 25 as the unscaled point and
 * formulas spanning 0 to 100. Progress is read from and written to the LAUNCHER_SETTINGS shared
 * preferences. setCurrentProgress raises a reload flag, and checkReload applies it only while the
 * Launcher activity is resumed, as tracked by onActivityResumed and onActivityPaused, and is in
 * its NORMAL state. Two content observers react to elder-care secure settings by changing the
 * progress and calling checkReload. The scale getters pass their input through unchanged when
 * isIgnore is true or IconZoomUtils reports zoom as unsupported.
 */
package com.huawei.android.launcher.iconsettings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.HwCustUtilities;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cardfolder.FolderResCache;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.graphics.ShadowGenerator;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.quickstep.SysUiNavigationMode;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.report.HomeMoreSettingsReporter;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IconSettingsHelper {
    /**
     * Label size multipliers indexed by progress / 25. For example, 0–24 picks 0.85, 25–49 picks
     * 1.0, and 100 picks 1.45.
     */
    private static final float[] TEXT_SIZE_SCALE = new float[]{
            0.85f, 1.0f, 1.15f, 1.3f, 1.45f
    };

    //for 5xN
    private static final float ICON_SCALE_MAX_CELL_X_5 = DynamicLayoutUtil.isDynamicLayoutEnabled() ? 1.05f : 1.13f;

    /**
     * Current zoom progress. It is loaded from preferences at class load and assigned afterwards
     * only by setCurrentProgress.
     */
    private static int sCurProgress;

    /**
     * Set when progress changes or by setIsNeedReload, and cleared once checkReload has reloaded
     * the launcher.
     */
    private static boolean sIsReLoad;

    /**
     * True between onActivityResumed and onActivityPaused for the Launcher activity. checkReload
     * does nothing while it is false.
     */
    private static boolean sIsHomeOnTop;

    // used to indicate to find the current layout is being called
    private static boolean sIsOnPreviewDrawBitmap = false;

    /**
     * Language codes compared with the default locale's language. A match lowers the caps on icon
     * scale and label size.
     */
    private static List<String> sHighTextLanguage;

    static {
        // Runs at class load. If neither context source is available yet, progress falls back to
        // 25 and the stored value is never read.
        Context context = getContext();
        if (context != null) {
            final SharedPreferences preference =
                    context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
            // Default 25;
            sCurProgress = preference.getInt("progress_value", 25);
        } else {
            sCurProgress = 25;
        }

        sHighTextLanguage = new ArrayList<>();
        sHighTextLanguage.add("ar"); // Arabic
        sHighTextLanguage.add("bn"); // Bengali
        sHighTextLanguage.add("bo"); // TIBETAN
        sHighTextLanguage.add("fa"); // Persian
        sHighTextLanguage.add("gu"); // Gujarati
        sHighTextLanguage.add("hi"); // Hindi
        sHighTextLanguage.add("km"); // Khmer
        sHighTextLanguage.add("kn"); // Kannada
        sHighTextLanguage.add("ml"); // Malayalam
        sHighTextLanguage.add("mr"); // Marathi
        sHighTextLanguage.add("my"); // Burmese
        sHighTextLanguage.add("ne"); // Nepali
        sHighTextLanguage.add("pa"); // Punjabi
        sHighTextLanguage.add("si"); // Sinhala
        sHighTextLanguage.add("ta"); // Tamil
        sHighTextLanguage.add("te"); // Telugu
        sHighTextLanguage.add("th"); // Thai
        sHighTextLanguage.add("ur"); // Urdu
        sHighTextLanguage.add("vi"); // Vietnamese
    }

    /**
     * Prefers the provider's context and falls back to the active application instance. Callers
     * return a neutral value when both are null.
     */
    private static Context getContext() {
        Context context = LauncherProvider.getProviderContext();
        if (context != null) {
            return context;
        }
        return LauncherApplication.getActiveInstance();
    }

    /**
     * Icon zoom, 1.core interface
     *
     * @param progress current progress
     * @return current icon size
     */
    public static float getIconSize(int progress) {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(context);
        float standardIconSize = cellNumCalculator.getBasicIconSize();
        int cellNumX = cellNumCalculator.getCellNumX();
        float currentIconSizeScale = getIconSizeScaleByCellNumX(progress, cellNumX);
        // Example: at progress 25 the scale is 1.0, so the basic icon size is returned unchanged.
        return standardIconSize * currentIconSizeScale;
    }

    private static float getIconSizeScaleByCellNumX(int progress, int cellNumX) {
        final float minScale = 0.89f;
        //for 4xN
        final float minScale5x = 0.86f;
        final float maxScale = 1.1f;
        final float maxEnlargeTextSize = ICON_SCALE_MAX_CELL_X_5;

        int middleProgress = 25;

        float currentIconSizeScale = 1.0f;
        if (progress <= 25) {
            //for 4xN
            float currentMinScale = (cellNumX == 4) ? minScale5x : minScale;

            // Linear from the minimum scale at progress 0 to 1.0 at 25. A 4-column grid at
            // progress 0 gives 0.86, and at progress 12 gives 0.86 + 0.14 / 25 * 12 ≈ 0.927.
            currentIconSizeScale = currentMinScale + (1.0f - currentMinScale) / middleProgress * (progress);
        } else {
            //for 4xN
            float currentMaxScale = (cellNumX == 4) ? (isHighTextLanguage() ? 1.06f : maxScale)
                    : (isHighTextLanguage() ? 1.10f : maxEnlargeTextSize);
            // Linear from 1.0 at progress 25 to the cap at 100. For a 4-column grid outside the
            // high-text languages the cap is 1.1, and progress 50 gives 1 + 0.1 / 75 * 25 ≈ 1.033.
            currentIconSizeScale = 1.0f + (currentMaxScale - 1.0f) / (75) * (progress - 25);
        }
        Logger.info("IconSettingsHelper", "icon size scale = " + currentIconSizeScale);
        // Every scale computation also calls FolderUtils.clearEdgeSize, including calls made
        // through getIconSize and getScaleIconSize.
        FolderUtils.clearEdgeSize();
        return currentIconSizeScale;
    }

    /**
     * Icon zoom, 1.core interface
     *
     * @param progress current progress
     * @return current text size
     */
    public static float getTextSize(int progress) {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        // Example: progress 60 gives 60 / 25 = 2 and a scale of 1.15. The modulo wraps progress
        // 125 back to index 0.
        int index = progress / 25 % TEXT_SIZE_SCALE.length;
        float standardFontSize = getStandardFontSize();
        // The wanted size is converted from sp, while the caps below are converted from dp.
        float currentTextSize = LayoutUtil.spToPx(context, standardFontSize * TEXT_SIZE_SCALE[index]);

        float maxTextSize = LayoutUtil.dpToPx(context, standardFontSize * 1.45f);

        // for extra long language
        if (isHighTextLanguage()) {
            // High-text languages lower the cap to 1.15 times the standard size.
            maxTextSize = LayoutUtil.dpToPx(context, standardFontSize * 1.15f);
        }

        // With dynamic layout the cap ignores the language and depends only on the current
        // config's columns: 14 dp for 4 columns and 12.5 dp otherwise.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            int cellNumX = LauncherLayoutManager.getInstance().getCurrentUsedConfig().getCellNumX();
            float maxTextSize5x = LayoutUtil.dpToPx(context, 14f);
            float defaultmaxTextSize4x5y = LayoutUtil.dpToPx(context, 12.5f);
            maxTextSize = (cellNumX == 4) ? maxTextSize5x : defaultmaxTextSize4x5y;
        }

        return Math.min(currentTextSize, maxTextSize);
    }

    /**
     * Icon zoom, 1.core interface
     *
     * @param progress current progress
     * @return if progress changed, true will be returned.
     */
    public static boolean setCurrentProgress(int progress) {
        // An unchanged value returns false early, so no preference write, reload flag or report
        // happens.
        if (sCurProgress == progress) {
            return false;
        }
        Context context = getContext();
        if (context == null) {
            return false;
        }
        sCurProgress = progress;
        final SharedPreferences preference =
                context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preference.edit();
        editor.putInt("progress_value", progress);
        // commit writes synchronously, so the value is stored before the reload flag is raised.
        editor.commit();
        // Only marks the reload. checkReload consumes the flag later and does the relayout.
        sIsReLoad = true;
        HomeMoreSettingsReporter.reportIconZoomChanged(context, progress);
        return true;
    }

    public static void setIsNeedReload(boolean isReLoad) {
        sIsReLoad = isReLoad;
    }

    public static boolean isNeedReload() {
        return sIsReLoad;
    }

    public static int getCurrentProgress() {
        return sCurProgress;
    }

    /**
     * Icon zoom, 1.core interface
     *
     * @param sourceIconSize origin icon size
     * @param cellNumX cell number x axis
     * @return current icon size
     */
    public static float getScaleIconSize(float sourceIconSize, int cellNumX) {
        if (!isIgnore() && IconZoomUtils.isSupportIconZoom()) {
            // Uses the stored progress, not a value from the caller.
            return sourceIconSize * getIconSizeScaleByCellNumX(sCurProgress, cellNumX);
        }
        return sourceIconSize;
    }

    /**
     * Icon zoom, 1.core interface
     *
     * @param sourceTextSize origin text size
     * @return current text size
     */
    public static float getScaleTextSize(float sourceTextSize) {
        if (!isIgnore() && IconZoomUtils.isSupportIconZoom()) {
            // When zoom applies, the caller's size is discarded and the result comes only from the
            // stored progress.
            return getTextSize(sCurProgress);
        }
        return sourceTextSize;
    }

    /**
     * whether need use standard icon size
     *
     * @return True if need ignore, false if need not ignore
     */
    public static boolean isIgnore() {
        // Launcher types 4 and 5 keep standard sizes. Most zoom getters here check this first.
        int launcherType = LauncherApplication.getLauncherPolicy().getLauncherType();
        return launcherType == 4 ||
                launcherType == 5;
    }

    /**
     * Icon zoom, 1.core interface
     * <p>
     * If supports, source capped at 1.0f will be returned (a shrink the cell needs to hold the icon and its
     * label stays), or else, source will be returned.
     *
     * @param source source icon scale
     * @return default icon scale
     */
    public static float getIconScale(float source) {
        // With zoom active, the caller's scale is capped at 1.0. Otherwise it passes through.
        if (!isIgnore() && IconZoomUtils.isSupportIconZoom()) {
            return Math.min(source, 1.0f);
        }
        return source;
    }

    /**
     * Reloads all icons and updates layout, called once the icon size changed.
     */
    public static void checkReload() {
        // Each early return below leaves sIsReLoad set, so the reload is retried on the next
        // onActivityResumed or observer change.
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info("IconSettingsHelper", "launcher is null");
            return;
        }
        if (!sIsHomeOnTop) {
            Logger.info("IconSettingsHelper", "launcher is not on top");
            return;
        }
        if (!launcher.isInState(LauncherState.NORMAL)) {
            Logger.info("IconSettingsHelper", "restartLoadApp is not in NORMAL state!");
            return;
        }
        if (sIsReLoad) {
            // Grid data is refreshed first. Then static sizes and the folder, drawable and shadow
            // caches are reset, and finally configurationChanged is asked to relayout.
            CellNumCalculator.getInstance(launcher).updateData(launcher);
            Utilities.initStatics(launcher);
            FolderIcon.reset(launcher);
            FolderResCache.clearDrawableResCache();
            ShadowGenerator.getInstance().reset(launcher);

            if (Settings.isProductivityDockEnable()) {
                ProductivityDockData.initFoldDockData(launcher, LauncherApplication.getFoldDockAllMaxNum());
            }
            launcher.configurationChanged(launcher.getResources().getConfiguration(), true, "checkReload");
            Logger.info("IconSettingsHelper", "launcher reload");
            sIsReLoad = false;
        }
    }

    /**
     * whether need add a blank span in folder for special
     *
     * @return True if you need to add spanCount, false if you not need
     */
    public static boolean isFolderAddSpanCountNeedMinus() {
        if (isIgnore()) {
            return false;
        }
        Context context = getContext();
        if (context == null) {
            return false;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(context);
        int cellNumX = cellNumCalculator.getCellNumX();
        // True only for a 4-column grid with progress above 80.
        return cellNumX == 4 && sCurProgress > 80;
    }

    /**
     * when activity is resumed
     *
     * @param activity current
     */
    public static void onActivityResumed(Activity activity) {
        // Only Launcher activities toggle the on-top flag. Resuming the launcher is where a
        // pending reload gets applied.
        if (!IconZoomUtils.isSupportIconZoom()) {
            return;
        }
        if (activity instanceof Launcher) {
            sIsHomeOnTop = true;
            checkReload();
        }
    }

    /**
     * when activity is paused
     *
     * @param activity current
     */
    public static void onActivityPaused(Activity activity) {
        if (!IconZoomUtils.isSupportIconZoom()) {
            return;
        }
        if (activity instanceof Launcher) {
            sIsHomeOnTop = false;
        }
    }

    /**
     * Returns the dock height for the current icon zoom.
     *
     * @param heightSourceSize base value to in case when remove wrong.
     * @return real dock height
     */
    public static int getDockHeight(final int heightSourceSize) {
        int heightDockSize;
        // Dynamic layout uses its own dock height, where -1 means none and falls back to the
        // source size. The zoom guards below do not apply on this path.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            int dockHeight = DynamicLayoutUtil.getDynamicLayoutDockHeight();
            heightDockSize = dockHeight != -1 ? dockHeight : heightSourceSize;
        } else {
            if (isIgnore() || !IconZoomUtils.isSupportIconZoom()) {
                return heightSourceSize;
            }
            Context context = getContext();
            if (context == null) {
                return heightSourceSize;
            }
            // no need to update dockHeight
            if (SysUiNavigationMode.getMode(context) == SysUiNavigationMode.Mode.NO_BUTTON) {
                return heightSourceSize;
            }
            final Launcher mCurLauncher = Launcher.getLauncher();
            if (mCurLauncher == null) {
                return heightSourceSize;
            }
            final CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(context);
            // A 6-row grid keeps the source height unless the launcher reports a minimal
            // navigation bar.
            if (!mCurLauncher.getMinNavigationBar() && cellNumCalculator.getCellNumY() == 6) {
                return heightSourceSize;
            }

            // Icon plus label is truncated to int, then the dock's horizontal padding (vertical
            // dock) or vertical padding is added, then the bubble top and bottom padding, and the
            // sum is truncated again. Example: 52.6 + 14.4 gives 67, and padding of 10, 4 and 6
            // yields 87.
            int iconWithText = (int) (getIconSize(sCurProgress) + getTextSize(sCurProgress));
            float dockIconAndTextPadding = Utilities.isVerticalDock(mCurLauncher) ? (int) (
                    iconWithText + cellNumCalculator.getDcokHorizonPadding())
                    : iconWithText + cellNumCalculator.getDockIconVerticalPadding();
            heightDockSize = (int) (dockIconAndTextPadding + cellNumCalculator.getBubblePaddingBottom() +
                    cellNumCalculator.getBubblePaddingTop());
        }
        return heightDockSize;
    }

    /**
     * Returns 0.95 only when zoom is not ignored, progress is above 25, the grid has 5 columns and
     * dynamic layout is off. Every other case returns 1.0.
     */
    public static float getCardCorrectionsScale() {
        if (isIgnore()) {
            return 1.0F;
        }

        if (sCurProgress <= 25) {
            return 1.0F;
        }

        Context context = getContext();
        if (context == null) {
            return 1.0F;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(context);
        int cellNumX = cellNumCalculator.getCellNumX();
        return cellNumX == 5 && !DynamicLayoutUtil.isDynamicLayoutEnabled() ? 0.95f : 1.0f;
    }

    /**
     * set the current process of getting bitmap from draw view
     *
     * @param param state of getting bitmap from draw view
     */
    public static void setIsOnPreviewDrawBitmap(boolean param) {
        // Each change is also written to the collected log.
        LogCollectHelper.getInstance().writeTypeLog(
                "INFO", "IconSettingsHelper",
                String.format(Locale.ENGLISH, "set the state of isOnPreViewDrawMap : %b", param));
        sIsOnPreviewDrawBitmap = param;
    }

    /**
     * get the current state of isOnPreviewDrawBitmap
     *
     * @return state of getting whether is on getting bitmap from draw view
     */
    public static boolean isOnPreviewDrawBitmap() {
        return sIsOnPreviewDrawBitmap;
    }

    private static boolean isHighTextLanguage() {
        // Only the language subtag is compared, so any region of a listed language counts.
        String lang = Locale.getDefault().getLanguage();
        return sHighTextLanguage.contains(lang);
    }

    private static float getStandardFontSize() {
        Context context = getContext();
        if (context == null) {
            return 12.5f;
        }
        // The custom two-line font size replaces the settings value only when the customization
        // object exists, two-line calculation is off and the custom size is positive.
        float standardFontSize = Settings.getCustIconTitleValue();
        HwCustUtilities mHwCust = HwCustManager.getInstance().getHwCustObj(HwCustUtilities.class);
        if (mHwCust != null && !IconUtil.isCalculateTwoLine(context)) {
            float custFontSize = mHwCust.getCustTwoLinesFontSize(context);
            if (custFontSize > 0.0f) {
                standardFontSize = custFontSize;
            }
        }
        return standardFontSize;
    }

    // for icon zoom
    public static class ElderDisplayContentObserver extends ContentObserver {
        public ElderDisplayContentObserver() {
            // onChange callbacks are posted to the main looper's thread.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);

            // Both secure settings default to 0 when absent, which counts as elder care off.
            int elderFontValue = android.provider.Settings.Secure.getInt(
                    LauncherApplication.getActiveInstance().getContentResolver(), "elder_care_font_scale", 0);
            int elderSwitchValue = android.provider.Settings.Secure.getInt(
                    LauncherApplication.getActiveInstance().getContentResolver(), "elder_care_switch", 0);
            boolean isElderCareOn = elderSwitchValue == 1;
            if (!isIgnore() && IconZoomUtils.isSupportIconZoom() && isElderCareOn) {
                Logger.info("IconSettingsHelper", "ElderDisplayContentObserver --> set current progress max");
                // Font scale 0 or 1 maps to progress 50, 2 maps to 75, and any other value maps to
                // 100.
                setCurrentProgress(getProgress(elderFontValue));
                checkReload();
            } else {
                Logger.info("IconSettingsHelper",
                        "ElderDisplayContentObserver return --> isElderCareOn = " + isElderCareOn);
            }
        }
    }

    private static int getProgress(int elderFontValue) {
        switch (elderFontValue) {
            case 0:
            case 1:
                return 50;
            case 2:
                return 75;
            default:
                // Negative values also land here and give 100.
                return 100;
        }
    }

    /**
     * Reacts to changes of the elder-care switch by applying the user progress stored in
     * preferences.
     */
    public static class ElderSwitchContentObserver extends ContentObserver {
        public ElderSwitchContentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            if (isIgnore() || !IconZoomUtils.isSupportIconZoom()) {
                Logger.info("IconSettingsHelper", "ElderSwitchContentObserver --> return");
                return;
            }
            Logger.info("IconSettingsHelper", "ElderSwitchContentObserver");
            final SharedPreferences preference = LauncherApplication.getActiveInstance()
                    .getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preference.edit();
            int statue = android.provider.Settings.Secure.getInt(
                    LauncherApplication.getActiveInstance().getContentResolver(), "elder_care_switch", 0);
            // Read before the write below, so the progress applied at the end is the value saved
            // by an earlier change, or 25 if none was saved.
            int progress = preference.getInt("user_progress_value", 25);

            // SWITCH ON
            if (statue == 1) {
                // When the switch is on, the current progress is stored as the user's value.
                editor.putInt("user_progress_value", sCurProgress);
                editor.commit();
            }

            Logger.info("IconSettingsHelper",
                    "progress = " + progress + ":CurProgress = " + sCurProgress + ":statue = " + statue);
            // setCurrentProgress returns false on an unchanged value. checkReload then acts only
            // if a reload was already pending.
            setCurrentProgress(progress);
            checkReload();
        }
    }
}
