/*
 * Packs preview items into a rows-by-columns boolean occupancy matrix. It scans cells in row-major
 * order and, at each free cell, places the first remaining item that LayoutPoint.canItemLayout
 * accepts there, removing that item from the caller's list. findFormLayoutRows uses this to report
 * a row count and can write the chosen cells back into the items. canCardFolderLayout repeats the
 * packing over up to maxLayers matrices and checks whether a 2x2 slot stays free.
 * getHalfScreenLayoutRow delegates a group's row count to ScreenLayoutInfo, and
 * downloadInfo2Shortcut turns an installed download placeholder into a ShortcutInfo.
 */
package com.huawei.android.launcher.wisdomlayout.layout;

import android.content.Context;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 在给定size的屏幕内能给一个专属组件找到位置
 */
public class ScreenLayoutUtil {
    /**
     * A static counter shared by all callers; this class only reads and writes it through its
     * getter and setter.
     */
    private static int sAddFormNum;

    /**
     * 找所有innerFormList里在指定行数里能布局满的行数
     *
     * @param innerFormList 内层组件
     * @param rowNum  屏幕行数
     * @param colNum  屏幕列数
     *
     * @return 布局完所有组件所需的行数，布局不完时为rowNum，参数无效时为0
     */
    public static int findFormLayoutRows(List<PreviewItemInfo> innerFormList, int rowNum, int colNum) {
        // Packs without writing any grid cell indexes back into the items.
        return findFormLayoutRows(innerFormList, rowNum, colNum, false);
    }

    public static int findFormLayoutRows(List<PreviewItemInfo> innerFormList, int rowNum, int colNum,
        boolean isGenerateCellIndex) {
        // The caller's list is consumed: null entries and every placed item are removed. Pass a
        // copy if the original list must survive.
        if (CollectionUtil.isListEmpty(innerFormList) || rowNum <= 0 || colNum <= 0) {
            Logger.warn("ScreenLayoutUtil ", "findFormLayoutRows error for invalid param");
            return 0;
        }
        innerFormList.removeIf(item -> item == null);

        int[] params = {rowNum, colNum};
        // Builds a rowNum x colNum array whose cells all start false, meaning free.
        boolean[][] matrix = (boolean[][]) Array.newInstance(boolean.class, params);
        for (int rowStartIndex = 0; rowStartIndex < rowNum; rowStartIndex++) {
            for (int colStartIndex = 0; colStartIndex < colNum; colStartIndex++) {
                LayoutPoint point = new LayoutPoint(rowNum, colNum, rowStartIndex, colStartIndex);
                // Each cell gets at most one placement attempt, and each placement uses the item's
                // top-left cell.
                int curRowNum = findFormLayoutRows(innerFormList, matrix, point, isGenerateCellIndex);
                if (innerFormList.isEmpty()) {
                    // Returns the start row of the final placement plus that item's row span. For
                    // example, if the last item has spanY 2 and is placed in row 1, the result is
                    // 3. A list holding only nulls becomes empty, so nothing is placed at the
                    // first cell and the result is 0.
                    return rowStartIndex + curRowNum;
                }
            }
        }
        // Reached when some items never fit.
        return rowNum;
    }

    /**
     * 在布局点放置一个能放下的组件，并从innerFormList中移除
     *
     * @param innerFormList      内层组件
     * @param matrix     布局区域
     * @param point 布局点
     *
     * @return 放置组件的行跨度，未放置时为0
     */
    private static int findFormLayoutRows(List<PreviewItemInfo> innerFormList, boolean[][] matrix,
        LayoutPoint point, boolean isGenerateCellIndex) {
        // 起始位置已经布局的返回0
        if (matrix[point.getStartRowIndex()][point.getStartColIndex()]) {
            return 0;
        }

        // First fit in list order, so sorting the list first (for example by size) decides which
        // items get priority.
        Optional<PreviewItemInfo> itemInfoOptional = findItem2Layout(innerFormList, point, matrix);
        if (!itemInfoOptional.isPresent()) {
            return 0;
        }

        PreviewItemInfo info = itemInfoOptional.get();
        point.setOccupied(info, matrix);
        if (isGenerateCellIndex) {
            // A new index takes the item's container and screen, with the column as cellX and the
            // row as cellY. An existing index keeps its screen and container and only has its cell
            // coordinates overwritten.
            GridCellIndex cellIndex = info.getGridCellIndex();
            if (cellIndex == null) {
                ItemInfo itemInfo = info.getItemInfo();
                GridCellIndex gridCell = new GridCellIndex(itemInfo.getContainer(), itemInfo.getScreenId(),
                        point.getStartColIndex(), point.getStartRowIndex());
                info.setGridCellIndex(gridCell);
            } else {
                Logger.warn("ScreenLayoutUtil ", "findFormLayoutRows cellIndex will be override");
                cellIndex.setCellX(point.getStartColIndex()).setCellY(point.getStartRowIndex());
            }
        }
        innerFormList.remove(info);
        // Returns the row span so the caller can compute the rows used.
        return info.getItemInfo().getSpanY();
    }

