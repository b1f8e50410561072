/*
 * Counts how the free cells of each workspace screen split into rectangles of various sizes, and
 * reports the results as two events. This happens at most once every seven days. A background task
 * checks the stored last-report time, then walks every CellLayout child of the workspace. Each
 * screen is filled greedily with the largest rectangle types first, and the covered cells are
 * marked in the layout's checked grid so that no cell is counted twice. Counts go into each
 * layout's own map and into a shared map summed over all screens, both keyed "X*Y", and are then
 * formatted and sent, per-screen first and totals second.
 */
package com.huawei.android.launcher;

import android.view.ViewGroup;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EmptyCellReporterUtils {
    private static final String TAG = "EmptyCellReporterUtils";

    /**
     * Totals per "X*Y" rectangle type, summed over every screen; cleared at the start of each scan
     * and read by reportTotalEmptyCount.
     */
    private Map<String, Integer> mAllEmptyCellMap = new HashMap<>(32);
    /**
     * Candidate rectangle sizes for the layout being scanned, rebuilt and re-sorted for each
     * CellLayout.
     */
    private List<SpanConfig> mSpanConfigList = new ArrayList<>(32);

    private EmptyCellReporterUtils() {
    }

    /**
     * Returns the one shared instance, created lazily through SingletonHolder on first use.
     */
    public static synchronized EmptyCellReporterUtils getInstance() {
        return SingletonHolder.EMPTY_CELL_REPORTER_UTILS;
    }

    public void checkToReporterAllEmptyCellOnWeek(final Launcher launcher) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            if (launcher == null) {
                return;
            }
            long lastReportTime = Settings.getLastReportEmptyCellTime();
            long currentTime = System.currentTimeMillis();
            // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which fits in an int, so the product does not
            // overflow before it is compared with the long difference.
            boolean isNeedReport = currentTime - lastReportTime > 7 * 24 * 3600 * 1000;
            if (isNeedReport) {
                Logger.info(TAG, "report");
                // The scan has to run first, because both report methods only read the maps it
                // fills.
                setEmptyCellCountMap(launcher);
                reportAllCellLayoutEmptyCount(launcher);
                reportTotalEmptyCount(launcher);
                lastReportTime = currentTime;
            }
            // Written on every run; when no report is due, the old time is stored again, so the
            // seven-day window keeps its start.
            Settings.setLastReportEmptyCellTime(launcher, lastReportTime);
        }, "EmptyCellReporterUtils.checkToReporterAllEmptyCellOnWeek"));
    }

    private void setEmptyCellCountMap(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // Clearing here limits the totals to this scan rather than adding to earlier ones.
        mAllEmptyCellMap.clear();
        ViewGroup workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        for (int index = 0; index < workspace.getChildCount(); index++) {
            if (workspace.getChildAt(index) instanceof CellLayout) {
                Logger.info(TAG, "set empty cell count map, index =" + index);
                setCellLayoutEmptyCellCountMap((CellLayout) workspace.getChildAt(index));
            }
        }
    }

    private void reportTotalEmptyCount(Launcher launcher) {
        List<String> data = new ArrayList<>(32);
        Iterator<Map.Entry<String, Integer>> allCellIterator = mAllEmptyCellMap.entrySet().iterator();
        while (allCellIterator.hasNext()) {
            Map.Entry<String, Integer> entry = allCellIterator.next();
            // Each entry becomes "[type,count]", for example "[1*2,3]", in HashMap iteration
            // order, which is not fixed.
            data.add(String.format(Locale.ENGLISH, "[%s,%d]", entry.getKey(), entry.getValue()));
        }
        Logger.info(TAG, "reportTotalEmptyCount data =" + data.toString());
        LauncherReporter.reportData(launcher, 946,
                "{\"alldata\":\"%s\"}", data.toString());
        data.clear();
    }

    private void reportAllCellLayoutEmptyCount(Launcher launcher) {
        if (launcher == null) {
            return;
        }
        ViewGroup workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        List<String> data = new ArrayList<>(32);
        for (int index = 0; index < workspace.getChildCount(); index++) {
            if (workspace.getChildAt(index) instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) workspace.getChildAt(index);
                if (cellLayout.getEmptyCellCountMap() != null) {
                    Iterator<Map.Entry<String, Integer>> cellLayoutIterator = cellLayout.getEmptyCellCountMap().entrySet().iterator();
                    while (cellLayoutIterator.hasNext()) {
                        Map.Entry<String, Integer> entry = cellLayoutIterator.next();
                        // Entries are "[childIndex,type,count]", where childIndex is the position
                        // among all workspace children, not only among CellLayouts.
                        data.add(String.format(Locale.ENGLISH, "[%d,%s,%d]", index, entry.getKey(), entry.getValue()));
                    }
                }
            }
        }
        Logger.info(TAG, "reportAllCellLayoutEmptyCount data =" + data.toString());
        LauncherReporter.reportData(launcher, 945,
                "{\"data\":\"%s\"}", data.toString());
        data.clear();
    }

    private void setCellLayoutEmptyCellCountMap(CellLayout cellLayout) {
        if (cellLayout == null || cellLayout.getEmptyCellCountMap() == null
                || cellLayout.mLayoutInfo == null || cellLayout.getOccupy() == null) {
            return;
        }
        // The counts and the checked grid are reset because isTargetCellHasEmptySpan skips cells
        // that are already marked and would otherwise see marks from an earlier scan.
        cellLayout.getEmptyCellCountMap().clear();

        for (int screenX = 0; screenX < cellLayout.mLayoutInfo.getCellNumX(); screenX++) {
            for (int screenY = 0; screenY < cellLayout.mLayoutInfo.getCellNumY(); screenY++) {
                cellLayout.getHasCheckEmpty()[screenX][screenY] = false;
            }
        }
        mSpanConfigList.clear();
        int emptyCount = getEmptyCellCount(cellLayout);
        int cellNumX = cellLayout.mLayoutInfo.getCellNumX();
        int cellNumY = cellLayout.mLayoutInfo.getCellNumY();

        // Every size from 1x1 up to the whole grid is listed, so a 4x5 grid gives 20 types.
        for (int spanX = 1; spanX <= cellNumX; spanX++) {
            for (int spanY = 1; spanY <= cellNumY; spanY++) {
                mSpanConfigList.add(new SpanConfig(spanX, spanY));
            }
        }
        sortList();

        // Largest spans first; single cells are not counted as a span type
        for (SpanConfig spanConfig : mSpanConfigList) {
            int spanX = spanConfig.mSpanX;
            int spanY = spanConfig.mSpanY;
            if (spanX == 1 && spanY == 1) {
                continue;
            }
            // A type whose area exceeds the free cells still uncovered cannot fit and is skipped.
            // Example: a 2x2 grid with cell (1,1) occupied starts with 3 free. 2*2 (area 4) is
            // skipped. The first 2-cell type placed at (0,0) leaves 1, so the other 2-cell type is
            // then skipped.
            if (spanX * spanY <= emptyCount) {
                emptyCount = getEmptyCount(cellLayout, emptyCount, spanX, spanY);
            }
        }
    }

    /**
     * Tries each free, unchecked cell as the top-left corner of a spanX by spanY rectangle and
     * subtracts the area of each one placed. Rectangles placed earlier in the same pass mark their
     * cells, so later corners cannot overlap them.
     */
    private int getEmptyCount(CellLayout cellLayout, int emptyCount, int spanX, int spanY) {
        for (int screenX = 0; screenX < cellLayout.mLayoutInfo.getCellNumX(); screenX++) {
            for (int screenY = 0; screenY < cellLayout.mLayoutInfo.getCellNumY(); screenY++) {
                if (cellLayout.getOccupy().isOccupied(screenX, screenY)) {
                    continue;
                }
                if (cellLayout.getHasCheckEmpty()[screenX][screenY]) {
                    continue;
                }
                if (isTargetCellHasEmptySpan(cellLayout, screenX, screenY, spanX, spanY)) {
                    emptyCount -= spanX * spanY;
                }
            }
        }
        return emptyCount;
    }

    private void sortList() {
        mSpanConfigList.sort(new Comparator<SpanConfig>() {
            @Override
            public int compare(SpanConfig o1, SpanConfig o2) {
                // Larger area sorts first; among equal areas, the smaller spanX + spanY sum (the
                // squarer shape) comes first, so 2*2 precedes 1*4.
                if (o1.mSpanX * o1.mSpanY > o2.mSpanX * o2.mSpanY) {
                    return -1;
                }
                if (o1.mSpanX * o1.mSpanY < o2.mSpanX * o2.mSpanY) {
                    return 1;
                }
                if (o1.mSpanX + o1.mSpanY > o2.mSpanX + o2.mSpanY) {
                    return 1;
                }
                if (o1.mSpanX + o1.mSpanY < o2.mSpanX + o2.mSpanY) {
                    return -1;
                }
                return Integer.compare(o1.mSpanY, o1.mSpanX);
            }
        });
    }

    private boolean isTargetCellHasEmptySpan(CellLayout cellLayout, int spanCellX,
            int spanCellY, int cellRangeSpanX, int cellRangeSpanY) {
        if (cellLayout == null || cellLayout.mLayoutInfo == null
                || cellLayout.getOccupy() == null
                || cellLayout.getHasCheckEmpty() == null) {
            return false;
        }
        // Rectangles that would run past the grid's right or bottom edge are rejected before any
        // array access.
        if (spanCellX + cellRangeSpanX > cellLayout.mLayoutInfo.getCellNumX()) {
            return false;
        }
        if (spanCellY + cellRangeSpanY > cellLayout.mLayoutInfo.getCellNumY()) {
            return false;
        }
        boolean isEmpty = true;
        for (int screenX = spanCellX; screenX < spanCellX + cellRangeSpanX; screenX++) {
            for (int screenY = spanCellY; screenY < spanCellY + cellRangeSpanY; screenY++) {
                // Any occupied cell, or any cell already claimed by an earlier rectangle,
                // disqualifies this one.
                if (cellLayout.getOccupy().isOccupied(screenX, screenY)
                        || cellLayout.getHasCheckEmpty()[screenX][screenY]) {
                    isEmpty = false;
                    break;
                }
            }
        }
        // On success the cells are claimed, and the type's count is raised in both this layout's
        // map and the shared total map.
        if (isEmpty) {
            for (int screenX = spanCellX; screenX < spanCellX + cellRangeSpanX; screenX++) {
                for (int screenY = spanCellY; screenY < spanCellY + cellRangeSpanY; screenY++) {
                    cellLayout.getHasCheckEmpty()[screenX][screenY] = true;
                }
            }
            String type = cellRangeSpanX + "*" + cellRangeSpanY;
            if (cellLayout.getEmptyCellCountMap().containsKey(type)) {
                Logger.info(TAG, "target put type = " + type + "count = " + (cellLayout.getEmptyCellCountMap().get(type) + 1));
                cellLayout.getEmptyCellCountMap().put(type, cellLayout.getEmptyCellCountMap().get(type) + 1);
            } else {
                Logger.info(TAG, "target put type=" + type + "count = 1");
                cellLayout.getEmptyCellCountMap().put(type, 1);
            }
            if (this.mAllEmptyCellMap.containsKey(type)) {
                Logger.info(TAG, "all put type = " + type + "count = " + (this.mAllEmptyCellMap.get(type) + 1));
                this.mAllEmptyCellMap.put(type, this.mAllEmptyCellMap.get(type) + 1);
            } else {
                Logger.info(TAG, "all put type=" + type + "count = 1");
                this.mAllEmptyCellMap.put(type, 1);
            }
        }
        return isEmpty;
    }

    /**
     * Counts the cells not marked occupied; returns 0 when the layout, its occupancy or its layout
     * info is missing.
     */
    private static int getEmptyCellCount(CellLayout cellLayout) {
        if (cellLayout == null || cellLayout.getOccupy() == null || cellLayout.mLayoutInfo == null) {
            return 0;
        }
        int count = 0;
        for (int screenX = 0; screenX < cellLayout.mLayoutInfo.getCellNumX(); screenX++) {
            for (int screenY = 0; screenY < cellLayout.mLayoutInfo.getCellNumY(); screenY++) {
                if (!cellLayout.getOccupy().isOccupied(screenX, screenY)) {
                    count += 1;
                }
            }
        }
        return count;
    }

    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which the JVM does once under its class
         * initialization lock.
         */
        private static final EmptyCellReporterUtils EMPTY_CELL_REPORTER_UTILS = new EmptyCellReporterUtils();
    }

    /**
     * One candidate rectangle size, spanX columns by spanY rows.
     */
    private static class SpanConfig {
        private int mSpanX;
        private int mSpanY;

        SpanConfig(int spanX, int spanY) {
            this.mSpanX = spanX;
            this.mSpanY = spanY;
        }
    }
}
