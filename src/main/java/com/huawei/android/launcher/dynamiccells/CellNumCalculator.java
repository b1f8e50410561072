/*
 * Holds the launcher's active grid size and derives from it the sizes and paddings used to lay out
 * workspace, dock, folder and ability-form icon views. updateData is the entry point. It reads
 * default cell counts and folder dimensions from resources, then resolves a LayoutConfig and the
 * chosen column/row pair from the settings layout string. It builds a LauncherLayoutInfo from that
 * config and then computes icon, badge and folder sizes in that order, because each later step
 * reads values the earlier ones set. The results live in one process-wide instance, and most
 * getters read mCurrentLayout or the cached folder fields, so they return meaningful values only
 * after updateData has completed once. Other helpers map cell counts to favorites table names and
 * pick the nearest stored grid for a requested size.
 */
package com.huawei.android.launcher.dynamiccells;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.badge.BadgeRenderer;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.IconLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.calculator.CellLayoutCalculator;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * Provides information about the cell num of the workspace.
 *
 */
public class CellNumCalculator {
    /**
     * Preference keys under which saveWidgetCellDataToSp stores the widget cell width and height
     * in the LAUNCHER_SETTINGS file.
     */
    private static final String WIDGET_CELL_WIDTH = "WIDGET_CELL_WIDTH";

    private static final String WIDGET_CELL_HEIGHT = "WIDGET_CELL_HEIGHT";

    public static final int MIN_CELLX = 3;

    public static final int MIN_CELLY = 3;

    public static final int MAX_CELLX = 7;

    public static final int MAX_CELLY = 7;

    private static volatile CellNumCalculator sInstance;

    private static final String TAG = "CellNumCalculator";

    /**
     * Fallback line spacing multiplier returned by getSpacingMultiplier when the configured
     * resource string cannot be parsed.
     */
    private static final float DEFAULT_SPACING_MULTIPLIER = 1.0f;

    /**
     * Default multipliers applied to the base icon width and height when initFolderSize finds no
     * usable factor resource; the products become the folder cell size in pixels.
     */
    private static final float FOLDER_CELL_WIDTH_FACTOR = 1.56f;

    private static final float FOLDER_CELL_HEIGHT_FACTOR = 1.61f;

    /**
     * Default share of the icon size used as top padding in folder cells, replaced by
     * icon_padding_top_factor when that resource parses.
     */
    private static final float ICON_PADDING_TOP_FACTOR = 0.2f;

    /**
     * Largest system font scale honoured for titles; above it, checkTextViewSize shrinks text so
     * it renders as if the scale were this value.
     */
    private static final float MAX_FONT_SCALE = 1.45f;

    /**
     * Form layout value that isZSmallSizeForm compares with LauncherAbilityFormInfo.getFormLayout
     * to decide on zero padding.
     */
    private static final int ZSMALL_SIZE_ABILITY_FORM = 6;

    // Launcher type of the drawer layout
    private static final int DRAWER_MODE_KEY = 4;

    // Launcher type of the new simple layout
    private static final int NEW_SIMPLE_MODE_KEY = 5;

    /**
     * Multiplier on the unscaled icon size that calculateCellWidth uses as the folder cell basis
     * for the new simple layout with one-line titles.
     */
    private static final float BIG_ICON_SIZE_RATIO = 1.2f;

    /**
     * Icon scale forced in initBubbleData under the same simple-layout condition, overriding the
     * value the bubble calculator produced.
     */
    private static final float BIG_ICON_SCALE = 1.3f;

    /**
     * Extra line spacing in pixels passed to setLineSpacing on every title this class styles; the
     * negative value pulls title lines closer together.
     */
    private static final float DEFAULT_LINE_SPACING = -4.0f;

    /**
     * Multiplier applied to the scaled icon size by getVisibleIconSize.
     */
    private static final float VISIBLE_ICON_SIZE_RATIO = 0.8958333f;

    /**
     * Base name that the table name helpers extend with launcher prefixes and grid dimensions.
     */
    private static final String FAVORITES_TABLE_NAME = "favorites";

    // CellNumCalculator screen constructor, need to pass in the context
    private CellNumCalculator(Context context) {
        // The first context given is kept for the life of the singleton and is used by the
        // resource lookups in later getters.
        this.mContext = context;
        // Runs the full calculation once, so the instance is populated as soon as getInstance
        // returns, unless the context was null.
        updateData(context);
    }