    private static Optional<PreviewItemInfo> findItem2Layout(List<PreviewItemInfo> innerFormList, LayoutPoint point,
        boolean[][] matrix) {
        for (PreviewItemInfo nextInfo : innerFormList) {
            if (point.canItemLayout(nextInfo, matrix)) {
                return Optional.of(nextInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * 获得半屏共同体布局所需的行数
     *
     * @param itemGroup 共同体
     * @param rowCount  当前行数
     * @param columns   当前列数
     * @return 行数
     */
    public static int getHalfScreenLayoutRow(ItemInfoGroup itemGroup, int rowCount, int columns) {
        // Returns 0 for a null or non-half-screen group, and also for a non-positive size.
        if (itemGroup == null || !itemGroup.isHalfScreen()) {
            Logger.warn("ScreenLayoutUtil ", "getHalfScreenLayoutRow error for invalid group");
            return 0;
        }
        if (rowCount <= 0 || columns <= 0) {
            Logger.warn("ScreenLayoutUtil ", "getHalfScreenLayoutRow error for invalid size");
            return 0;
        }
        ScreenLayoutInfo layoutMgr = new ScreenLayoutInfo(rowCount, columns);
        // Lays out a new list built from the span-sorted items. A failure returns rowCount + 1,
        // one more than the available rows.
        if (!layoutMgr.layoutItem(itemGroup, new ArrayList<>(itemGroup.getSpanSortedItems()), false)) {
            return rowCount + 1;
        }
        // On success, returns the highest row ScreenLayoutInfo reports as used.
        int curMaxRow = layoutMgr.getCurMaxRow();
        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
            Logger.info("ScreenLayoutUtil ", "getHalfScreenRow " + itemGroup.getClassificationType()
                + " row=" + curMaxRow);
        }
        return curMaxRow;
    }

    /**
     * 判断是否能创建卡片文件夹。
     * 在指定行数里能不能布局一个卡片文件夹
     *
     * @param formList  组件列表
     * @param maxLayers 最大层数
     * @param rowCount  行数
     * @param colCount  列数
     * @return 能否布局
     */
    public static boolean canCardFolderLayout(List<PreviewItemInfo> formList, int maxLayers, int rowCount,
            int colCount) {
        // With maxLayers of 0 or less the loop never runs; curLayerIndex 0 fails the 0+1 <
        // maxLayers test and the matrix list is empty, so the result is false.
        if (rowCount <= 0 || colCount <= 0) {
            Logger.warn("ScreenLayoutUtil ", "canCardFolderLayout error for invalid param");
            return false;
        }
        // 列表为空时直接返回true
        if (CollectionUtil.isListEmpty(formList)) {
            return true;
        }
        int curLayerIndex = 0;
        // Each pass packs a fresh matrix and appends it, while formList is drained across passes.
        List<boolean[][]> tempMatrixList = new ArrayList<>(maxLayers);
        while (curLayerIndex < maxLayers) {
            // 所有组件已布局完，判断剩余空间
            if (isAllFormLayout(formList, tempMatrixList, rowCount, colCount)) {
                // Example: with maxLayers 3, if everything fits in the first matrix (curLayerIndex
                // 0), then 0+1 < 3 and the answer is true without checking free space.
                return canCardFolderLayout(tempMatrixList, maxLayers, curLayerIndex, rowCount, colCount);
            }
            curLayerIndex++;
        }

        // Reached when items remain after maxLayers passes. curLayerIndex equals maxLayers here,
        // so the result depends only on whether any matrix still has a free 2x2 slot.
        return canCardFolderLayout(tempMatrixList, maxLayers, curLayerIndex, rowCount, colCount);
    }

    /**
     * 布局能否全部布满
     *
     * @param innerFormList      组件列表
     * @param out       当前的布局矩阵集合
     * @param rowNum      行数
     * @param colNum      列数
     * @return 能否布满
     */
    private static boolean isAllFormLayout(List<PreviewItemInfo> innerFormList, List<boolean[][]> out, int rowNum,
        int colNum) {
        int[] params = {rowNum, colNum};
        // Uses a fresh matrix per call and appends it to out whether or not every item fit.
        boolean[][] matrix = (boolean[][]) Array.newInstance(boolean.class, params);
        for (int rowStartIndex = 0; rowStartIndex < rowNum; rowStartIndex++) {
            for (int colStartIndex = 0; colStartIndex < colNum; colStartIndex++) {
                LayoutPoint point = new LayoutPoint(rowNum, colNum, rowStartIndex, colStartIndex);
                findFormLayoutRows(innerFormList, matrix, point, false);
                if (innerFormList.isEmpty()) {
                    out.add(matrix);
                    return true;
                }
            }
        }
        out.add(matrix);
        return innerFormList.isEmpty();
    }

    /**
     * 在指定行数里能不能布局一个卡片文件夹
     *
     * @param tempMatrixList 尝试在一屏中布局的布局矩阵集合
     * @param maxLayers 最大层数
     * @param curLayerIndex 当前的层下标
     * @param rowNum  行数
     * @param colNum  列数
     * @return 能否布局
     */
    private static boolean canCardFolderLayout(List<boolean[][]> tempMatrixList, int maxLayers, int curLayerIndex,
        int rowNum, int colNum) {
        // 未到最后一层时可以布局
        if (curLayerIndex + 1 < maxLayers) {
            return true;
        }
        // 每一屏布局矩阵只要有空间，就返回true
        for (boolean[][] tempMatrix : tempMatrixList) {
            if (canCardFolderLayout(tempMatrix, rowNum, colNum)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 能否布局卡片文件夹
     *
     * @param matrix 布局矩阵
     * @param rowNum  行数
     * @param colNum  列数
     * @return 能否布局
     */
    private static boolean canCardFolderLayout(boolean[][] matrix, int rowNum, int colNum) {
        // 伪造一个2x2的itemInfo，用于占位
        PreviewItemInfo info = new PreviewItemInfo(new ItemInfo());
        info.getItemInfo().setSpanX(2).
            setSpanY(2);
        // Returns true at the first cell where the 2x2 placeholder is accepted; the matrix is only
        // tested, never marked.
        for (int rowStartIndex = 0; rowStartIndex < rowNum; rowStartIndex++) {
            for (int colStartIndex = 0; colStartIndex < colNum; colStartIndex++) {
                LayoutPoint point = new LayoutPoint(rowNum, colNum, rowStartIndex, colStartIndex);
                if (point.canItemLayout(info, matrix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将DB里的下载信息转换为快捷应用方式
     *
     * @param context  context
     * @param itemInfo 组件
     * @return 快捷应用方式
     */
    public static Optional<ShortcutInfo> downloadInfo2Shortcut(Context context, ItemInfo itemInfo) {
        // Also returns empty when the app is not installed or has no launchable activities for the
        // item's user.
        if (!(itemInfo instanceof DownloadCutInfo) || context == null) {
            return Optional.empty();
        }
        // 下载信息转换更新为快捷应用
        DownloadCutInfo downloadCutInfo = (DownloadCutInfo) itemInfo;
        String pkgName = downloadCutInfo.getDownloadAppId();
        if (!PackageManagerHelper.isApkInstalled(context, pkgName)) {
            return Optional.empty();
        }
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        List<LauncherActivityInfoCompat> infoCompatList =
            launcherApps.getActivityList(pkgName, downloadCutInfo.getUser());
        if (CollectionUtil.isListEmpty(infoCompatList)) {
            return Optional.empty();
        }
        IconCache iconCache = LauncherApplication.getActiveInstance().getIconCache();
        // Builds the shortcut from the first activity returned, using the active application's
        // icon cache.
        ItemInfo shortcutInfo =
            new ShortcutInfo(infoCompatList.get(0), downloadCutInfo.getUser(), iconCache, null);
        // Keeps the placeholder's id and grid cell position on the new shortcut.
        shortcutInfo.setId(itemInfo.getId());
        shortcutInfo.getGridCell().getCellIndex().copyFromOther(itemInfo.getGridCell().getCellIndex());
        return Optional.of((ShortcutInfo) shortcutInfo);
    }

    public static int getAddFormNum() {
        return sAddFormNum;
    }

    public static void setAddFormNum(int formNum) {
        ScreenLayoutUtil.sAddFormNum = formNum;
    }
}
