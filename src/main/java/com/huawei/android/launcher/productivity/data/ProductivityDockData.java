/*
 * Keeps the dock's pixel sizes and recent-slot limits in static fields and turns them into the
 * widths of the recent, mobile and cockpit areas. initDockData (single panel) or initFoldDockData
 * (two panels) must run first, because they set sDockCellWidth and reset the gap sDockWidthCap to
 * 0. resizeDockWidthCap and setDockLineAreaWidth then derive the gap and the separator width from
 * the workspace cell width and that cell width. The file also clamps hotseat child counts, filters
 * and joins "_"-separated component strings, and caches a phone mark bitmap through a weak
 * reference.
 */
package com.huawei.android.launcher.productivity.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Productivity DockData
 */
public class ProductivityDockData {
    /**
     * Gap in pixels between neighbouring dock cells in two-panel mode. initDockData and initFoldDockData reset it to 0
     * and resizeDockWidthCap sets it again.
     */
    private static int sDockWidthCap;

    /**
     * Width of one dock cell: icon size plus horizontal padding in initDockData, icon size plus
     * twice the vertical padding in initFoldDockData, or the dynamic layout value.
     */
    private static int sDockCellWidth;

    /**
     * Horizontal padding on each side of a dock area; initFoldDockData sets it to 0.
     */
    private static int sLayouthorPadding;

    /**
     * Cell height, icon size plus twice the vertical padding in both init methods.
     */
    private static int sDockCellHeight;

    private static int sIconSize;

    /**
     * Set only by initDockData; initFoldDockData leaves the earlier value.
     */
    private static int sDockCellHorPadding;

    /**
     * Separator width, set by initDockData from a dimension or replaced by setDockLineAreaWidth.
     */
    private static int sDockLineAreaWidth;

    private static int sDockMobileAreaWidth;

    /**
     * Recent slot limits per orientation; getDockRecentMaxNum and getDockRecentMinNum combine
     * them.
     */
    private static int sDockRecentLandMaxNum;

    private static int sDockRecentPortMaxNum;

    /**
     * Held weakly so the bitmap can be reclaimed; getMoblieMarkIcon redraws it when the referent
     * is gone.
     */
    private static WeakReference<Bitmap> sMobileMarkIcon = null;

    /**
     * Cockpit cell width and padding, set only by initDockData and used by getCountCockpitWidth.
     */
    private static int sDockCockpitCellWidth;

    private static int sDockCockpitCellPadding;

    /**
     * 初始化dock（非折叠）
     *
     * @param context 上下文
     */
    public static void initDockData(Context context, int maxNum) {
        // A null context returns before any field is written, so all values stay as before.
        if (context == null) {
            return;
        }
        sDockWidthCap = 0;
        sLayouthorPadding = context.getResources().getDimensionPixelSize(R.dimen.docker_container_width_hor);

        int horPadding = context.getResources()
            .getDimensionPixelSize(R.dimen.docker_cell_horizonal_padding);
        sDockCellHorPadding = horPadding;
        int sVerPadding = context.getResources().getDimensionPixelSize(R.dimen.docker_cell_vertical_padding);

        // Here the icon size comes from getIconSize(true); the cell width below adds one
        // horizontal padding, unlike the fold variant.
        sIconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        sDockCellWidth = horPadding + sIconSize;
        // Example: icon 48 and vertical padding 8 give a cell height of 64.
        sDockCellHeight = sIconSize + sVerPadding * 2;

        sDockLineAreaWidth = context.getResources().getDimensionPixelSize(R.dimen.docker_line_area_width);
        sDockMobileAreaWidth = context.getResources().getDimensionPixelSize(R.dimen.docker_mobile_area_width);

        // Landscape allows three more recent slots than portrait; maxNum 5 gives 8 and 5.
        sDockRecentLandMaxNum = maxNum + 3;
        sDockRecentPortMaxNum = maxNum + 0;

        sDockCockpitCellWidth = context.getResources().getDimensionPixelSize(R.dimen.cockpit_control_icon_cell_width);
        sDockCockpitCellPadding = context.getResources().getDimensionPixelSize(R.dimen.cockpit_control_icon_cell_padding);
    }

