/*
 * Static helpers that size the launcher grid: cell width and horizontal padding, workspace and
 * dock cell heights, widget cell sizes, and vertical offsets. Results come back in a
 * BasicCellLayoutInfo or are written into the workspace and docker parts of the LauncherLayoutInfo
 * model. The methods depend on each other. calcCellWidth needs an icon scale, and calcIconScale
 * first fills in the workspace cell height through calcCellHeight when that height is still zero.
 * calcCellHeight subtracts getFixedHeightInScreen, the sum of the top and bottom fixed bands.
 * getNaviBarHeight also writes the docker's hotseat-title flag, which calcDisplayBadgeIcon reads.
 * Most public methods return an empty, zero or default value when a required argument is null.
 */
package com.huawei.android.launcher.layout.policy.calculator;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.RectF;
import android.provider.Settings;

import com.huawei.android.launcher.DimensResource;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.dynamiccells.BubbleTextLayoutCalculator;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.Locale;
import java.util.Optional;

public class CellLayoutCalculator {
    private static final String TAG = "LL.CellLayoutCalculator ";

    /**
     * 计算cell宽度及横向间距
     *
     * @param model            model
     * @param cellNumX         横向cell数量
     * @param cellTotalWidth   cellTotalWidth
     * @param config           config
     * @param context          context
     * @return optional
     */
    public static Optional<BasicCellLayoutInfo> calcCellWidth(LauncherLayoutInfo model, int cellNumX,
                                                              int cellTotalWidth, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model or config is null when calculate cell width");
            return Optional.empty();
        }
        // There are two padding slots per column plus two for the screen edges, so 4 columns give
        // 10 slots.
        int cellNumPadding = cellNumX * 2 + 2;
        // calcIconScale may compute and store the workspace and dock cell heights as a side
        // effect.
        float iconScale = calcIconScale(context, model);
        int verticalSum = (int) (model.getIcon().getIconVisibleSize() * iconScale);
        // This is the width left after the scaled icons and both screen paddings. For example,
        // with width 1080, 4 icons of 144 px and a screen padding of 40, it is 1080 - 576 - 80 =
        // 424.
        int allHorizonPadding = cellTotalWidth - verticalSum * cellNumX - config.getScreenHorizonPadding() * 2;
        int marginOffset = context.getResources().getDimensionPixelSize(R.dimen.react_layout_margin_offset);

        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "cellTotalWidth:%d cellNumX:%d paddingCount:%d totalPadding"
                            + "Width:%d iconScale:%f paddingFixOffset:%d",
                    cellTotalWidth, cellNumX, cellNumPadding, allHorizonPadding, iconScale, marginOffset));
        }

        BasicCellLayoutInfo basicCellLayoutInfo = new BasicCellLayoutInfo(cellNumX, 0);
        // Each slot gets an equal share of the leftover width, plus the screen padding, minus the
        // resource offset. In the example 424 / 10 = 42 and 42 + 40 = 82, and a 10 px offset gives
        // 72. The cell width is then (1080 - 144) / 4 = 234.
        int paddingWidth = allHorizonPadding / cellNumPadding + config.getScreenHorizonPadding() - marginOffset;
        basicCellLayoutInfo.setCellWidth((cellTotalWidth - paddingWidth * 2) / cellNumX);
        basicCellLayoutInfo.setHorizonPadding(paddingWidth);

        // Integer division can leave pixels that neither the cells nor the paddings cover. The
        // next step tries to nudge the padding so that no such pixels remain.
        fixCellWidthGap(context, cellTotalWidth, basicCellLayoutInfo);
        Logger.info(TAG, String.format(Locale.ENGLISH, "After fixed. paddingWidth:%f cellWidth:%f",
                basicCellLayoutInfo.getHorizonPadding(), basicCellLayoutInfo.getCellWidth()));
        return Optional.of(basicCellLayoutInfo);
    }

    /**
     * Searches padding values within one dp in pixels of the current padding, trying the wider
     * value and then the narrower one at each offset. It looks for a value whose remaining width
     * divides evenly by twice the column count, keeping the candidate with the smallest remainder.
     * The result is written back into the same BasicCellLayoutInfo.
     */
    private static void fixCellWidthGap(Context context, int cellTotalWidth, BasicCellLayoutInfo basicCellLayoutInfo) {
        int cellWidth = (int) basicCellLayoutInfo.getCellWidth();
        int cellNumX = basicCellLayoutInfo.getCellNumX();
        int paddingWidth = (int) basicCellLayoutInfo.getHorizonPadding();
        int suitablePaddingWidth = paddingWidth;
        // This is the leftover in pixels. For example, padding 71 with 4 columns gives cell width
        // (1080 - 142) / 4 = 234, so the gap is 1080 - (936 + 142) = 2.
        int gap = cellTotalWidth - (cellWidth * cellNumX + paddingWidth * 2);
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "paddingWidth:%d cellWidth:%d gap:%d",
                    paddingWidth, cellWidth, gap));
        }
        // If the pixels already add up, the stored float values are left untouched.
        if (gap == 0) {
            return;
        }
        int tempCellWidth = cellWidth;
        // One dp converted to whole pixels bounds the search. If this truncates to 0, the loop
        // never runs and the truncated originals are written back.
        int px = (int) LayoutUtil.dpToPx(context, 1f);
        boolean isFoundSuitablePadding = false;
        for (int offset = 1; !isFoundSuitablePadding && offset <= px; ++offset) {
            // The step is +1 first and then -1, so at equal distance a wider padding is tried
            // before a narrower one.
            for (int step = 1; step >= -1; step -= 2) {
                int tmpPaddingWidth = offset * step + paddingWidth;
                int widthForAllCell = cellTotalWidth - tmpPaddingWidth * 2;
                // In the example, padding 72 leaves 936 and 936 % 8 = 0, which is below the gap of
                // 2. The cell width becomes 234 and the search stops at offset 1.
                int tmpGap = widthForAllCell % (cellNumX * 2);
                if (LauncherLayoutManager.ENABLE_DEBUG) {
                    Logger.info(TAG, String.format(Locale.ENGLISH, "widthForAllCell:%d " + "fixedGap:%d",
                            widthForAllCell, tmpGap));
                }
                // Only a strictly smaller remainder replaces the current best, so on a tie the
                // earlier candidate stays.
                if (tmpGap < gap) {
                    tempCellWidth = widthForAllCell / cellNumX;
                    gap = tmpGap;
                    suitablePaddingWidth = tmpPaddingWidth;
                    if (tmpGap == 0) {
                        Logger.dbg(TAG, "Found a suitable padding.");
                        isFoundSuitablePadding = true;
                        // The break leaves the inner loop, and the flag ends the outer loop on its
                        // next check.
                        break;
                    }
                }
            }
        }
        // This runs even when no candidate improved, so the int-truncated starting values are
        // stored in that case.
        basicCellLayoutInfo.setCellWidth(tempCellWidth);
        basicCellLayoutInfo.setHorizonPadding(suitablePaddingWidth);
    }

    /**
     * calcCellWidthFixed
     *
     * @param cellNumX       cellNumX
     * @param cellTotalWidth cellTotalWidth
     * @param paddingRect    paddingRect
     * @return optional
     */
    public static Optional<BasicCellLayoutInfo> calcCellWidthFixed(int cellNumX, int cellTotalWidth,
                                                                   RectF paddingRect) {
        // A non-positive column count is replaced by 1 so that the division below cannot divide by
        // zero.
        if (cellNumX <= 0) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Illegal cell-num X:%d", cellNumX));
            cellNumX = 1;
        }
        // The left and right paddings are added before truncating, so both edges are taken out of
        // the total width. For example, 1080 - (40 + 40) over 4 columns gives 250.
        int paddingWidth = (int) (paddingRect.left + paddingRect.right);
        int cellWidth = (cellTotalWidth - paddingWidth) / cellNumX;
        Logger.info(TAG, String.format(Locale.ENGLISH, "Fixed paddingWidth:%d cellWidth:%d", paddingWidth, cellWidth));
        BasicCellLayoutInfo basicCellLayoutInfo = new BasicCellLayoutInfo(cellNumX, 0);
        basicCellLayoutInfo.setCellWidth(cellWidth);
        // Only the left edge becomes the horizontal padding. The full rectangle is kept alongside
        // it for callers that need both sides.
        basicCellLayoutInfo.setHorizonPadding(paddingRect.left);
        basicCellLayoutInfo.setPaddingRectF(paddingRect);
        return Optional.of(basicCellLayoutInfo);
    }

    /**
     * calcCellHeight
     *
     * @param model   model
     * @param config  config
     * @param context context
     */
    public static void calcCellHeight(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model or config is null when calculate cell height");
            return;
        }

        // This is held as a float so that the row division below keeps fractions.
        float cellNumY = config.getCellNumY();
        float fixedHeight = getFixedHeightInScreen(model, config, context);
        // The usable height is the screen minus the top and bottom fixed bands and both workspace
        // vertical paddings. For example, 2340 - 600 - 20 - 20 = 1700, which over 5 rows gives 340
        // per cell.
        float wsContentHeight = config.getDisplayInfo().getScreenHeight() - fixedHeight
                - model.getWorkspace().getVPaddingBottom() - model.getWorkspace().getVPaddingTop();
        float cellHeight = wsContentHeight / cellNumY;
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "Workspace.VPaddingBottom:%f",
                    model.getWorkspace().getVPaddingBottom()));
            Logger.info(TAG, String.format(Locale.ENGLISH, "Workspace.VPaddingTop:%f",
                    model.getWorkspace().getVPaddingTop()));
            Logger.info(TAG, String.format(Locale.ENGLISH, "cellHeight:%f", cellHeight));
        }
        model.getWorkspace().setCellHeight(cellHeight);
        // The dock cell takes the whole hotseat height, with no division by the fixed dpi value as
        // in the bottom band.
        float hotSeatHeight = model.getDocker().getHotseatHeight();
        model.getDocker().setCellHeight(hotSeatHeight);
    }

    /**
     * 根据屏幕剩余高度计算cell高度：总高度不超过屏幕剩余高度，且不低于剩余高度乘以最小比例
     */
    public static void calcReactCellHeightFixed(LauncherLayoutInfo model, LayoutConfig config, Context context,
                                                float topMaxCellHeight, float bottomMinHeightRate) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model or config is null when calculate cell height");
            return;
        }

        int cellNumY = config.getCellNumY();
        float fixedHeight = getFixedHeightInScreen(model, config, context);
        // Unlike calcCellHeight, the workspace vertical paddings are not subtracted from this
        // remaining height.
        float expectFolderRestHeight = config.getDisplayInfo().getScreenHeight() - fixedHeight;
        float minHeight = bottomMinHeightRate * expectFolderRestHeight;

        float topMaxHeight = topMaxCellHeight * cellNumY;
        int cellHeight;

        // Take rest 1800, rate 0.8 (so the minimum is 1440) and 6 rows. A top of 320 gives 1920,
        // which exceeds 1800, so the cell is 300. A top of 280 gives 1680, which fits and meets
        // the minimum, so the cell is 280. A top of 220 gives 1320, below 1440, so the cell is
        // 240.
        if (topMaxHeight > expectFolderRestHeight) {
            cellHeight = (int) (expectFolderRestHeight / cellNumY);
        } else {
            cellHeight = topMaxHeight >= minHeight ? (int) topMaxCellHeight : (int) (minHeight / cellNumY);
        }
        model.getWorkspace().setCellHeight(cellHeight);
        float hotSeatHeight = model.getDocker().getHotseatHeight();
        model.getDocker().setCellHeight(hotSeatHeight);
    }

    /**
     * Returns the height of the bottom band, from the navigation bar up through the dock to an
     * icon offset. It takes the navigation bar height, removes the dock margin offset, adds the
     * scaled hotseat height, then subtracts the dock cell's top padding and a fixed fraction of
     * the icon size.
     */
    public static float getSpecifiedBottomHeight(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model, config or context is null when calculate specified bottom height.");
            return 0;
        }
        float naviHeight = getNaviBarHeight(model, config, context);
        // The dock margin offset applies only when the navigation bar height truncates to a
        // non-zero int.
        int offsetDockBottom = (int) naviHeight == 0 ? 0
                : NaviBarCalculator.getHotseatBottomMarginOffset(Launcher.getLauncher(), model);
        // getDockCellPaddingTop may call calcIconScale, which can fill in the workspace cell
        // height before it is read here. getTopIconPaddingTop adds the same icon-size factor that
        // is subtracted here.
        return (int) naviHeight - offsetDockBottom + model.getDocker().getHotseatHeight()
                / MoreDpiAdapter.getInstance().getFixedDpiValue()
                - getDockCellPaddingTop(model, context) - model.getIcon().getIconSize() * 0.052083332F;
    }

    /**
     * getNaviBarHeight
     *
     * @return float
     */
    public static float getNaviBarHeight(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model, config or context is null when calculate navigation bar height.");
            return 0;
        }

        float roundCornerGestureBarHeight = config.getSystemViewLayout().getNavigatorBarHeight();

        ContentResolver resolver = context.getContentResolver();
        // The bar counts as present when there is no resolver, or when the global setting reads 0.
        // An unset setting defaults to 0, so only a non-zero value removes the bar height.
        boolean existNavBar = (resolver == null
                || Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) == 0);
        // This writes into the model as a side effect. The title is shown only without gesture
        // navigation and with the bar minimized.
        boolean isShowHotseatTitle = (!GestureUtil.isGestureNav() && !existNavBar);
        model.getDocker().setShowHotseatTitle(isShowHotseatTitle);
        float naviBarHeight = 0;
        // A minimized bar contributes nothing, and any other case returns the system navigator bar
        // height.
        if (existNavBar) {
            naviBarHeight = roundCornerGestureBarHeight;
        }
        return naviBarHeight;
    }

    /**
     * getFixedHeightInScreen
     *
     * @return float
     */
    public static float getFixedHeightInScreen(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "getFixedHeightInScreen. Null param.");
            return 0;
        }
        return getTopFixedHeight(model, config, context) + getBottomFixedHeight(model, config, context);
    }

    public static float getTopFixedHeight(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model, config or context is null when get top fixed height.");
            return 0;
        }

        // The home background dimension is read in whole pixels and stacked under the status bar,
        // together with the workspace top offset.
        float fixedHeight = context.getResources().getDimensionPixelSize(R.dimen.home_bg_h);
        float statusBarH = config.getSystemViewLayout().getStatusBarHeight();
        float topPaddingOfWS = DimensResource.getWorkspaceTopPaddingOffset();
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "StatusBarHeight:%f", statusBarH));
            Logger.info(TAG, String.format(Locale.ENGLISH, "homeIconHeight:%f", fixedHeight));
        }
        return statusBarH + fixedHeight + topPaddingOfWS;
    }

    public static float getBottomFixedHeight(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model, config or context is null when get bottom fixed height.");
            return 0;
        }

        // This is read before getNaviBarHeight runs below. The title flag it checks is therefore
        // the one left by an earlier getNaviBarHeight call.
        int displayBadgeIcon = calcDisplayBadgeIcon(model, context);
        float naviBarHeight = getNaviBarHeight(model, config, context);
        // The dock margin offset is taken only when the navigation bar height is exactly non-zero.
        int offsetDockBottom = Float.compare(naviBarHeight, 0.0F) == 0 ? 0
                : NaviBarCalculator.getHotseatBottomMarginOffset(Launcher.getLauncher(), model);
        // The hotseat height is divided by the fixed dpi value, matching getSpecifiedBottomHeight
        // and getDockCellPaddingTop.
        float hotseatHeight = model.getDocker().getHotseatHeight()
                / MoreDpiAdapter.getInstance().getFixedDpiValue();
        float quickNaviHeight = model.getQuickNavi().getHeight();
        float paddingBottom = model.getDocker().getMarginBottom();
        if (LauncherLayoutManager.ENABLE_DEBUG) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "NaviBarHeight:%f", naviBarHeight));
            Logger.info(TAG, String.format(Locale.ENGLISH, "HotseatHeight:%f", hotseatHeight));
            Logger.info(TAG, String.format(Locale.ENGLISH, "BottomOffsetOfDock:%d", offsetDockBottom));
            Logger.info(TAG, String.format(Locale.ENGLISH, "QuickNavi.Height:%f", quickNaviHeight));
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "DisplayBadgeIconHeight:%d", displayBadgeIcon));
            Logger.info(TAG, String.format(Locale.ENGLISH, "HotseatPaddingBottom:%f", paddingBottom));
        }
        // The badge height is subtracted, so reserving badge space makes the fixed bottom band
        // smaller and leaves more room for cells.
        return quickNaviHeight - displayBadgeIcon + (naviBarHeight - offsetDockBottom) + paddingBottom + hotseatHeight;
    }

    public static void calcWidgetCell(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model or config is null when calculate widget cell width");
            return;
        }

        // On a fold device in main display mode, width uses the small side of the display and
        // height uses the large side, whatever the current orientation.
        boolean isMainDisplayModeWithFoldDevice = FoldDeviceManager.isMainDisplayModeWithFoldDevice2();
        float screenWidth = isMainDisplayModeWithFoldDevice ? config.getDisplayInfo().getSmallSideLength() : config
                .getDisplayInfo().getScreenWidth();
        // Both horizontal paddings are converted with the source-to-real dpi scale before they are
        // taken from the width.
        float hPadding = 2 * model.getWorkspace().getHorizonPadding()
                * MoreDpiAdapter.getInstance().getSrctoRealDpiScale();
        float wsContentWidth = screenWidth;
        // A positive measured workspace width takes precedence over the screen width.
        if (Float.compare(model.getWorkspace().getWidth(), 0.0F) > 0) {
            wsContentWidth = model.getWorkspace().getWidth();
        }
        float widgetCellWidth = (wsContentWidth - hPadding) / config.getCellNumX();

        int displayBadgeIcon = calcDisplayBadgeIcon(model, context);
        float screenHeight = isMainDisplayModeWithFoldDevice ? config.getDisplayInfo().getLargeSideLength() : config
                .getDisplayInfo().getScreenHeight();
        // Status bar, navigation bar, hotseat and vertical paddings are deductions. The quick-navi
        // height, top offset and badge height are negated inside the bracket, so they reduce the
        // deduction. The net amount is then scaled by the source-to-real dpi scale.
        float wsContentHeight = screenHeight - (config.getSystemViewLayout().getStatusBarHeight()
                + config.getSystemViewLayout().getNavigatorBarHeight() + model.getDocker().getHotseatHeight()
                + model.getWorkspace().getVPaddingBottom() + model.getWorkspace().getVPaddingTop()
                - model.getQuickNavi().getHeight() - DimensResource.getWorkspaceTopPaddingOffset() - displayBadgeIcon)
                * MoreDpiAdapter.getInstance().getSrctoRealDpiScale();
        float widgetCellHeight = wsContentHeight / config.getCellNumY();
        StringBuilder sb = new StringBuilder();
        sb.append("calcWidgetCell, StatusBarHeight:").
                append(config.getSystemViewLayout().getStatusBarHeight())
                .append(", NavigatorBarHeight:")
                .append(config.getSystemViewLayout().getNavigatorBarHeight())
                .append(", HotSeatHeight:")
                .append(model.getDocker().getHotseatHeight())
                .append(", VPaddingBottom:")
                .append(model.getWorkspace().getVPaddingBottom())
                .append(", VPaddingTop:")
                .append(model.getWorkspace().getVPaddingTop())
                .append(", QuickNaviHeight:")
                .append(model.getQuickNavi().getHeight())
                .append(", widgetCellWidth:")
                .append(widgetCellWidth)
                .append(", widgetCellHeight:")
                .append(widgetCellHeight);
        Logger.info(TAG, String.format(Locale.ENGLISH, "sb.toString():%s", sb.toString()));
        model.getWorkspace().setWidgetCellHeight(widgetCellHeight);
        model.getWorkspace().setWidgetCellWidth(widgetCellWidth);
    }

    /**
     * calculate display badge icon.
     *
     * @return the height reserved for the badge icon, or 0 when none is needed.
     */
    public static int calcDisplayBadgeIcon(LauncherLayoutInfo model, Context context) {
        if (model == null || context == null) {
            Logger.warn(TAG, "Model or context is null when calculate display badge icon.");
            return 0;
        }

        int dockHeight = 0;
        boolean isSpecialLauncherType = (com.huawei.android.launcher.Settings.getLauncherType() == 5);
        // Badge space is reserved only when the hotseat title is hidden and the launcher type is
        // not 5. Otherwise the result is 0.
        if (!model.getDocker().isShowHotseatTitle() && !isSpecialLauncherType) {
            dockHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.height_to_display_badge_icon_normal);
        }
        return dockHeight;
    }

    /**
     * calcCellHeightLand
     */
    public static BasicCellLayoutInfo calcCellHeightLand(LauncherLayoutInfo model, LayoutConfig config,
                                                         int cellNumY) {
        // Unlike calcCellWidth, this returns null rather than an empty Optional on bad input.
        if (model == null || config == null) {
            Logger.warn(TAG, "Model or config is null when calculate cell height in land");
            return null;
        }

        if (cellNumY <= 0) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Illegal cell-num Y:%d", cellNumY));
            cellNumY = 1;
        }
        // There is no dock or navigation bar term here. Only the status bar, vertical paddings and
        // top offset come off the screen height before dividing by the rows.
        float cellHeight = (config.getDisplayInfo().getScreenHeight() -
                config.getSystemViewLayout().getStatusBarHeight()
                - model.getWorkspace().getVPaddingBottom() - model.getWorkspace().getVPaddingTop()
                - DimensResource.getWorkspaceTopPaddingOffset()) / cellNumY;
        // The column count is 0 because only the height is filled in.
        BasicCellLayoutInfo basicCellLayoutInfo = new BasicCellLayoutInfo(0, cellNumY);
        basicCellLayoutInfo.setCellHeight(cellHeight);
        return basicCellLayoutInfo;
    }

    /**
     * There is no null check, so the model and its icon part must be present. With a real icon
     * height of 180 and a scaled size of 144, the result is (180 - 144) / 2 = 18. If the real
     * height is not positive, the configured title-to-icon padding is used instead.
     */
    public static int calcWorkspaceBottomOffset(LauncherLayoutInfo model) {
        float iconRealHeight = model.getIcon().getRealHeight();
        int title2IconPaddingNormal;
        if (Float.compare(iconRealHeight, 0.0F) <= 0) {
            title2IconPaddingNormal = (int) model.getConfig().getIconLayoutConfig().getTitle2IconPaddingNormal();
        } else {
            title2IconPaddingNormal = (int) ((iconRealHeight - model.getIcon().getScaleIconSize()) / 2.0F);
        }
        return title2IconPaddingNormal;
    }

    /**
     * calcIconScale
     *
     * @return float
     */
    public static float calcIconScale(Context context, LauncherLayoutInfo model) {
        if (context == null || model == null) {
            Logger.warn(TAG, "Context or model is null when calculate icon scale");
            // A neutral scale of 1 is returned when inputs are missing.
            return 1.0F;
        }

        LayoutConfig config = model.getConfig();
        float expectCellHeight = model.getWorkspace().getCellHeight();
        // A zero cell height means none has been computed yet. calcCellHeight then writes the
        // workspace and dock cell heights into the model before the scale is derived.
        if (Float.compare(expectCellHeight, 0.0F) == 0) {
            calcCellHeight(model, config, context);
            expectCellHeight = model.getWorkspace().getCellHeight();
        }
        // The calculator stores its result in the model's icon part, which is why the scale is
        // read back from the model rather than from a return value.
        BubbleTextLayoutCalculator iconScaleCalculator = new BubbleTextLayoutCalculator(context, expectCellHeight,
                config);

        // The second argument is false only when both two-line name checks pass.
        boolean isShowAppNumber = IconUtil.isAppNameTwoLine(context) && IconUtil.isAppNameCalculateTwoLine(context);
        iconScaleCalculator.calculateIcon(model, !isShowAppNumber);
        return model.getIcon().getIconScale();
    }

    public static void calcWidgetCellLand(LauncherLayoutInfo model, LayoutConfig config) {
        if (model == null || config == null) {
            Logger.warn(TAG, "Model or config is null when calculate widget cell in land");
            return;
        }

        float screenWidth = config.getDisplayInfo().getScreenWidth();
        float screenHeight = config.getDisplayInfo().getScreenHeight();

        // In landscape the hotseat height is taken from the width, together with the navigator bar
        // and both horizontal paddings, all scaled to real dpi.
        float allHWidth = (model.getDocker().getHotseatHeight() + config.getSystemViewLayout().getNavigatorBarHeight()
                + model.getWorkspace().getHorizonPadding() * 2)
                * MoreDpiAdapter.getInstance().getSrctoRealDpiScale();
        float wsHContentWidth = screenWidth - allHWidth;
        float widgetCellWidth = wsHContentWidth / config.getCellNumX();

        // Only the status bar and the workspace vertical paddings are taken from the height.
        float vSpace = (config.getSystemViewLayout().getStatusBarHeight()
                + model.getWorkspace().getVPaddingBottom() + model.getWorkspace().getVPaddingTop())
                * MoreDpiAdapter.getInstance().getSrctoRealDpiScale();
        float wsVContentHeight = screenHeight - vSpace;
        float widgetCellHeight = wsVContentHeight / config.getCellNumY();
        model.getWorkspace().setWidgetCellHeight(widgetCellHeight);
        model.getWorkspace().setWidgetCellWidth(widgetCellWidth);
    }

    /**
     * This is half the vertical slack between a dock cell and its content, so the content is
     * centered.
     */
    private static float getDockCellPaddingTop(LauncherLayoutInfo model, Context context) {
        if (model == null || context == null) {
            Logger.warn(TAG, "Mode or context is null when get dock cell padding top.");
            return 0;
        }

        float hotSeatCellHeight;
        float hotSeatContentHeight;
        float hotSeatHeight = model.getDocker().getHotseatHeight()
                / MoreDpiAdapter.getInstance().getFixedDpiValue();
        // With the productivity dock, the content height comes from its data and the cell is the
        // scaled hotseat height. Otherwise the workspace cell height and the scaled real icon
        // height are used.
        if (com.huawei.android.launcher.Settings.isProductivityDockEnable()) {
            hotSeatContentHeight = ProductivityDockData.getDockCellHeight();
            hotSeatCellHeight = hotSeatHeight;
        } else {
            float iconScale = CellLayoutCalculator.calcIconScale(context, model);
            hotSeatCellHeight = model.getWorkspace().getCellHeight();
            hotSeatContentHeight = model.getIcon().getRealHeight() * iconScale;
        }
        return (hotSeatCellHeight - hotSeatContentHeight) / 2.0F;
    }

    /**
     * This is the distance from the screen top to the icon in the first row. It adds the status
     * bar, the top offset, half the slack in a workspace cell, and the same icon-size fraction
     * used in getSpecifiedBottomHeight.
     */
    public static float getTopIconPaddingTop(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model, config or context is null when get top icon padding top.");
            return 0;
        }

        float topHeight = config.getSystemViewLayout().getStatusBarHeight() +
                DimensResource.getWorkspaceTopPaddingOffset();
        float iconScale = CellLayoutCalculator.calcIconScale(context, model);

        float vPadding = (model.getWorkspace().getCellHeight() -
                model.getIcon().getRealHeight()
                * iconScale) / 2.0F;
        return (topHeight + vPadding + model.getIcon().getIconSize() * 0.052083332F);
    }

    public static float getContentHeight(LauncherLayoutInfo model, LayoutConfig config, Context context) {
        if (model == null || config == null || context == null) {
            Logger.warn(TAG, "Model, config or context is null when get content height.");
            return 0;
        }
        float itemHeight = model.getWorkspace().getCellHeight();
        float iconHeight = model.getIcon().getRealHeight();
        float iconScale = CellLayoutCalculator.calcIconScale(context, model);
        // The icon is centered in its cell, so the top padding is half the slack. The bottom
        // padding is what remains below the icon's visible height.
        float topPadding = (itemHeight - iconHeight * iconScale) / 2.0F;
        float bottomPadding =
                itemHeight - topPadding - iconScale * model.getIcon().getIconRealVisibleHeight();
        // The first row's top padding and the last row's bottom padding are removed. With cell
        // 300, real height 200, scale 1 and visible height 180, top is 50 and bottom is 70, so 5
        // rows give 1500 - 120 = 1380.
        return config.getCellNumY() * itemHeight - topPadding - bottomPadding;
    }
}