    // Singleton mode
    public static CellNumCalculator getInstance(Context context) {
        // Double-checked locking: the volatile field makes a fully constructed instance visible to
        // other threads, and the second check under LOCK stops two threads from both constructing.
        // Context arguments on later calls are ignored.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new CellNumCalculator(context);
                }

            }
        }
        return sInstance;
    }

    /* define object for synchronized */
    private static final Object LOCK = new Object();

    /**
     * Created in initBubbleData from the scaled icon size and replaced on every updateData.
     */
    private BadgeRenderer mBadgeRenderer;

    /**
     * Raw layout entries from the settings string after trimming, lower-casing and splitting on
     * commas; each entry becomes a favorites table name suffix.
     */
    private String[] mAllLayouts;

    /**
     * Parsed grid options, one row per layout entry, holding the column count at position 0 and
     * the row count at position 1 as strings; null until a layout string has been parsed.
     */
    private String[][] mLayoutCells;

    /**
     * Active column and row counts, written only by changeCells.
     */
    private int mCellNumX;

    private int mCellNumY;

    /**
     * Resource defaults used when no parsed layout options exist or a stored index lies beyond
     * them.
     */
    private int defaultCellNumX;

    private int defaultCellNumY;

    /**
     * Icon size inside folder cells, written by calculateFolderAppHeight and read by the folder
     * padding calculations.
     */
    private float mIconSize;

    /**
     * Copied from the layout's icon info at the end of initBubbleData, after any simple-layout
     * override.
     */
    private float mIconScale = 1;

    /**
     * Computed folder cell size, returned by the folder getters only when the workspace layout is
     * not suitable for folders.
     */
    private int mFolderCellHeight;

    private int mFolderCellWidth;

    /**
     * Folder paddings read from dimension resources in initDeviceOtherSize.
     */
    private int mFolderPaddingLeft;

    private int mFolderPaddingTop;

    private int mFolderPaddingBottom;

    /**
     * Top padding of icons in folder cells, set by calculateFolderSize; it is also the base for
     * the two-line icon-to-title gap.
     */
    private int mIconPaddingTop;

    /**
     * Divisor of mIconPaddingTop that gives the icon-to-title gap for folder apps and two-line
     * titles.
     */
    private static final int FOLDER_APP_ICON_TO_TITLE_FACTOR = 8;

    // Record model values are actual result value
    private LauncherLayoutInfo mCurrentLayout = null;

    // Cache LayoutConfig value instance in memory
    private LayoutConfig mCurrentLayoutConfig = null;

    /**
     * System font scale captured at the end of updateData; the text reset helpers compare it with
     * MAX_FONT_SCALE.
     */
    private float mFontScale = 1.0f;

    private Context mContext;

    /**
     * Convenience overloads; each one forces a fresh configuration read.
     */
    public final void updateData(Context context) {
        updateData(context, true);
    }

    public final void updateData(Context context, DeviceInfo deviceInfo) {
        updateData(context, true, null, deviceInfo);
    }

    public final void updateData(Context context, LauncherLayoutInfo currentLayout) {
        updateData(context, true, currentLayout, null);
    }

    /**
     * update data
     *
     * @param context
     *            context
     * @param forceUpdate
     *            forceUpdate
     */
    public void updateData(Context context, boolean forceUpdate) {
        updateData(context, forceUpdate, null, null);
    }

    /**
     * update data
     *
     * @param context
     *            context
     * @param forceUpdate
     *            forceUpdate
     * @param currentLayout
     *            currentLayout
     * @param deviceInfo
     *            deviceInfo
     */
    public void updateData(Context context, boolean forceUpdate, LauncherLayoutInfo currentLayout,
                           DeviceInfo deviceInfo) {
        // A null context leaves every field as it was, so earlier results stay in use.
        if (context == null) {
            Logger.warn(TAG, "updateData failed with null context");
            return;
        }
        Logger.info(TAG, "updateData");

        // Resource defaults and folder paddings come first because changeCells can fall back to
        // the default counts.
        initDefaultCellNum(context);
        initDeviceOtherSize(context);

        // With a supplied layout, the manager's configuration is refreshed but its result is not
        // stored, so mCurrentLayoutConfig keeps its earlier value. Without one, initLayoutConfig
        // replaces the cached config before the cells are applied to it.
        if (currentLayout != null) {
            this.mCurrentLayout = currentLayout;
            LauncherLayoutManager.getInstance().getCurrentConfig(context, forceUpdate);
            initCellNum();
        } else {
            initLayoutConfig(context, forceUpdate);
        }
        // Both branches end here: the layout model is rebuilt from the cached config and replaces
        // mCurrentLayout, and every later step reads this new model.
        LauncherLayoutManager manager = LauncherLayoutManager.getInstance();
        this.mCurrentLayout = manager.switch2LayoutModel(mCurrentLayoutConfig, context, deviceInfo);

        // Icon size depends on the grid just chosen, so it is initialized with the fresh cell
        // counts before any size is read from it.
        IconLayoutInfo iconInfo = mCurrentLayout.getIcon();
        if (iconInfo != null) {
            iconInfo.initIconSize(this.mCellNumX, this.mCellNumY);
        }

        // The remaining steps run in order: widget cell sizes are persisted, the bubble
        // calculation sets the icon scale, and folder sizing then reads the scaled icon size and
        // the cell counts.
        saveWidgetCellDataToSp(context);
        initBubbleData(context);
        initFolderSize(context);
        // Recorded last so that the text helpers compare against the configuration this update
        // used.
        mFontScale = context.getResources().getConfiguration().fontScale;
    }

    /** The font scale of the last updateData. */
    public float getFontScale() {
        return mFontScale;
    }

    /**
     * Writes the current widget cell width and height as floats. apply updates the in-memory
     * preferences at once and writes to disk asynchronously.
     */
    private void saveWidgetCellDataToSp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(WIDGET_CELL_WIDTH, getWidgetCellWidth());
        editor.putFloat(WIDGET_CELL_HEIGHT, getWidgetCellHeight());
        Logger.info(TAG, String.format(Locale.ENGLISH, "saveWidgetCellDataToSp, width : %f, height : %f",
                getWidgetCellWidth(), getWidgetCellHeight()));
        editor.apply();
    }

    /**
     * Reads the resource grid that changeCells, getCellNumXY and getFavoriteTableName use as a
     * fallback.
     */
    private void initDefaultCellNum(Context context) {
        Resources resources = context.getResources();
        this.defaultCellNumX = resources.getInteger(R.integer.workspace_cell_count_X);
        this.defaultCellNumY = resources.getInteger(R.integer.workspace_cell_count_Y);
    }

    /**
     * Chooses width, height and top padding factors from resource strings by display case, then
     * hands them to calculateFolderSize. Each string is parsed with a fallback, so an unparsable
     * string keeps the default. Two-line titles on a pad or full display use the large-screen
     * strings. Two-line titles in portrait use the portrait width and a height that depends on
     * whether the new simple layout is active. Two-line titles in landscape on other devices keep
     * the defaults. One-line titles pick the full-display or normal strings.
     */
    private void initFolderSize(Context context) {
        Resources resources = context.getResources();
        float cellWidthFactor = FOLDER_CELL_WIDTH_FACTOR;
        float cellHeightFactor = FOLDER_CELL_HEIGHT_FACTOR;
        float iconPaddingTopFactor = ICON_PADDING_TOP_FACTOR;
        try {
            if (IconUtil.isAppNameTwoLineEnabled(context)) {
                if (Utilities.isPadOrFullDisplay()) {
                    cellWidthFactor = DataProcessUtil
                            .string2Float(resources.getString(R.string.two_lines_cell_width_factor_large_screen),
                                    cellWidthFactor);
                    cellHeightFactor = DataProcessUtil
                            .string2Float(resources.getString(R.string.two_lines_cell_height_factor_large_screen),
                                    cellHeightFactor);
                } else if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    cellWidthFactor = DataProcessUtil
                            .string2Float(resources.getString(R.string.two_lines_cell_width_factor), cellWidthFactor);

                    if (Settings.getLauncherType() == NEW_SIMPLE_MODE_KEY) {
                        cellHeightFactor = DataProcessUtil
                                .string2Float(resources.getString(R.string.two_lines_newsimple_cell_height_factor),
                                        cellHeightFactor);
                    } else {
                        cellHeightFactor = DataProcessUtil
                                .string2Float(resources.getString(R.string.two_lines_cell_height_factor),
                                        cellHeightFactor);
                    }
                }
            } else {
                if (FoldDeviceManager.isFullDisplayMode()) {
                    cellWidthFactor = DataProcessUtil
                            .string2Float(resources.getString(R.string.two_lines_cell_width_factor_in_full_display),
                                    cellWidthFactor);
                    cellHeightFactor = DataProcessUtil
                            .string2Float(resources.getString(R.string.two_lines_cell_height_factor_in_full_display),
                                    FOLDER_CELL_HEIGHT_FACTOR);
                } else {
                    cellWidthFactor = DataProcessUtil
                            .string2Float(resources.getString(R.string.cell_width_factor), cellWidthFactor);
                    cellHeightFactor = DataProcessUtil
                            .string2Float(resources.getString(R.string.cell_height_factor), FOLDER_CELL_HEIGHT_FACTOR);
                }
            }
            iconPaddingTopFactor = DataProcessUtil
                    .string2Float(resources.getString(R.string.icon_padding_top_factor), iconPaddingTopFactor);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "initFolderSize -> the given ID does not exist.");
        } catch (Exception e) {
            Logger.warn(TAG, "initFolderSize -> something weird happened.");
        }
        calculateFolderSize(context, cellWidthFactor, cellHeightFactor, iconPaddingTopFactor);
    }

    /**
     * Derives the folder cell width from the chosen width factor and a base icon width, then the
     * icon top padding, then the cell height. The top padding must be set before
     * calculateFolderAppHeight, which reads it through getRealIconPaddingTop and
     * getIconToTitlePadding.
     */
    private void calculateFolderSize(Context context, float cellWidthFactor, float cellHeightFactor,
                                     float iconPaddingTopFactor) {
        boolean isTwoLinePadScreen = IconUtil.isAppNameTwoLineEnabled(context) && Utilities.isPadOrFullDisplay();
        // Scaled icon sizes are used in every case except two-line titles on a pad or full
        // display, where the unscaled size is used.
        boolean isOneLineFull = !isTwoLinePadScreen;
        float cellWidth = calculateCellWidth(isOneLineFull, context);
        // For example, a factor of 1.56 and a base width of 100 pixels give a folder cell width of
        // 156.
        this.mFolderCellWidth = Math.round(cellWidthFactor * cellWidth);
        // With two-line titles on a workspace layout suitable for folders, the workspace bubble
        // padding is reused; otherwise the padding is a share of the icon size, for example 0.2 ×
        // 100 = 20 pixels.
        if (IconUtil.isAppNameTwoLine(context) && mCurrentLayout.getWorkspace().isLayoutSuitableForFolder()) {
            this.mIconPaddingTop = (int) getBubblePaddingTop(mCurrentLayout);
        } else {
            this.mIconPaddingTop = Math.round(iconPaddingTopFactor * getIconSize(isOneLineFull));
        }

        this.mFolderCellHeight = calculateFolderAppHeight(context, isOneLineFull, cellHeightFactor);
    }

    /**
     * Base width for the folder cell, and in the two-line or simple cases also the icon size used
     * in folders. It is 1.2 times the unscaled icon in simple one-line mode, the scaled icon in
     * other one-line cases, and the unscaled icon on two-line pad screens.
     */
    private float calculateCellWidth(boolean isOneLineFull, Context context) {
        float cellWidth = 0f;
        if (isOneLineFull) {
            if (isNeedBiggerSimpleUiIcon(context)) {
                cellWidth = mCurrentLayout.getIcon().getIconSize() * BIG_ICON_SIZE_RATIO;
            } else {
                cellWidth = mCurrentLayout.getIcon().getScaleIconSize();
            }
        } else {
            cellWidth = mCurrentLayout.getIcon().getIconSize();
        }
        return cellWidth;
    }

    private boolean isNeedBiggerSimpleUiIcon(Context context) {
        return Settings.getLauncherType() == NEW_SIMPLE_MODE_KEY
                && !IconUtil.isAppNameTwoLineEnabled(context);
    }

    /**
     * Returns the folder cell height in pixels and records the icon size used inside folders. For
     * one-line titles outside the new simple layout, the height is the factor times the
     * DPI-adapted normal icon size, scaled when isOneLineFull is true. Otherwise the height is the
     * larger of two values: the factor times the base width, or the stacked content of top
     * padding, icon, icon-to-title gap and title lines. In simple mode the folder top and bottom
     * paddings are added to the stacked content.
     */
    private int calculateFolderAppHeight(Context context, boolean isOneLineFull, float cellHeightFactor) {
        if (!IconUtil.isAppNameTwoLineEnabled(context) && Settings.getLauncherType() != NEW_SIMPLE_MODE_KEY) {
            float cellHeight = LayoutUtil.getDpiAdaptedIconSize(
                    LauncherLayoutManager.getInstance().getCurrentUsedConfig().getNormalIconSize(), context);
            if (isOneLineFull) {
                cellHeight *= mCurrentLayout.getIcon().getIconScale();
            }
            setIconSizeInFolder(cellHeight);
            return Math.round(cellHeightFactor * cellHeight);
        }
        int iconPaddingTop = getRealIconPaddingTop();
        float iconToTitlePadding = getIconToTitlePadding();
        float totalIconTextHigh = getTotalIconTextHigh();
        float cellHeight = calculateCellWidth(isOneLineFull, context);
        setIconSizeInFolder(cellHeight);
        // Example: a factor of 1.61 and an icon of 100 give 161. With padding 20, gap 2.5 and two
        // title lines of 30 each, the stack is 182.5, so 183 is returned.
        float folderCellHeight = cellHeightFactor * cellHeight;
        cellHeight = iconPaddingTop + cellHeight + iconToTitlePadding + totalIconTextHigh;
        if (Settings.getLauncherType() == NEW_SIMPLE_MODE_KEY) {
            cellHeight += getFolderPaddingBottom() + getFolderPaddingTop();
        }
        return cellHeight > folderCellHeight ? Math.round(cellHeight) : Math.round(folderCellHeight);
    }

    /**
     * get the current widget cell width(Adapted to the density screen and the size
     * of a custom card)
     *
     * @return WidgetCellWidth
     */
    public float getWidgetCellWidth() {
        return mCurrentLayout.getWorkspace().getWidgetCellWidth();
    }

    /**
     * get the current widget cell height(Adapted to the density screen and the size
     * of a custom card)
     *
     * @return WidgetCellHeight
     */
    public float getWidgetCellHeight() {
        return mCurrentLayout.getWorkspace().getWidgetCellHeight();
    }

    /**
     * Get the screen size.
     *
     * @param context
     *            context
     * @return return the point of screensize
     */
    public static Point getScreenSize(Context context) {
        // Defaults to excluding the top bar and not counting the navigation bar width.
        return getScreenSize(context, false);
    }

    /**
     * Get the screen size.
     *
     * @param context
     *            context,calculate screen size
     * @param includeTopBar
     *            includeTopBar
     * @param calculateNavBarWidth
     *            calculate width of screen with nav bar
     * @return return the point of screensize
     */
    public static Point getScreenSize(Context context, boolean includeTopBar, boolean calculateNavBarWidth) {
        return LayoutUtil.getScreenSize(context, includeTopBar, calculateNavBarWidth);
    }

    /**
     * Get the screen size.
     *
     * @param context
     *            context,calculate screen size
     * @param includeTopBar
     *            includeTopBar,calculate is should include topbar
     * @return return the point of screensize
     */
    public static Point getScreenSize(Context context, boolean includeTopBar) {
        return getScreenSize(context, includeTopBar, false);
    }

    /**
     * getSplitScreenIconSize
     *
     * @param scale
     *            scale
     * @return return splitscreen iconsize
     */
    public float getSplitScreenIconSize(float scale) {
        return mCurrentLayout.getIcon().getIconSize() * scale;
    }

    /**
     * Icon scale of the split-screen app list in landscape: the window's height holds as many rows
     * as the workspace has, an icon takes at most half of a row, and never more than the portrait
     * scale 0.9.
     *
     * @param activity the split-screen activity
     * @return icon scale
     */
    public float doSplitScreenLandIconScale(Activity activity) {
        // Falls back to the portrait scale when no activity, icon size or row count is known.
        // Example: a window 1080 pixels high with 5 rows gives 216 per row; half of that over a
        // 144 pixel icon is 0.75, which is below 0.9 and is returned.
        final float portraitScale = 0.9f;
        float iconSize = mCurrentLayout == null ? 0 : mCurrentLayout.getIcon().getIconSize();
        int rows = getCellNumY();
        if (activity == null || iconSize <= 0 || rows <= 0) {
            return portraitScale;
        }
        float rowHeight = (float) LayoutUtil.getDisplayMetrics(activity).heightPixels / rows;
        return Math.min(portraitScale, rowHeight / 2f / iconSize);
    }

    /**
     * initLayoutConfig by context contextInfo
     *
     * @param context
     *            context
     * @param forceUpdate
     *            forceUpdate
     */
    private void initLayoutConfig(Context context, boolean forceUpdate) {
        // Must run before initCellNum, because changeCells writes the cell counts into this
        // config.
        mCurrentLayoutConfig = LauncherLayoutManager.getInstance().getCurrentConfig(context, forceUpdate);

        /* obtain cellx celly value */
        initCellNum();
    }

    /**
     * init cell num by context contextInfo
     */
    private void initCellNum() {
        Logger.dbg(TAG, "initCellNum");
        // Forces a reparse so that a changed layout string in settings is picked up.
        getCells(true);
    }

    /**
     * With false and options already parsed, nothing changes; with true, the settings string is
     * parsed again and the stored default index is applied.
     */
    public void reassignedCellIfNeeded(boolean reloadCell) {
        Logger.info(TAG, "reassignedCellIfNeeded, shouldReassignedCell:" + reloadCell);
        getCells(reloadCell);
    }

    /**
     * Without a launcher policy, the previous cell counts and config stay as they were. The index
     * comes from settings under a key that the policy supplies, and changeCells reads that row of
     * the freshly parsed options.
     */
    private void getCells(boolean shouldReassignedCell) {
        if (!shouldReassignedCell && mLayoutCells != null) {
            return;
        }
        if (LauncherApplication.getLauncherPolicy() == null) {
            return;
        }
        String desktopLayoutStr = Settings.getDesktopLayoutCells();
        int defaultIndex = Settings
                .getDefaultDesktopLayoutCell(LauncherApplication.getLauncherPolicy().getDefaultDeskTopLayoutIndexKey());
        initDesktopLayoutCellsParams(desktopLayoutStr);
        changeCells(defaultIndex);
    }

    /**
     * parse desktopLayoutStr and get the cellx num, celly num value
     *
     * @param desktopLayoutStr
     *            desktopLayoutStr string
     */
    private void initDesktopLayoutCellsParams(String desktopLayoutStr) {
        // A null result leaves the previously parsed options in place.
        String cellsStr = DataProcessUtil.trimSpace2LowerCase(desktopLayoutStr);
        if (cellsStr == null) {
            return;
        }
        mAllLayouts = cellsStr.split(",");
        // cellOptionsArray turns each entry into a row whose first two items are the column and
        // row strings read by changeCells and getCellNumXY.
        mLayoutCells = LayoutUtil.cellOptionsArray(mAllLayouts);
    }

    /**
     * Get the maximum value of x in the cells
     *
     * @return Max value of x in cells
     */
    private int getMaxCellXFromCells() {
        // Returns the largest column count among the parsed options, skipping null rows or
        // columns, and 0 when none are found. changeCells passes it to the config as the maximum
        // column count.
        int maxCellX = 0;
        for (String[] layoutCell : mLayoutCells) {
            if (layoutCell != null && layoutCell[0] != null) {
                int cellX = DataProcessUtil.string2Int(layoutCell[0]);
                if (cellX > maxCellX) {
                    maxCellX = cellX;
                }
            }
        }
        return maxCellX;
    }

    /**
     * Applies the option at index to both the cached fields and the cached LayoutConfig, so
     * mCurrentLayoutConfig must already be set and index must be a row of the parsed options.
     * Without parsed options, the resource defaults are used and the maximum equals the default
     * column count.
     */
    public void changeCells(int index) {
        int cellX;
        int cellY;
        int maxCellX;
        if (mLayoutCells == null) {
            Logger.err(TAG, " Error when changeCells");
            cellX = defaultCellNumX;
            cellY = defaultCellNumY;
            maxCellX = cellX;
        } else {
            cellX = DataProcessUtil.string2Int(mLayoutCells[index][0]);
            cellY = DataProcessUtil.string2Int(mLayoutCells[index][1]);
            maxCellX = getMaxCellXFromCells();
        }
        mCellNumX = cellX;
        mCellNumY = cellY;

        // The config receives the same counts, so the layout model that updateData builds from it
        // matches the fields.
        mCurrentLayoutConfig.buildCellNum(cellX, cellY);
        mCurrentLayoutConfig.setMaxCellNumX(maxCellX);
    }

    /**
     * Only persists the choice: it stores the index for the given cell string and commits it
     * through Settings. The in-memory cell counts stay unchanged until changeCells or a reparse
     * runs.
     */
    public void changePrefsCells(int index, String cell) {
        Settings.setDefaultDesktopLayoutCell(cell, index);
        LauncherApplication.getActiveInstance().getSettings().commitCellsData(cell);
    }

    /**
     * init folder padding by context contextInfo
     *
     * @param context
     *            context
     */
    private void initDeviceOtherSize(Context context) {
        // Fallback folder paddings returned by the folder padding getters when the workspace
        // layout values do not apply.
        Resources res = context.getResources();
        mFolderPaddingLeft = res.getDimensionPixelSize(R.dimen.folder_celllayout_padding_left);
        mFolderPaddingTop = res.getDimensionPixelSize(R.dimen.folder_celllayout_padding_top);
        mFolderPaddingBottom = res.getDimensionPixelSize(R.dimen.folder_celllayout_padding_top);

        // identify whether navi bar is on right when land
        LauncherApplication.setIsNaviBarOnRightWhenLand(context.getResources()
                .getBoolean(R.bool.navi_bar_on_right_when_land));
    }

    /**
     * Runs the bubble text calculator against the new layout model, which fills in the icon info
     * read below. calculateTwoLine is true unless both two-line title checks hold.
     */
    private void initBubbleData(Context context) {
        BubbleTextLayoutCalculator calculator = new BubbleTextLayoutCalculator(context,
                mCurrentLayout.getWorkspace().getCellHeight(), LauncherLayoutManager.getInstance()
                .getCurrentUsedConfig());
        boolean calculateTwoLine = !IconUtil.isAppNameTwoLine(context) || !IconUtil.isCalculateTwoLine(context);
        calculator.calculateIcon(mCurrentLayout, calculateTwoLine);

        // The simple-layout override comes after the calculator so it is not overwritten, and
        // mIconScale is read afterwards so it includes the override.
        if (isNeedBiggerSimpleUiIcon(context)) {
            mCurrentLayout.getIcon().setIconScale(BIG_ICON_SCALE);
        }
        mIconScale = mCurrentLayout.getIcon().getIconScale();
        Logger.info(TAG, "initBubbleData IconInfo:" + mCurrentLayout.getIcon().toString());

        // Badges are sized from the scaled icon size, so the renderer is rebuilt on each update to
        // match.
        mBadgeRenderer = new BadgeRenderer(context, getIconSize(true));
    }

    /**
     * Title line count as decided by the bubble calculation in initBubbleData.
     */
    public int calculateOptimizeTextLines() {
        return mCurrentLayout.getIcon().getTitleLines();
    }

    /**
     * get workspace\hotseat cell num for the given launcher type
     *
     * @param launcherType
     *            launcherType
     * @return return workspace\hotseat cell num and launch cell num
     */
    public int[] getCellNumXY(int launcherType) {
        // For the active launcher type, the live counts are returned. Other types read their
        // stored layout index under a type-specific key and look it up in the options parsed for
        // the current settings string. A missing option list or an index beyond its end falls back
        // to the resource defaults.
        int[] cells = {mCellNumX, mCellNumY};
        if (launcherType == Settings.getLauncherType()) {
            return cells;
        }
        String defaultKey;
        if (launcherType == DRAWER_MODE_KEY) {
            defaultKey = "DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX";
        } else if (launcherType == NEW_SIMPLE_MODE_KEY) {
            defaultKey = "DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX";
        } else {
            defaultKey = "DEFAULT_DESKTOP_LAYOUT_INDEX";
        }
        int index = Settings.getDefaultDesktopLayoutCell(defaultKey);
        int cellX;
        int cellY;
        if (mLayoutCells != null && index < mLayoutCells.length) {
            cellX = DataProcessUtil.string2Int(mLayoutCells[index][0]);
            cellY = DataProcessUtil.string2Int(mLayoutCells[index][1]);
        } else {
            cellX = defaultCellNumX;
            cellY = defaultCellNumY;
        }
        cells[0] = cellX;
        cells[1] = cellY;
        return cells;
    }

    /**
     * Get the cell horizontal quantity value
     *
     * @return The number of screen cells
     */
    public int getCellNumX() {
        return mCellNumX;
    }

    /**
     * Get get cell vertical quantity
     *
     * @return Get vertical screen cells
     */
    public int getCellNumY() {
        return mCellNumY;
    }

    /**
     * Check whether the cell lies inside the current layout
     *
     * @param cellX
     *            cellX
     * @param cellY
     *            cellY
     * @return boolean
     */
    public boolean isValidateCell(int cellX, int cellY) {
        // Zero-based: with 4 columns, valid x values are 0 to 3.
        return cellX >= 0 && cellX < getCellNumX() && cellY >= 0 && cellY < getCellNumY();
    }

    /**
     * Get the height of the status bar
     *
     * @return The height of Statubar
     */
    public float getStatusBarHeight() {
        return mCurrentLayoutConfig.getSystemViewLayout().getStatusBarHeight();
    }

    /**
     * WorkSpace left and right padding
     *
     * @return WorkSpace left and right padding
     */
    public float getCellLayoutHorizonPadding() {
        return mCurrentLayout.getWorkspace().getHorizonPadding();
    }

    /**
     * docker left and right padding
     *
     * @return docker left and right padding
     */
    public float getDcokHorizonPadding() {
        return mCurrentLayout.getDocker().getHorizonPadding();
    }

    /**
     * getIconPaddingTop
     *
     * @return icon top padding
     */
    public int getIconPaddingTop() {
        return mIconPaddingTop;
    }

    /**
     * getIconScale
     *
     * @return icon scale
     */
    public float getIconScale() {
        return mIconScale;
    }

    /**
     * WorkSpace Cell internal padding The vertical padding above
     *
     * @return The vertical padding above
     */
    public float getCellLayoutVerticalPaddingTop() {
        return mCurrentLayout.getWorkspace().getVPaddingTop();
    }

    /**
     * workspace Padding below the Cell visual domain
     *
     * @return Padding below the Cell visual domain
     */
    public float getCellLayoutVerticalPaddingBottom() {
        return mCurrentLayout.getWorkspace().getVPaddingBottom();
    }

    /**
     * get the current workspace cell width
     *
     * @return CellWidth
     */
    public float getCellWidth() {
        return mCurrentLayout.getWorkspace().getCellWidth();
    }

    /**
     * getCellHeight
     *
     * @return current Cell Height
     */
    public float getCellHeight() {
        return mCurrentLayout.getWorkspace().getCellHeight();
    }

    /**
     * docker cell width
     *
     * @return docker Cell Width
     */
    public float getDockCellWidth() {
        return mCurrentLayout.getDocker().getCellWidth();
    }

    /**
     * getBubbleTextView's paddingTop
     *
     * @return paddingTop
     */
    public float getBubblePaddingTop() {
        return getBubblePaddingTop(mCurrentLayout);
    }

    /**
     * getBubbleTextView's paddingTop
     *
     * @return paddingTop
     */
    public float getBubblePaddingTop(LauncherLayoutInfo layoutInfo) {
        // Top padding is at least the scaled extra mark size, so a mark above the icon fits. With
        // dynamic layout and a non-zero padding, an offset from DynamicLayoutUtil is subtracted.
        // The icon-to-title gap passed to that offset is used only for a 4-column grid and is 0
        // otherwise.
        int safePaddingTop = Math.max((int) layoutInfo.getIcon().getPaddingTop(), getExtraMarkIconSize(layoutInfo));
        int iconToTitlePadding = (int) layoutInfo.getIcon().getIconToTitlePadding();
        if (getCellNumX() != 4) {
            iconToTitlePadding = 0;
        }
        if (DynamicLayoutUtil.isDynamicLayoutEnabled() && safePaddingTop != 0) {
            return safePaddingTop - DynamicLayoutUtil
                    .calPaddingTopOffset((int) layoutInfo.getIcon().getIconSize(), layoutInfo, safePaddingTop, iconToTitlePadding);
        }

        return safePaddingTop;
    }

    /**
     * getBubbleTextView's pageHorizontalPadding
     *
     * @return pageHorizontalPadding
     */
    public float getBubbleHorizontalPadding() {
        return getBubbleHorizontalPadding(mCurrentLayout);
    }

    /**
     * getBubbleTextView's pageHorizontalPadding
     *
     * @return pageHorizontalPadding
     */
    private float getBubbleHorizontalPadding(LauncherLayoutInfo layoutInfo) {
        return layoutInfo.getIcon().getHorizontalPadding();
    }

    /**
     * getBubbleTextView's pageHorizontalPadding in folder
     *
     * @return pageHorizontalPadding
     */
    public float getBubbleHorizontalPaddingInFolder() {
        // Centres the folder icon in its cell; for example, a 156 pixel cell and a 100 pixel icon
        // leave 28 on each side. It depends on mIconSize, so it is meaningful only after
        // calculateFolderAppHeight has run.
        return (getFolderCellWidth() - getIconSizeInFolder()) / 2;
    }

    /**
     * getBubbleTextView's paddingTop setBubbleTextViewSize
     *
     * @param tv
     *            tv
     */
    @SuppressLint("AvoidMax/Min")
    public void setBubbleTextSize(TextView tv) {
        setBubbleTextSize(tv, mCurrentLayout);
    }

    /**
     * getBubbleTextView's paddingTop setBubbleTextViewSize
     *
     * @param tv
     *            tv
     */
    public void setBubbleTextSize(TextView tv, LauncherLayoutInfo layoutInfo) {
        // Padding comes from the given layout, but the icon-to-title gap always comes from the
        // current layout. Bottom padding is 0.
        if (tv == null) {
            return;
        }
        int paddingHorizontal = (int) getBubbleHorizontalPadding(layoutInfo);
        int paddingTop = (int) getBubblePaddingTop(layoutInfo);
        tv.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
        tv.setCompoundDrawablePadding((int) mCurrentLayout.getIcon().getIconToTitlePadding());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getIconTitleSize(true));
        tv.setLineSpacing(DEFAULT_LINE_SPACING, getSpacingMultiplier(tv.getContext()));
    }

    /**
     * set docker dockerIconview's TextSize setDockBubbleTextViewSize
     *
     * @param dockerIconview
     *            dockerIconview
     */
    public void setDockBubbleTextSize(View dockerIconview) {
        setDockBubbleTextSize(dockerIconview, mCurrentLayout);
    }

    /**
     * set docker dockerIconview's TextSize setDockBubbleTextViewSize
     *
     * @param dockerIconview
     *            dockerIconview
     */
    public void setDockBubbleTextSize(View dockerIconview, LauncherLayoutInfo layoutInfo) {
        if (dockerIconview == null) {
            return;
        }
        // The padding starts as the larger of the computed dock padding and the extra mark size. A
        // two-panel fold then replaces it with a dimension, and dynamic layout replaces it last,
        // so dynamic layout wins when both apply.
        int safeVerticalPadding = DataProcessUtil.getMaxValue(getDockIconVerticalPadding(layoutInfo), getExtraMarkIconSize(layoutInfo));
        int paddingHorizontal = (int) getBubbleHorizontalPadding(layoutInfo);
        int paddingBottom = 0;
        if (FoldDeviceManager.isTwoPanels()) {
            safeVerticalPadding = LauncherApplication
                    .getActiveInstance().getResources().getDimensionPixelSize(R.dimen.fold_two_panels_docker_verPadding);
        }
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            safeVerticalPadding = DynamicLayoutUtil.getDockIconTopPadding(dockerIconview.getContext());
        }
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(
                    TAG, String.format(Locale.ENGLISH, "verticalPadding. :%d ", safeVerticalPadding));
        }
        dockerIconview.setPadding(paddingHorizontal, safeVerticalPadding, paddingHorizontal, paddingBottom);

        setIconViewTextSize(dockerIconview);
    }

    /**
     * Only BubbleTextView or FolderIcon titles are resized; any other view is left as it is.
     */
    private void setIconViewTextSize(View dockerIconview) {
        TextView titleView = null;
        if (dockerIconview instanceof BubbleTextView) {
            titleView = (BubbleTextView) dockerIconview;
        } else if (dockerIconview instanceof FolderIcon) {
            titleView = ((FolderIcon) dockerIconview).mFolderName;
        } else {
            return;
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getIconTitleSize(true));
    }

    /***
     * Docker vertical interval between icon and four sides (line feed)
     */
    @SuppressLint("AvoidMax/Min")
    public int getDockIconVerticalPadding() {
        return getDockIconVerticalPadding(mCurrentLayout);
    }

    /***
     * Docker vertical interval between icon and four sides (line feed)
     */
    private int getDockIconVerticalPadding(LauncherLayoutInfo layoutInfo) {
        // Picks the dock padding by priority: dynamic layout, then the two-panel fold property,
        // then either a fixed productivity-dock dimension or a centred value. In landscape the
        // icon's real height is centred in the dock cell. In portrait it is centred in the hotseat
        // height and the mark size is added, for example (200 − 140) / 2 + 10 = 40. Only the last
        // case is passed through checkVerticalPadding.
        Resources resources = LauncherApplication.getActiveInstance().getResources();
        int verticalPadding;
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            verticalPadding = DynamicLayoutUtil.getDockIconTopPadding(LauncherApplication.getActiveInstance());
        } else if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            verticalPadding = resources.getDimensionPixelSize(R.dimen.fold_two_panels_docker_verPadding);
        } else {
            verticalPadding = (int) (Settings.isProductivityDockEnable()
                    ? resources.getDimensionPixelSize(R.dimen.docker_cell_vertical_padding)
                    : (layoutInfo.getConfig().isLand()
                            ? (layoutInfo.getDocker().getCellHeight() - layoutInfo.getIcon().getRealHeight()) / 2f
                            : (layoutInfo.getDocker().getHotseatHeight() - layoutInfo.getIcon().getRealHeight()) / 2f
                                    + layoutInfo.getIcon().getExtraMarkIconSize()));
            verticalPadding = checkVerticalPadding(verticalPadding, getExtraMarkIconSize(layoutInfo));
        }
        return verticalPadding;
    }

    /**
     * Keeps the larger of the padding and the mark size only if the icon plus that padding stays
     * below the dock height minus its top padding; otherwise the smaller one is used. Example:
     * icon 100, padding 20 and mark 12 with a usable height of 130 give 20, but with 115 they give
     * 12.
     */
    private int checkVerticalPadding(int verticalPadding, int markIconSize) {
        float iconSize = getIconSize(true);
        Resources resources = LauncherApplication.getActiveInstance().getResources();
        float dpi = MoreDpiAdapter.getInstance().getSrctoRealDpiScale();
        int dockHeight = DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance())
                .getDockCellHeight(dpi, true)
                - resources.getDimensionPixelSize(R.dimen.button_bar_height_top_padding);
        int safeVerticalPadding = DataProcessUtil.getMaxValue(verticalPadding, markIconSize);
        int unsafeVerticalPadding = DataProcessUtil.getMinValue(verticalPadding, markIconSize);
        if (Float.compare(iconSize + safeVerticalPadding, dockHeight) < 0) {
            return safeVerticalPadding;
        } else {
            return unsafeVerticalPadding;
        }
    }

    /**
     * A null layout falls back to the current layout.
     */
    public int getDockIconBottomOffset(LauncherLayoutInfo layoutInfo) {
        if (layoutInfo == null) {
            return CellLayoutCalculator.calcWorkspaceBottomOffset(mCurrentLayout);
        }
        return CellLayoutCalculator.calcWorkspaceBottomOffset(layoutInfo);
    }

    /**
     * Add, delete, move a folder within the folder application ICON text View
     * position. Determine the parameter initTextView
     *
     * @param iconTextView
     *            Folder within the application textview object
     */
    public void setFolderAppIconSize(BubbleTextView iconTextView) {
        if (iconTextView == null) {
            return;
        }
        // Top padding is at least the scaled mark size. On a pad it is replaced by
        // getRealIconPaddingTop, which is the larger of the folder icon padding and the mark size.
        int paddingHorizontal = (int) getBubbleHorizontalPadding();
        int paddingTop = Math.max((int) getBubblePaddingTop(mCurrentLayout), getExtraMarkIconSize(mCurrentLayout));
        if (Utilities.isPad()) {
            paddingTop = getRealIconPaddingTop();
        }
        iconTextView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
        // Integer division: a top padding of 20 gives a 2 pixel gap.
        iconTextView.setCompoundDrawablePadding(mIconPaddingTop / FOLDER_APP_ICON_TO_TITLE_FACTOR);
        iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getIconTitleSize(true));
        iconTextView.setLineSpacing(DEFAULT_LINE_SPACING, getSpacingMultiplier(iconTextView.getContext()));
    }

    /**
     * Add, delete, move a folder within the folder application ICON text View
     * position. Determine the parameter initTextView
     *
     * @param folderIcon
     *            folderIcon
     */
    @SuppressLint("AvoidMax/Min")
    public void setFolderIconSize(FolderIcon folderIcon) {
        if (folderIcon == null) {
            return;
        }
        // Card folders get the rounded hyaline size added to the top padding here, and to the
        // title margin in setFolderTextMargin.
        int paddingHorizontal = (int) getBubbleHorizontalPadding();
        int paddingTop = (int) getBubblePaddingTop();
        folderIcon.setPadding(paddingHorizontal, folderIcon instanceof CardFolder
                ? paddingTop + getFixedIconHyalineSize() : paddingTop, paddingHorizontal, 0);
        setFolderTextMargin(folderIcon);
        TextView folderTitle = (BubbleTextView) folderIcon.findViewById(R.id.folder_icon_name);
        folderTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getIconTitleSize(true));
        folderTitle.setLineSpacing(DEFAULT_LINE_SPACING, getSpacingMultiplier(folderTitle.getContext()));
    }

    /**
     * Folder Set the layout parameters for the textview
     *
     * @param iconView
     *            iconView
     */
    public void setFolderTextMargin(FolderIcon iconView) {
        if (iconView == null) {
            return;
        }
        View folderTitle = (BubbleTextView) iconView.findViewById(R.id.folder_icon_name);
        if (folderTitle == null) {
            return;
        }
        // Only margin-capable layout params are changed; views with other params keep their
        // margins.
        ViewGroup.LayoutParams params = folderTitle.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
            layoutParams.topMargin = (int) mCurrentLayout.getIcon().getIconToTitlePadding();
            if (iconView instanceof CardFolder) {
                layoutParams.topMargin += getFixedIconHyalineSize();
            }
            folderTitle.setLayoutParams(layoutParams);
        }
    }

    /**
     * set AbilityFormHostViewSize
     *
     * @param abilityFormHostView
     *            abilityFormHostView
     */
    public void setAbilityFormHostViewSize(IAbilityFormContainer abilityFormHostView) {
        if (abilityFormHostView == null) {
            return;
        }
        // The z-small form layout gets no padding and no hyaline offset on the title margin. Other
        // forms get the bubble padding plus the hyaline size on top and on the title margin.
        // Padding is applied even when the form has no title view.
        BubbleTextView titleView = abilityFormHostView.getTitleView();
        int paddingHorizontal = (int) getBubbleHorizontalPadding();
        int paddingTop = (int) getBubblePaddingTop();
        boolean isZSmallSize = isZSmallSizeForm(abilityFormHostView);
        if (isZSmallSize) {
            abilityFormHostView.setPadding(0, 0, 0, 0);
        } else {
            abilityFormHostView.setPadding(paddingHorizontal, paddingTop + getFixedIconHyalineSize(),
                    paddingHorizontal, 0);
        }
        if (titleView == null) {
            return;
        }
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
            layoutParams.topMargin = (int) mCurrentLayout.getIcon().getIconToTitlePadding();
            if (!isZSmallSize) {
                layoutParams.topMargin += getFixedIconHyalineSize();
            }
            titleView.setLayoutParams(layoutParams);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getIconTitleSize(true));
        titleView.setLineSpacing(DEFAULT_LINE_SPACING, getSpacingMultiplier(titleView.getContext()));
    }

    // Obtain corresponding table names based template designs
    public String getFavoriteTableName() {
        // Table name for the active grid, built by LayoutUtil from the current counts.
        return LayoutUtil.toFavouriteTableName(FAVORITES_TABLE_NAME, getCellNumX(), getCellNumY());
    }

    // Obtain corresponding table names based template designs
    public String getFavoriteTableName(int launcherType) {
        // Builds the table name for another launcher type from its stored layout index, with the
        // same fallback as getCellNumXY. Example: the drawer type with a stored 5 × 6 option gives
        // drawer_favorites5x6, and the default type gives favorites5x6.
        String defaultKey;
        String launcherName;
        if (launcherType == DRAWER_MODE_KEY) {
            launcherName = "drawer_";
            defaultKey = "DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX";
        } else if (launcherType == NEW_SIMPLE_MODE_KEY) {
            launcherName = "simple_";
            defaultKey = "DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX";
        } else {
            launcherName = "";
            defaultKey = "DEFAULT_DESKTOP_LAYOUT_INDEX";
        }

        int index = Settings.getDefaultDesktopLayoutCell(defaultKey);
        int cellX;
        int cellY;
        if (mLayoutCells != null && index < mLayoutCells.length) {
            cellX = DataProcessUtil.string2Int(mLayoutCells[index][0]);
            cellY = DataProcessUtil.string2Int(mLayoutCells[index][1]);
        } else {
            cellX = defaultCellNumX;
            cellY = defaultCellNumY;
        }
        String newName = launcherName + FAVORITES_TABLE_NAME + cellX + "x" + cellY;
        Logger.ii(TAG, "getFavoriteTableName newName= " + newName + "    launcherType:" + launcherType);
        return newName;
    }

    public float getDockCellHeight() {
        return mCurrentLayout.getDocker().getCellHeight();
    }

    public int getFolderWorkspaceToIconPaddingHorizontal() {
        // Pads use their own dimension; both are read through the context kept from construction.
        return Utilities.isPad()
                ? mContext.getResources().getDimensionPixelOffset(R.dimen.folder_workspace_padding_icon_horizontal_pad)
                : mContext.getResources().getDimensionPixelOffset(R.dimen.folder_workspace_padding_icon_horizontal);

    }

    public int getFolderWorkspaceToIconPaddingVertical() {
        return mContext.getResources().getDimensionPixelOffset(R.dimen.folder_workspace_padding_icon_vertical);
    }

    public float getWorkSpaceTopPadding() {
        // The workspace and dock getters return 0 when the layout model has no workspace or dock
        // info.
        if (mCurrentLayout.getWorkspace() == null) {
            return 0;
        }
        return mCurrentLayout.getWorkspace().getVPaddingTop();
    }

    public float getWorkSpaceHorizonPadding() {
        if (mCurrentLayout.getWorkspace() == null) {
            return 0;
        }
        return mCurrentLayout.getWorkspace().getHorizonPadding();
    }

    public int getWorkSpaceCellNumX() {
        if (mCurrentLayout.getWorkspace() == null) {
            return 0;
        }
        return mCurrentLayout.getWorkspace().getCellNumX();
    }

    public int getDockCellNumX() {
        if (mCurrentLayout.getDocker() == null) {
            return 0;
        }
        return mCurrentLayout.getDocker().getCellNumX();
    }

    /***
     * In landscape, the screen width without the hotseat and the navigation bar;
     * otherwise the screen width.
     */
    public float getLayoutWidthSepcSize() {
        // Example: a screen width of 2400, a hotseat height of 200 and a navigation bar of 100
        // give 2100 in landscape.
        float naviWidth = BaseActivity.getNavigationBarSize();
        if (isLand()) {
            return mCurrentLayoutConfig.getDisplayInfo().getScreenWidth()
                    - mCurrentLayout.getDocker().getHotseatHeight() - naviWidth;
        } else {
            return mCurrentLayoutConfig.getDisplayInfo().getScreenWidth();
        }
    }

    /**
     * getExtraMarkIconSize
     *
     * @return the iconinfo extramarkiconsize
     */
    private int getExtraMarkIconSize() {
        return getExtraMarkIconSize(mCurrentLayout);
    }

    /**
     * getExtraMarkIconSize
     *
     * @return the iconinfo extramarkiconsize
     */
    private int getExtraMarkIconSize(LauncherLayoutInfo layoutInfo) {
        // The mark size grows with the icon scale and is rounded; for example, 12 × 1.3 = 15.6
        // gives 16.
        return Math.round(layoutInfo.getIcon().getExtraMarkIconSize() * layoutInfo.getIcon().getIconScale());
    }

    /**
     * Obtain all possible layout Table names involved
     */
    public String[] getAllFavoriteTableNames() {
        // Makes one name per raw layout entry, in settings-string order, by appending each entry
        // to favorites. A layout string must have been parsed first.
        int layoutCount = mAllLayouts.length;
        String[] favoriteTableArrays = new String[layoutCount];
        for (int i = 0; i < layoutCount; i++) {
            favoriteTableArrays[i] = FAVORITES_TABLE_NAME + mAllLayouts[i];
        }

        return favoriteTableArrays;
    }

    /** get is or not land */
    public boolean isLand() {
        // Orientation comes from the cached config rather than the current resources.
        return mCurrentLayoutConfig.isLand();
    }

    /**
     * get icons size int android display
     *
     * @param isOneLineFull
     *            isOneLineFull
     * @return getIconSize
     */
    public float getIconSize(boolean isOneLineFull) {
        // True gives the scaled icon size, false the unscaled one.
        if (isOneLineFull) {
            return mCurrentLayout.getIcon().getScaleIconSize();
        } else {
            return mCurrentLayout.getIcon().getIconSize();
        }
    }

    /**
     * get BasicIconSize int android display
     *
     * @return BasicIconSize
     */
    public float getBasicIconSize() {
        return mCurrentLayout.getIcon().getBasicIconSize();
    }

    /**
     * get VisibleIconSize int android display
     *
     * @return VisibleIconSize
     */
    public float getVisibleIconSize() {
        // Derived from the scaled size, not the unscaled one.
        return mCurrentLayout.getIcon().getScaleIconSize() * VISIBLE_ICON_SIZE_RATIO;
    }

    /**
     * get folder cell width
     *
     * @return mFolderCellWidth
     */
    public int getFolderCellWidth() {
        // A folder-suitable workspace reuses the workspace cell sizes, truncated to int; otherwise
        // the sizes from calculateFolderSize are used.
        return mCurrentLayout.getWorkspace().isLayoutSuitableForFolder() ? (int) mCurrentLayout.getWorkspace().getCellWidth()
                : mFolderCellWidth;
    }

    /**
     * get folder cell height
     *
     * @return mFolderCellHeight
     */
    public int getFolderCellHeight() {
        return mCurrentLayout.getWorkspace().isLayoutSuitableForFolder() ? (int) mCurrentLayout.getWorkspace().getCellHeight()
                : mFolderCellHeight;
    }

    /**
     * Obtain the distance between the title icon and the above
     */
    public int getFolderCellViewPaddingTop() {
        // getRealIconPaddingTop computes the same maximum, so the result is 0 unless
        // IconSettingsHelper.isIgnore returns true, in which case the full maximum is returned.
        int iconPaddingTop = Math.max(mIconPaddingTop, getExtraMarkIconSize());
        if (!IconSettingsHelper.isIgnore()) {
            iconPaddingTop -= getRealIconPaddingTop();
        }
        return iconPaddingTop;
    }

    /**
     * get folder left &right padding
     *
     * @return mFolderPaddingLeft
     */
    public int getFolderHorizonPadding() {
        // Returns the larger of two candidates. The first is the workspace padding minus the
        // screen padding when the layout suits folders, or the resource padding otherwise. The
        // second is the dimension-based icon offset minus the workspace padding and the centring
        // gap from getBubbleHorizontalPaddingInFolder.
        return Math.max(mCurrentLayout.getWorkspace().isLayoutSuitableForFolder()
                ? ((int) mCurrentLayout.getWorkspace().getHorizonPadding() - mCurrentLayout.getConfig()
                .getScreenHorizonPadding()) : mFolderPaddingLeft, getFolderWorkspaceToIconPaddingHorizontal()
                - (int) mCurrentLayout.getWorkspace().getHorizonPadding() - (int) getBubbleHorizontalPaddingInFolder());
    }

    /**
     * get folder top padding
     *
     * @return mFolderPaddingTop
     */
    public int getFolderPaddingTop() {
        // Workspace paddings apply only when the layout suits folders and dynamic layout is off;
        // otherwise the resource paddings are returned.
        if (mCurrentLayout.getWorkspace().isLayoutSuitableForFolder() && !RoPropConstant.USE_DYNAMIC_LAYOUT) {
            return (int) mCurrentLayout.getWorkspace().getVPaddingTop();
        } else {
            return mFolderPaddingTop;
        }
    }

    /**
     * get folder bottom padding
     *
     * @return mFolderPaddingBottom
     */
    public int getFolderPaddingBottom() {
        if (mCurrentLayout.getWorkspace().isLayoutSuitableForFolder() && !RoPropConstant.USE_DYNAMIC_LAYOUT) {
            return (int) mCurrentLayout.getWorkspace().getVPaddingBottom();
        } else {
            return mFolderPaddingBottom;
        }
    }

    /***
     * Get the bottom padding value (all parameters are shortcuts pixel)
     *
     */
    public int getBubblePaddingBottom() {
        // Space left below the title in a folder cell, clamped to 0. Example: 161 − 20 − 100 − 2.5
        // − 30 = 8.5, which is truncated to 8.
        float paddingTop = getFolderCellHeight() - getRealIconPaddingTop() - getIconSizeInFolder()
                - getIconToTitlePadding() - getTotalIconTextHigh();
        int bottomPadding = (int) paddingTop;
        return bottomPadding < 0 ? 0 : bottomPadding;
    }

    /**
     * Obtain the spacing between an icon and a title
     */
    public float getIconToTitlePadding() {
        // With two-line titles, the gap is derived from the folder top padding, for example 20 / 8
        // = 2.5; otherwise the layout's own gap is used.
        if (IconUtil.isAppNameTwoLineEnabled(mContext)) {
            return mIconPaddingTop / (float) FOLDER_APP_ICON_TO_TITLE_FACTOR;
        }
        return mCurrentLayout.getIcon().getIconToTitlePadding();
    }

    /**
     * Height of the title block: two font lines with two-line titles, one line otherwise.
     */
    private float getTotalIconTextHigh() {
        if (IconUtil.isAppNameTwoLineEnabled(mContext)) {
            return IconUtil.getFontLineHeight(Settings.getFloatIconTitleSize()) * 2;
        }
        return IconUtil.getFontLineHeight(Settings.getFloatIconTitleSize());
    }

    /**
     * The icon padding never drops below the scaled mark size.
     */
    public int getRealIconPaddingTop() {
        return Math.max(mIconPaddingTop, getExtraMarkIconSize());
    }

    /**
     * Get the TextView's linespacing multiplier from resources
     *
     * @return TextView's linespacing multiplier
     */
    private static float getSpacingMultiplier(Context context) {
        // Parses a resource string, falling back to 1.0.
        return DataProcessUtil
                .string2Float(context.getResources().getString(R.string.config_textView_lineSpacingMultiplier),
                        DEFAULT_SPACING_MULTIPLIER);
    }

    /**
     * Calculate the smallest textsize
     *
     * @param textView
     *            textView
     */
    public void resetTextViewMaxSize(TextView textView) {
        // Acts only above the font scale limit, and rewrites the size only if the scaled size
        // differs from the current one.
        if (mFontScale <= MAX_FONT_SCALE || textView == null) {
            return;
        }
        float previousSize = textView.getTextSize();
        float newSize = checkTextViewSize(previousSize);
        if (Float.compare(previousSize, newSize) == 0) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    /**
     * Same as resetTextViewMaxSize, but sets the size through HwTextView's auto-size setter.
     */
    public void resetTextViewAutoMaxSize(HwTextView textView) {
        if (mFontScale <= MAX_FONT_SCALE || textView == null) {
            return;
        }
        float previousSize = textView.getTextSize();
        float newSize = checkTextViewSize(previousSize);
        if (Float.compare(previousSize, newSize) == 0) {
            return;
        }
        textView.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    /**
     * Calculate the smallest textsize
     *
     * @param textView
     *            textView
     * @param textId
     *            the textViewSize id
     */
    public void resetTextViewMaxSizeByUnit(TextView textView, int textId) {
        if (mFontScale <= MAX_FONT_SCALE || textView == null || mContext == null) {
            return;
        }
        // Resolves the resource with references followed and continues only for a dimension in sp
        // units, the unit that scales with the font setting. A missing resource is logged and
        // ignored.
        TypedValue typedValueSize = new TypedValue();
        try {
            mContext.getResources().getValue(textId, typedValueSize, true);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, "Dimen Resource ID #0x" + Integer.toHexString(textId) + " Not Found");
            return;
        }
        if (typedValueSize.type != TypedValue.TYPE_DIMENSION) {
            return;
        }
        if ((typedValueSize.data & TypedValue.COMPLEX_UNIT_MASK) != TypedValue.COMPLEX_UNIT_SP) {
            return;
        }
        resetTextViewMaxSize(textView);
    }

    private boolean isZSmallSizeForm(IAbilityFormContainer abilityFormContainer) {
        // Only an AbilityFormHostView whose tag is a LauncherAbilityFormInfo can be z-small;
        // anything else is treated as a regular form.
        if (!(abilityFormContainer instanceof AbilityFormHostView)) {
            return false;
        }
        Object abilityFormInfo = ((AbilityFormHostView) abilityFormContainer).getTag();
        if (!(abilityFormInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) abilityFormInfo;
        return ZSMALL_SIZE_ABILITY_FORM == info.getFormLayout();
    }

    /**
     * Calculate Edge distance of workspace
     */
    public RectF getCellLayoutHorizonPaddingRectF() {
        return mCurrentLayout.getWorkspace().getPaddingRectF();
    }

    /**
     * getIconHyalineSize
     *
     * @return the iconinfo IconHyalineSize
     */
    public float getIconHyalineSize() {
        return mCurrentLayout.getIcon().getIconHyalineSize();
    }

    /**
     * getFixedIconHyalineSize
     *
     * @return the iconinfo IconHyalineSize
     */
    public int getFixedIconHyalineSize() {
        // Rounded to whole pixels for use as padding and margins.
        return Math.round(getIconHyalineSize());
    }

    /**
     * getFormWidthCompValue
     *
     * @return the abilityFormHostview left AND right compensation value
     */
    public int getFormWidthCompValue() {
        // Compensation is 0 unless dynamic layout is on and neither the single-panel full-display
        // mode nor the global full-display mode applies; full display with two panels still
        // computes it.
        if (!DynamicLayoutUtil.isDynamicLayoutEnabled() || (FoldDeviceManager.isFullDisplayMode()
                && !FoldDeviceManager.isTwoPanels()) || FoldDeviceManager.isGlobalFullDisplayMode()) {
            return 0;
        }

        // Compares the space below the icon area, after both hyaline margins, with the margin
        // around the icon. Example: a cell 150 wide and 200 high with hyaline 5 and icon 120 gives
        // 40 over 30, above 0.5, so 0 is returned. With a height of 170 it gives 10 over 30, so 5
        // is returned.
        float remainSpaceInCell = getCellHeight() - getCellWidth() - getFixedIconHyalineSize() * 2.0f;
        float opacityIconSize = getCellWidth() - getIconSize(false);
        if (Float.compare(remainSpaceInCell / opacityIconSize, 0.5f) > 0) {
            return 0;
        }
        return (int) ((remainSpaceInCell) / 2.0f);
    }

    private float getIconSizeInFolder() {
        return mIconSize;
    }

    private void setIconSizeInFolder(float iconSize) {
        this.mIconSize = iconSize;
    }

    /**
     * The function is used for checking font size.
     *
     * @param previousSize
     *            previousSize
     * @return new size after checking
     */
    public float checkTextViewSize(float previousSize) {
        // Scales the size down by the ratio of the limit to the actual font scale; for example, 40
        // pixels at scale 2.0 becomes 40 × 1.45 / 2.0 = 29.
        if (mFontScale <= MAX_FONT_SCALE) {
            return previousSize;
        }
        return previousSize * MAX_FONT_SCALE / mFontScale;
    }

    /**
     * get BadgeRenderer
     *
     * @return mBadgeRenderer
     */
    public BadgeRenderer getBadgeRenderer() {
        // Null if updateData has never completed.
        return mBadgeRenderer;
    }

    /**
     * Plain holder for the result of getNearestCells: the option index and its column and row
     * counts.
     */
    public static class NearestCellResult {
        private int index;

        private int cellNumX;

        private int cellNumY;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getCellNumX() {
            return cellNumX;
        }

        public void setCellNumX(int cellNumX) {
            this.cellNumX = cellNumX;
        }

        public int getCellNumY() {
            return cellNumY;
        }

        public void setCellNumY(int cellNumY) {
            this.cellNumY = cellNumY;
        }
    }

    /**
     * get nearest cells
     *
     * @param saveInfo
     *            saveinfo
     * @param cellNumX
     *            cellx num
     * @param cellNumY
     *            celly num
     * @return index &cellx num &celly num
     */
    public NearestCellResult getNearestCells(String saveInfo, int cellNumX, int cellNumY) {
        // Prefers an option with the same column count and the closest row count. If no option has
        // the same column count, the option whose cell area is closest to the requested area wins,
        // with the first one kept on ties. Example: for 6 × 6 against 4 × 6 and 5 × 6, the areas
        // differ by 12 and 6, so index 1 is chosen. At least one option must be present.
        int[][] cells = LayoutUtil.prepareCellsData(saveInfo);

        int matchCellXIndex = findMatchCellXIndex(cells, cellNumX, cellNumY);
        // The column-match search returns -1 when nothing matches, which sends control to the area
        // fallback.
        if (matchCellXIndex < 0 || matchCellXIndex >= cells.length) {
            int indexMin = 0;
            int currSquare = cellNumX * cellNumY;
            int min = Math.abs(cells[indexMin][0] * cells[indexMin][1] - currSquare);
            for (int index = 1; index < cells.length; index++) {
                int[] cell = cells[index];
                int size = Math.abs(cell[0] * cell[1] - currSquare);
                if (size < min) {
                    min = size;
                    indexMin = index;
                }
            }
            matchCellXIndex = indexMin;
        }

        NearestCellResult config = new NearestCellResult();
        config.setIndex(matchCellXIndex);
        config.setCellNumX(cells[matchCellXIndex][0]);
        config.setCellNumY(cells[matchCellXIndex][1]);

        return config;
    }

    /**
     * Returns -1 when there are no options or none has a matching column count; rows that are null
     * or not two long are skipped. On equal row distance, a later option with more rows than
     * requested replaces the earlier one: for 4 × 6 against 4 × 5 and 4 × 7, index 1 wins.
     */
    private int findMatchCellXIndex(int[][] cells, int cellNumX, int cellNumY) {
        int indexMatch = -1;
        if (cells == null || cells.length == 0) {
            return indexMatch;
        }
        int min = Integer.MAX_VALUE;
        for (int index = 0; index < cells.length; index++) {
            int[] cell = cells[index];
            if (cell == null || cell.length != 2) {
                continue;
            }
            if (cellNumX == cell[0]) {
                int size = Math.abs(cellNumY - cell[1]);
                if (size < min) {
                    min = size;
                    indexMatch = index;
                } else if (size == min) {
                    indexMatch = cell[1] > cellNumY ? index : indexMatch;
                }
            }
        }

        Logger.info(TAG, "findMatchCellXIndex cellNumX:" + cellNumX + " cellNumY:" + cellNumY + " indexMatch:"
                + indexMatch);
        return indexMatch;
    }
}