    /**
     * 初始化dock（折叠）
     *
     * @param context 上下文
     */
    public static void initFoldDockData(Context context, int maxNum) {
        if (context == null) {
            return;
        }
        // This icon size is kept unless dynamic layout replaces it below with getIconSize(false).
        sIconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        int sVerPadding = context.getResources()
            .getDimensionPixelSize(R.dimen.fold_two_panels_docker_verPadding);
        // Two-panel areas have no outer padding, so area widths reduce to cells plus gaps.
        sLayouthorPadding = 0;
        sDockWidthCap = 0;

        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            sIconSize = (int) CellNumCalculator.getInstance(context).getIconSize(false);
            sDockCellWidth = DynamicLayoutUtil.calculateDockCellWidth(context);
            Logger.info("ProductivityDockData ", "sDockCellWidth:%s", sDockCellWidth);
        } else {
            // Without dynamic layout the width uses the same formula as the height, so the cell is
            // as wide as it is tall.
            sDockCellWidth = sIconSize + sVerPadding * 2;
        }
        sDockCellHeight = sIconSize + sVerPadding * 2;
        // Both orientations share one limit here; mobile, cockpit and line-area values keep
        // whatever they were before.
        sDockRecentLandMaxNum = maxNum;
        sDockRecentPortMaxNum = maxNum;
    }

    private static void setDockWidthCapForEight(Context context) {
        // Makes one dock cell plus one gap span one workspace column; cell width 120 and dock cell
        // 80 give a gap of 40.
        sDockWidthCap = getWorkspaceCellWidth(context) - sDockCellWidth;
    }

    private static int getWorkspaceCellWidth(Context context) {
        return Math.round(CellNumCalculator.getInstance(context).getCellWidth());
    }

    /**
     * Separator width: taken from DynamicLayoutUtil with dynamic layout, otherwise built from the
     * workspace cell width and an edge spacing chosen by orientation and by whether there are 4
     * columns. It reads sDockCellWidth, so an init method must run first.
     */
    public static void setDockLineAreaWidth(Context context) {
        if (context == null) {
            return;
        }
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            sDockLineAreaWidth = DynamicLayoutUtil.getDockLineAreaWidth(context);
            Logger.info("ProductivityDockData ", "sDockLineAreaWidth:%s", sDockLineAreaWidth);
            return;
        }
        int workSpaceEdgePaddingLeftRight;
        if (Utilities.isLandscape(context)) {
            workSpaceEdgePaddingLeftRight =
                    CellNumCalculator.getInstance(context).getCellNumX() == 4
                            ? context.getResources()
                            .getDimensionPixelSize(R.dimen.fold_two_panels_page_land_spacing_cell_4)
                            : context.getResources()
                            .getDimensionPixelSize(R.dimen.fold_two_panels_page_land_spacing_cell_5);
        } else {
            workSpaceEdgePaddingLeftRight =
                    CellNumCalculator.getInstance(context).getCellNumX() == 4
                            ? context.getResources()
                            .getDimensionPixelSize(R.dimen.fold_two_panels_page_spacing_cell_4)
                            : context.getResources()
                            .getDimensionPixelSize(R.dimen.fold_two_panels_page_spacing_cell_5);
        }
        // Example: cell width 120, spacing 30 and dock cell 80 give 120 + 30 - 80 = 70.
        sDockLineAreaWidth = getWorkspaceCellWidth(context) + workSpaceEdgePaddingLeftRight - sDockCellWidth;
    }

    /**
     * 设置 sDockWidthCap (cellX = 4 && inner cell = 9)
     *
     * @param context 上下文
     */
    private static void setDockWidthCapForNine(Context context) {
        int cellWidth = getWorkspaceCellWidth(context);
        // Float division, then rounding: cell width 120 and dock cell 80 give (40*6 - 80)/7 =
        // 22.86, rounded to 23.
        sDockWidthCap = Math.round((float) ((cellWidth - sDockCellWidth) * 6 - sDockCellWidth) / 7);
    }

    /**
     * 设置 sDockWidthCap (cellX = 4 && inner cell = 10)
     *
     * @param context 上下文
     */
    private static void setDockWidthCapForTen(Context context) {
        final int screenWidth = LauncherLayoutManager.getInstance().getCurrentConfig(context, false)
            .getDisplayInfo().getScreenWidth();
        final int leftRightPadding =
            context.getResources().getDimensionPixelSize(R.dimen.fold_two_panels_docker_screen_horPadding) * 2;
        // Portrait: the screen width left after both screen paddings, four layout paddings, the
        // separator and ten cells is shared by eight gaps, with integer division.
        final int shortSideWidthOfLayout2 = screenWidth - leftRightPadding - sLayouthorPadding * 4
            - sDockLineAreaWidth - sDockCellWidth * 10;
        sDockWidthCap = shortSideWidthOfLayout2 / 8;
        if (Utilities.isLandscape(context)) {
            int cellWidth = getWorkspaceCellWidth(context);
            // In landscape the portrait result is replaced: cell width 120 and dock cell 80 give
            // (40*6 - 160)/8 = 10.
            sDockWidthCap = Math.round((float) ((cellWidth - sDockCellWidth) * 6 - sDockCellWidth * 2) / 8);
        }
    }

    /**
     * 对外提供调整接口设置 sDockWidthCap
     *
     * @param context 上下文
     * @param oldSum 旧数字
     * @param newSum 新数字
     */
    public static void resizeDockWidthCap(Context context, int oldSum, int newSum) {
        // Chooses the gap from the combined recent count of both panels, oldSum + newSum.
        if (context == null) {
            return;
        }
        // With dynamic layout, only a 4-column workspace whose combined count exceeds 8 uses
        // setDockWidthGap with that count; every other case uses the five-cell gap.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            if (CellNumCalculator.getInstance(context).getCellNumX() != 4) {
                sDockWidthCap = DynamicLayoutUtil.setDockWidthGapOfFiveCell(context);
            } else {
                int num = oldSum + newSum;
                if (num > 8) {
                    sDockWidthCap = DynamicLayoutUtil.setDockWidthGap(context, num);
                } else {
                    sDockWidthCap = DynamicLayoutUtil.setDockWidthGapOfFiveCell(context);
                }
            }
            return;
        }
        // Without dynamic layout, any column count other than 4 uses the one-column-per-cell gap.
        if (CellNumCalculator.getInstance(context).getCellNumX() != 4) {
            setDockWidthCapForEight(context);
            return;
        }

        int countSum = oldSum + newSum;
        // Only sums of exactly 10 or 9 get their own formula; e.g. 4 + 5 = 9 uses the nine
        // formula, while 11 or 7 fall back to the eight formula.
        if (countSum == 10) {
            setDockWidthCapForTen(context);
        } else if (countSum == 9) {
            setDockWidthCapForNine(context);
        } else {
            setDockWidthCapForEight(context);
        }
    }

    /**
     * 查询dockwidthcap 是否有改变
     *
     * @param oldSum 旧数字
     * @param newSum 新数字
     * @return boolean 是否改变
     */
    public static boolean isDockWidthCapChange(Context context, int oldSum, int newSum) {
        // True only when the counts differ, the workspace has 4 columns and either count exceeds
        // 8; 8 to 9 gives true, 6 to 7 gives false.
        if (oldSum == newSum) {
            return false;
        }
        if (CellNumCalculator.getInstance(context).getCellNumX() != 4) {
            return false;
        }

        if (newSum > 8 || oldSum > 8) {
            return true;
        }

        return false;
    }

    /**
     * 获取布局水平边距
     *
     * @param recentSum 最近个数
     * @return 水平边距
     */
    public static int getLayoutHorPadding(int recentSum) {
        // With no recent items the padding becomes half the width of (1 - recentSum) cells;
        // recentSum 0, cell 80 and padding 10 give (80 + 20)/2 = 50.
        if (recentSum >= 1) {
            return sLayouthorPadding;
        } else {
            return getCountRecentWidth(1 - recentSum) / 2;
        }
    }

    public static int getDockCellWidth() {
        return sDockCellWidth;
    }

    public static int getDockCellHeight() {
        return sDockCellHeight;
    }

    public static int getIconSize() {
        return sIconSize;
    }

    public static int getLayoutHorPadding() {
        return sLayouthorPadding;
    }

    public static int getDockCellHorPadding() {
        return sDockCellHorPadding;
    }

    /**
     * 获取最近区域宽度
     *
     * @param countRecentShow 最近个数
     * @return 宽度
     */
    public static int getCountRecentWidth(int countRecentShow) {
        // Two-panel areas add a gap between neighbouring cells: 3 cells of 80, gap 23 and padding
        // 0 give 240 + 46 = 286. A count of zero or less falls to the other branch, which returns
        // only the two paddings for zero.
        if (FoldDeviceManager.isTwoPanels() && countRecentShow > 0) {
            return sDockCellWidth * countRecentShow
                    + (countRecentShow - 1) * sDockWidthCap + sLayouthorPadding * 2;
        } else {
            return sDockCellWidth * countRecentShow + sLayouthorPadding * 2;
        }
    }

    public static int getDockWidthCap() {
        return sDockWidthCap;
    }

    public static int getLineAreaWidth() {
        return sDockLineAreaWidth;
    }

    public static int getMobileAreaWidth() {
        return sDockMobileAreaWidth;
    }

    /**
     * 获取移动手机区域宽度
     *
     * @param countMobileShowHotseat 手机个数
     * @return 宽度
     */
    public static int getCountMobiletWidth(int countMobileShowHotseat) {
        // Unlike the recent area, a count of zero or less gives width 0 with no padding.
        if (countMobileShowHotseat > 0) {
            return sDockCellWidth * countMobileShowHotseat + sLayouthorPadding * 2;
        } else {
            return 0;
        }
    }

    /**
     * 获取驾驶按键区域宽度
     *
     * @param countHotseat 驾驶按键个数
     * @return 宽度
     */
    public static int getCountCockpitWidth(int countHotseat) {
        // Same shape as the mobile area but uses the cockpit cell width and padding.
        if (countHotseat > 0) {
            return sDockCockpitCellWidth * countHotseat + sDockCockpitCellPadding * 2;
        } else {
            return 0;
        }
    }

    public static int getDockCockpitCellWidth() {
        return sDockCockpitCellWidth;
    }

    public static int getDockCockpitCellPadding() {
        return sDockCockpitCellPadding;
    }

    public static int getDockRecentMaxNum() {
        // With two-panel folding enabled the limit comes from the application; otherwise it is the
        // larger orientation limit minus one, e.g. 8 and 5 give 7. addRecentInfo uses this as the
        // list capacity.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            return LauncherApplication.getFoldDockMaxIconNum();
        }
        return DataProcessUtil.getMaxValue(sDockRecentLandMaxNum, sDockRecentPortMaxNum) - 1;
    }

    public static int getDockRecentMinNum() {
        // The smaller limit, without subtracting one; 8 and 5 give 5.
        return DataProcessUtil.getMinValue(sDockRecentLandMaxNum, sDockRecentPortMaxNum);
    }

    /**
     * 获取当前方向最近推荐最大个数
     *
     * @param context 上下文
     * @return 最近推荐最大个数
     */
    public static int getCurOrientationDockRecentMaxNum(Context context) {
        if (Utilities.isLandscape(context)) {
            return sDockRecentLandMaxNum;
        } else {
            return sDockRecentPortMaxNum;
        }
    }

    public static int getDockRecentLandMaxNum() {
        return sDockRecentLandMaxNum;
    }

    public static int getDockRecentPortMaxNum() {
        return sDockRecentPortMaxNum;
    }

    /**
     * 获取Container指定区域子view个数
     *
     * @param hotseat Hotseat
     * @return 数量
     */
    public static int getPinedNum(Hotseat hotseat) {
        // Never below 1, even for a null hotseat or an empty layout.
        if (hotseat == null) {
            return 1;
        }
        int pinChildCount = hotseat.getLayoutChildCount();
        if (pinChildCount < 1) {
            pinChildCount = 1;
        }
        return pinChildCount;
    }

    /**
     * 获取Container指定区域子view个数
     *
     * @param hotseat Hotseat
     * @return 数量
     */
    public static int getMobileShowNum(Hotseat hotseat) {
        // Null hotseat or a negative count gives 0; the cockpit and recent counters below follow
        // the same rule.
        if (hotseat == null) {
            return 0;
        }
        int mobileShowCount = hotseat.getMobileChildShowCount();
        if (mobileShowCount < 0) {
            mobileShowCount = 0;
        }
        return mobileShowCount;
    }

    /**
     * 获取驾驶按钮区域个数
     *
     * @param hotseat Hotseat
     * @return 数量
     */
    public static int getCockpitShowNum(Hotseat hotseat) {
        if (hotseat == null) {
            return 0;
        }
        int cockpitShowCount = hotseat.getCockpitChildShowCount();
        if (cockpitShowCount < 0) {
            cockpitShowCount = 0;
        }
        return cockpitShowCount;
    }

    /**
     * 获取最近区域个数
     *
     * @param hotseat Hotseat
     * @return 数量
     */
    public static int getRecentShowNum(Hotseat hotseat) {
        if (hotseat == null) {
            return 0;
        }
        int recentShowCount = hotseat.getRecentChildShowCount();
        if (recentShowCount < 0) {
            recentShowCount = 0;
        }
        return recentShowCount;
    }

    /**
     * 从以"_"分隔的组件串中过滤出电话和信息组件
     *
     * @param intentsList 待过滤的组件串
     * @return 过滤后的组件列表
     */
    public static List<String> filterAppList(String intentsList) {
        // Keeps, in order and with repeats, only tokens that exactly equal one of the two fixed
        // component names; null or empty input gives an empty list, e.g. "a_X_b" gives [X] when X
        // is one of them.
        List<String> componentPkg = new ArrayList<>();
        if (TextUtils.isEmpty(intentsList)) {
            return componentPkg;
        }

        String[] splitApp = intentsList.split("_");
        for (String pkgName : splitApp) {
            if ("com.huawei.contacts/com.android.contacts.activities.DialtactsActivity".equals(pkgName)
                || "com.android.mms/com.android.mms.ui.ConversationList".equals(pkgName)) {
                componentPkg.add(pkgName);
            }
        }
        return componentPkg;
    }

    /**
     * List转化为String
     *
     * @param stringList 待转化list
     * @return 转化后String
     */
    public static String listToString(List<String> stringList) {
        // Joins with "_", the separator filterAppList splits on: ["a", "b"] gives "a_b". Null or
        // empty gives "", and trim only strips whitespace at the two ends of the joined string.
        if (stringList == null || stringList.isEmpty()) {
            return "";
        }
        if (stringList.size() == 1) {
            return stringList.get(0);
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < stringList.size(); i++) {
                if (i == stringList.size() - 1) {
                    builder.append(stringList.get(i));
                } else {
                    builder.append(stringList.get(i)).append("_");
                }
            }
            return builder.toString().trim();
        }
    }

    public static Bitmap getMoblieMarkIcon() {
        // Returns the cached bitmap while it is still reachable; otherwise draws the phone
        // drawable through the active application instance and caches a new weak reference.
        if (sMobileMarkIcon != null && sMobileMarkIcon.get() != null) {
            return sMobileMarkIcon.get();
        }
        Context context = LauncherApplication.getActiveInstance();
        Bitmap iconBitmap = GraphicUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_public_phone_filled));
        sMobileMarkIcon = new WeakReference<>(iconBitmap);
        return iconBitmap;
    }
}
