/*
 * Models one launcher screen as a grid of preview items. Each item is stored only at its top-left
 * anchor cell, and a parallel boolean grid marks every cell any item covers. Items are placed
 * either at an explicit point or by a row-major scan that puts the first pending item that fits
 * into each free cell; every placement also updates the max-row counters, the item lists and the
 * fill status. Adjustment passes (main-screen shifting, up/down and left/right swaps, folder
 * moves, mirroring) only move anchor references, so they must be followed by resetOccupiedStatus,
 * which rebuilds the boolean grid and every derived counter from the anchors. The finished layout
 * is read out as views, as database ContentValues, or written back into the items as container,
 * screen and cell coordinates.
 */
package com.huawei.android.launcher.wisdomlayout.layout;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.color.ColorType;
import com.huawei.android.launcher.wisdomlayout.color.ColorUtil;
import com.huawei.android.launcher.wisdomlayout.util.CombineItemsUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds mutable layout state for one screen; the anchor grid mOccupiedItem is the source of truth,
 * and mIsOccupied, the counters and the item lists are derived from it.
 */
public class ScreenLayoutInfo {
    // fill state of a screen
    public enum LayoutStatus {
        /**
         * Only the constructor sets EMPTY; markScreenLayoutStatus moves the status only to
         * HALF_FULL or FULL and never back to EMPTY.
         */
        EMPTY,
        HALF_FULL,
        FULL
    }

    // start point of layout
    public enum StartPoint {
        /**
         * Used by getNewCell to mirror anchors: RIGHT_TOP flips columns, LEFT_BOTTOM flips rows,
         * RIGHT_BOTTOM flips both, and LEFT_TOP keeps positions.
         */
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM
    }

    private static final String TAG = "ScreenLayoutInfo ";

    // layout info in this screen,
    // array index means row and column index
    private PreviewItemInfo[][] mOccupiedItem;

    // current max row number in this screen
    private int mCurMaxRow = 0;

    // max row number of form or widget in this screen
    private int mCurMaxCardRow = 0;

    // store all items has layout in this screen
    private List<PreviewItemInfo> mItemList = new ArrayList<>();

    // store all items is form or widget in this screen and has layout
    private List<PreviewItemInfo> mFormAndWidget = new ArrayList<>();

    // column index of last row which has item occupied
    private int mLastRowOccupiedCol = 0;

    // column index of last form or widget row which has item occupied
    private int mLastCardRowOccupiedCol = 0;

    // cell num for x, actually it is column num
    private int mCellNumX;

    // cell num for y, actually it is row num
    private int mCellNumY;

    // record layout status of this screen
    private LayoutStatus mLayoutStatus;

    // last position which has item occupied on this screen, it is guidance for place new item
    private LayoutPoint mLastOccupiedPoint;

    // to identify the cell is  not occupied or occupied
    private boolean[][] mIsOccupied;

    // first row of the combined part of this screen
    private int mCombinedStartRow;

    // whether this screen is a combined screen
    private boolean mIsCombinedScreen;

    // screen index
    private int mScreenIndex = -1;

    // whether this screen is default screen
    private boolean mIsDefaultPage;

    // screen id
    private long mScreenId;

    /**
     * ScreenLayoutInfo Constructor, will init cellNum and layout info
     *
     * @param cellNumX : cell total number in X direction
     * @param cellNumY : cell total number in Y direction
     */
    public ScreenLayoutInfo(int cellNumX, int cellNumY) {
        mCellNumX = cellNumX;
        mCellNumY = cellNumY;
        mLayoutStatus = LayoutStatus.EMPTY;
        // Both grids are indexed [row][column], so their first dimension is the Y cell count.
        mOccupiedItem = new PreviewItemInfo[mCellNumY][mCellNumX];
        mIsOccupied = new boolean[mCellNumY][mCellNumX];
        // reset clears the counters and lists; mLastOccupiedPoint starts as null and the status
        // starts as EMPTY.
        reset();
    }

    public boolean[][] getIsOccupied() {
        // Copies row by row, so a caller that edits the returned grid cannot change this screen's
        // occupancy.
        boolean[][] isOccupied = new boolean[mCellNumY][mCellNumX];
        for (int i = 0; i < mCellNumY; i++) {
            System.arraycopy(mIsOccupied[i], 0, isOccupied[i], 0, mCellNumX);
        }
        return isOccupied;
    }

    /**
     * layout a preview item on this screen
     *
     * @param item :which layout to the screen
     * @return layout result, true for succeed, otherwise return false
     */
    public boolean layoutItem(PreviewItemInfo item) {
        if (item == null) {
            Logger.warn(TAG, "layoutItem error for item null");
            return false;
        }

        ItemInfo itemInfo = item.getItemInfo();
        GridCellIndex gridCellIndex = item.getGridCellIndex();
        LayoutPoint point;
        // A stored GridCellIndex takes precedence over the cell coordinates kept on the ItemInfo
        // itself; LayoutPoint takes the grid size and indices in row-then-column order.
        if (gridCellIndex != null) {
            point = new LayoutPoint(mCellNumY, mCellNumX,
                    gridCellIndex.getCellY(), gridCellIndex.getCellX());
        } else {
            point = new LayoutPoint(mCellNumY, mCellNumX,
                    itemInfo.getCellY(), itemInfo.getCellX());
        }

        return layoutItem(item, point);
    }

    /**
     * layout a preview item on this screen
     *
     * @param item the item will layout on the screen
     * @param point the point where item will layout on this screen
     * @return layout result, true for succeed, otherwise return false
     */
    public boolean layoutItem(PreviewItemInfo item, LayoutPoint point) {
        if (item == null || item.getItemInfo() == null) {
            Logger.warn(TAG, "layoutItem failed for invalid param");
            return false;
        }

        if (point == null || !point.isStartPositionValid()) {
            Logger.warn(TAG, "layoutItem failed layout point invalid");
            return false;
        }

        // Rejects the item when canItemLayout reports that its span cannot be placed at this point
        // on the current occupancy grid.
        if (!point.canItemLayout(item, mIsOccupied)) {
            Logger.warn(TAG, "layoutItem failed no enough space");
            return false;
        }

        // Marks the covered cells before anything else records the item, so later placements in
        // the same pass see them as taken.
        point.setOccupied(item, mIsOccupied);
        // Only the anchor cell holds the item reference; the other cells the item covers stay null
        // here and are marked only in mIsOccupied.
        mOccupiedItem[point.getStartRowIndex()][point.getStartColIndex()] = item;

        updateMaxRow(item, point);
        // Status is updated from the anchor cell; a point lying before the last recorded point
        // leaves the status unchanged.
        markScreenLayoutStatus(point.getStartRowIndex(), point.getStartColIndex());
        return true;
    }

    /**
     * update this screen max row value, And add item to mItemList for append new item to this screen
     *
     * @param item item will layout
     * @param point the point where item will layout on this screen
     */
    private void updateMaxRow(PreviewItemInfo item, LayoutPoint point) {
        // Called once per anchored item, either during placement or during the row-major rebuild
        // in resetOccupiedStatus.
        if (item == null || point == null) {
            return;
        }

        // the end row and column
        int maxRow = point.getStartRowIndex() + item.getSpanY();
        int maxCol = point.getStartColIndex() + item.getSpanX();

        // update current max row index
        mCurMaxRow = Math.max(mCurMaxRow, maxRow);
        // Ties count as well, so among items ending on the deepest row, the one processed last
        // sets mLastRowOccupiedCol.
        if (mCurMaxRow == maxRow) {
            mLastRowOccupiedCol = maxCol;
        }

        mItemList.add(item);

        // Only form-like items feed mFormAndWidget and the card-row counters; plain shortcuts stop
        // here.
        if (!isLikeForm(item.getItemInfo())) {
            return;
        }

        mFormAndWidget.add(item);

        // Same tie rule as the general max row, but limited to form-like items.
        mCurMaxCardRow = Math.max(mCurMaxCardRow, maxRow);
        if (mCurMaxCardRow == maxRow) {
            mLastCardRowOccupiedCol = maxCol;
        }
    }

    /**
     * check whether the item is form or widget
     *
     * @param item for check
     * @return check result, true for is form or widget, otherwise is false
     */
    private boolean isLikeForm(ItemInfo item) {
        boolean isForm = item instanceof LauncherAbilityFormInfo
                || item instanceof FormStackInfo || item instanceof FormCombinationInfo;
        // Folders are grouped with widgets, so they count toward the card-row counters too.
        boolean isWidget = item instanceof LauncherAppWidgetInfo || item instanceof FolderInfo;
        return isForm || isWidget;
    }

    /**
     * reset max row index
     */
    private void reset() {
        // Leaves both grids, mLayoutStatus and mLastOccupiedPoint as they are; callers clear those
        // separately when needed.
        mCurMaxRow = 0;
        mItemList.clear();
        mCurMaxCardRow = 0;
        mFormAndWidget.clear();
        mLastRowOccupiedCol = 0;
        mLastCardRowOccupiedCol = 0;
    }

    /**
     * layout items on main screen
     *
     * @param itemGroup : item groups to layout
     * @param previewItems : preview items to layout
     * @param isCross: whether laid out items are removed from the group
     * @param fromStart: whether to leave a row free below a one-row weather widget
     * @return layout result, true for succeed, otherwise return false
     */
    public boolean layoutItemOnMainScreen(ItemInfoGroup itemGroup, List<PreviewItemInfo> previewItems,
            boolean isCross, boolean fromStart) {
        if (itemGroup == null || itemGroup.isEmpty() || CollectionUtil.isListEmpty(previewItems)) {
            Logger.warn(TAG, "layoutItemOnMainScreen failed for invalid items");
            return false;
        }

        // Without a full-row weather widget among the items, the screen is laid out like any other
        // screen from the top-left cell.
        Optional<PreviewItemInfo> optionalItem = getWholeRowWeatherWidget(previewItems);
        if (!optionalItem.isPresent()) {
            return layoutItem(itemGroup, previewItems, isCross);
        }

        // The grids are emptied first, so any earlier layout on this screen is discarded.
        clearLayoutStatus();
        LayoutPoint point0 = new LayoutPoint(mCellNumY, mCellNumX, 0, 0);
        // The widget is taken out of the list before the scan so the scan cannot place it a second
        // time.
        previewItems.remove(optionalItem.get());
        // The widget is pinned at row 0, column 0; the result of this placement is not checked.
        layoutItem(optionalItem.get(), point0);

        // Example: a widget with spanY 1 and fromStart set gives a scan start of row 2, leaving
        // row 1 blank; with spanY 2 the scan starts right at row 2.
        int rowIndex = optionalItem.get().getSpanY();
        // main screen from second row
        if (rowIndex <= 1 && fromStart) {
            rowIndex += 1;
        }

        LayoutPoint point = new LayoutPoint(mCellNumY, mCellNumX, rowIndex, 0);
        // mixLayout is false on this path, so the group keeps its items whatever isCross is;
        // isCross only reaches the path without a weather widget.
        return layoutItemFromPoint(itemGroup, previewItems, point, false);
    }

    private Optional<PreviewItemInfo> getWholeRowWeatherWidget(List<PreviewItemInfo> previewItems) {
        // Returns the first matching widget in list order; null entries and non-widget items are
        // skipped.
        for (PreviewItemInfo previewItem : previewItems) {
            if (previewItem == null) {
                continue;
            }
            ItemInfo itemInfo = previewItem.getItemInfo();
            if (!(itemInfo instanceof LauncherAppWidgetInfo)) {
                continue;
            }

            if (WisdomLayoutUtil.isWeatherWidgetOnScreenTop(itemInfo)) {
                return Optional.of(previewItem);
            }
        }
        return Optional.empty();
    }

    /**
     * layout items on the screen
     *
     * @param itemGroup : item group to layout
     * @param previewItems : preview items to layout
     * @param mixLayout: whether laid out items are removed from the group
     * @return layout result, true for succeed, otherwise return false
     */
    public boolean layoutItem(ItemInfoGroup itemGroup, List<PreviewItemInfo> previewItems, boolean mixLayout) {
        if (itemGroup == null || itemGroup.isEmpty() || CollectionUtil.isListEmpty(previewItems)) {
            Logger.warn(TAG, "layoutItem failed for invalid items");
            return false;
        }

        // Discards any earlier layout, then scans the whole grid from the top-left cell.
        clearLayoutStatus();
        LayoutPoint point = new LayoutPoint(mCellNumY, mCellNumX, 0, 0);
        return layoutItemFromPoint(itemGroup, previewItems, point, mixLayout);
    }

    private void clearLayoutStatus() {
        // Empties the anchor grid and the occupancy grid, then resets the counters and lists.
        for (PreviewItemInfo[] items : mOccupiedItem) {
            Arrays.fill(items, null);
        }

        for (boolean[] occupied : mIsOccupied) {
            Arrays.fill(occupied, false);
        }

        reset();
    }

    /**
     * layout items on the screen start from the pointed point
     *
     * @param itemGroup : item group to layout
     * @param previewItems : preview items to layout
     * @param point: point to layout
     * @param mixLayout: whether laid out items are removed from the group
     * @return whether all items have been laid out
     */
    public boolean layoutItemFromPoint(ItemInfoGroup itemGroup, List<PreviewItemInfo> previewItems, LayoutPoint point,
            boolean mixLayout) {
        if (itemGroup == null || itemGroup.isEmpty() || CollectionUtil.isListEmpty(previewItems)) {
            Logger.warn(TAG, "layoutItemFromPoint failed for invalid items");
            return false;
        }

        if (point == null || !point.isStartPositionValid()) {
            Logger.warn(TAG, "layoutItemFromPoint failed layout point invalid");
            return false;
        }

        // fill cells one by one from the start point
        for (int i = point.getStartRowIndex(); i < mCellNumY; ++i) {
            for (int j = 0; j < mCellNumX; ++j) {
                LayoutPoint tmpPoint = new LayoutPoint(mCellNumY, mCellNumX, i, j);
                if (tmpPoint.isFrontOf(point)) {
                    continue;
                }
                // Greedy first-fit: each free cell takes the first pending item that fits there.
                findAndLayoutItem(itemGroup, previewItems, tmpPoint, mixLayout);
                // The status is marked at the cell where the last pending item was placed.
                if (previewItems.isEmpty()) {
                    markScreenLayoutStatus(i, j);
                    return true;
                }
            }
        }

        // When the cells run out, the status is marked at the bottom-right cell, which lies in the
        // last two rows and so counts as FULL.
        markScreenLayoutStatus(mCellNumY - 1, mCellNumX - 1);
        // Items that did not fit stay in previewItems, so the caller can carry them to another
        // screen.
        return previewItems.isEmpty();
    }

    private void findAndLayoutItem(ItemInfoGroup itemGroup, List<PreviewItemInfo> previewItems,
            LayoutPoint point, boolean mixLayout) {
        // A cell already covered by an earlier item cannot anchor anything, so the search is
        // skipped.
        if (mIsOccupied[point.getStartRowIndex()][point.getStartColIndex()]) {
            return;
        }

        Optional<PreviewItemInfo> optionalItem = findItem2Layout(previewItems, point);
        if (!optionalItem.isPresent()) {
            return;
        }

        // Places the item the same way the single-item layoutItem does, but leaves status marking
        // to the scanning caller.
        point.setOccupied(optionalItem.get(), mIsOccupied);
        mOccupiedItem[point.getStartRowIndex()][point.getStartColIndex()] = optionalItem.get();

        updateMaxRow(optionalItem.get(), point);
        // The item always leaves previewItems; it leaves the group only in mixed layout mode.
        previewItems.remove(optionalItem.get());
        if (mixLayout) {
            itemGroup.removeItem(optionalItem.get());
        }
    }

    /**
     * find one item to insert into this screen
     *
     * @return the item will to be append at the screen
     */
    private Optional<PreviewItemInfo> findItem2Layout(List<PreviewItemInfo> previewItems, LayoutPoint point) {
        // List order sets priority, so earlier entries win every cell they fit in, and later,
        // larger items may end up on another screen.
        for (PreviewItemInfo item : previewItems) {
            if (point.canItemLayout(item, mIsOccupied)) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    private void markScreenLayoutStatus(int startRowIndex, int startColIndex) {
        LayoutPoint curPoint = new LayoutPoint(mCellNumY, mCellNumX, startRowIndex, startColIndex);
        // Keeps the last occupied point moving only forward in scan order.
        if (curPoint.isFrontOf(mLastOccupiedPoint)) {
            return;
        }

        mLastOccupiedPoint = curPoint;

        // last two row for full state
        if (startRowIndex >= mCellNumY - 2) {
            mLayoutStatus = LayoutStatus.FULL;
        } else {
            mLayoutStatus = LayoutStatus.HALF_FULL;
        }
    }

    /**
     * get all views desigined to be displayed on this screen.
     */
    public List<Pair<View, GridCell>> getScreenViews() {
        // Sized for the worst case of one anchor per cell.
        List<Pair<View, GridCell>> screenViews = new ArrayList<>(mCellNumX * mCellNumY);

        for (int i = 0; i < mCellNumY; ++i) {
            for (int j = 0; j < mCellNumX; ++j) {
                PreviewItemInfo<?> item = mOccupiedItem[i][j];
                if (item == null) {
                    continue;
                }

                // Effectively-final copies of the loop indices are needed inside the lambda.
                final int col = j;
                final int row = i;
                // Items with no view are dropped, so the list can be shorter than the number of
                // anchors; entries come in row-major order.
                LayoutScreenCreator.getInstance().previewItem2View(item).ifPresent(view -> {
                    // Spans come from the ItemInfo, not from the preview wrapper.
                    Spans spans = new Spans(item.getItemInfo().getSpanX(), item.getItemInfo().getSpanY());
                    GridCell cell = new GridCell(col, row, spans);
                    screenViews.add(new Pair<>(view, cell));
                });
            }
        }

        return screenViews;
    }

    /**
     * get contentvalues list for save into db
     *
     * @return contentvalues for save
     */
    public List<ContentValues> generateDbContentValues() {
        Launcher launcher = Launcher.getLauncher();
        // An EMPTY screen yields an empty list as well, not only a missing launcher.
        if (launcher == null || mLayoutStatus == LayoutStatus.EMPTY) {
            Logger.warn(TAG, "generateDbContentValues fail for launcher null");
            return Collections.emptyList();
        }

        // Each anchored item is followed directly by the rows of its container contents.
        List<ContentValues> valuesList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < mCellNumY; ++i) {
            for (int j = 0; j < mCellNumX; ++j) {
                PreviewItemInfo item = mOccupiedItem[i][j];
                if (item == null) {
                    continue;
                }

                // An item with no ContentValues is skipped along with its folder, stack or
                // combination contents.
                Optional<ContentValues> optional = item.toContentValues(launcher);
                if (!optional.isPresent()) {
                    continue;
                }

                long id = item.getItemInfo().getId();
                // An id of -1 gets a new id from ModelWriter; the new id is written only into
                // these values, not back onto the item.
                if (id == -1L) {
                    id = ModelWriter.generateNewId(launcher);
                }
                optional.get().put("_id", id);

                valuesList.add(optional.get());
                addContainerItemContentsDbValues(item.getItemInfo(), launcher, valuesList);
            }
        }

        return valuesList;
    }

    /**
     * components covert into content values and add to list.
     *
     * @param itemInfo to be process <code>ItemInfo</code>
     * @param launcher <code>Launecher</code>
     * @param valuesList to receive content values
     */
    private void addContainerItemContentsDbValues(ItemInfo itemInfo, Launcher launcher,
        List<ContentValues> valuesList) {
        // Only three container kinds contribute child rows; any other item adds nothing here.
        if (itemInfo instanceof FolderInfo) {
            addFolderContentsDbValues((FolderInfo) itemInfo, launcher, valuesList);
        } else if (itemInfo instanceof FormStackInfo) {
            FormStackInfo formStack = (FormStackInfo) itemInfo;
            List<ItemInfo> itemInfoList = formStack.getFormList();
            int formNum = itemInfoList.size();
            int curr = formStack.getCurrentPage();
            // The rotation puts the current page last: with 3 forms and current page 1, offset is
            // 1, so forms 0, 1 and 2 get cellY 1, 2 and 0.
            int offset = formNum - curr - 1;
            for (int i = 0; i < formNum; ++i) {
                ItemInfo info = itemInfoList.get(i);
                // [0, formNum)
                int cellY = (i + offset) % formNum;
                // Writes the rotated index onto the child item itself before its values are built.
                info.setCellY(cellY);
                addItemDbValues(launcher, valuesList, info);
                // A combination inside a stack adds its own children right after its row.
                if (info instanceof FormCombinationInfo) {
                    addContainerItemContentsDbValues(info, launcher, valuesList);
                }
            }
        } else if (itemInfo instanceof FormCombinationInfo) {
            // Combination children are added directly, without recursing further.
            List<ItemInfo> itemInfoList = ((FormCombinationInfo) itemInfo).getChildList();
            for (ItemInfo item : itemInfoList) {
                addItemDbValues(launcher, valuesList, item);
            }
        }
    }

    private void addFolderContentsDbValues(FolderInfo folderInfo, Launcher launcher,
        List<ContentValues> valuesList) {
        List<ShortcutInfo> list = folderInfo.getFolderShortcutList();
        for (ShortcutInfo info : list) {
            addItemDbValues(launcher, valuesList, info);
        }
    }

    private void addItemDbValues(Launcher launcher, List<ContentValues> valuesList,
        ItemInfo info) {
        ContentValues values = new ContentValues();
        Optional<ShortcutInfo> optional = Optional.empty();
        if (info instanceof ShortcutInfo) {
            // Shortcuts go through downloadInfo2Shortcut; when it returns a replacement, that
            // replacement writes the values.
            optional = ScreenLayoutUtil.downloadInfo2Shortcut(launcher, (ShortcutInfo)info);
        }
        if (optional.isPresent()) {
            optional.get().onAddToDatabase(launcher, values);
        } else {
            info.onAddToDatabase(launcher, values);
        }
        // The id comes from the original info, even when a replacement shortcut wrote the other
        // columns.
        long id = info.getId();
        if (id == -1L) {
            id = ModelWriter.generateNewId(launcher);
        }
        values.put("_id", id);
        valuesList.add(values);
    }

    public void setItemsCoordinate() {
        // Uses -100 as the container value.
        setItemsCoordinate(-100);
    }

    /**
     * Writes each anchor's column into cellX and its row into cellY, with this screen's id, onto
     * the item.
     */
    public void setItemsCoordinate(int container) {
        for (int i = 0; i < mCellNumY; i++) {
            for (int j = 0; j < mCellNumX; j++) {
                PreviewItemInfo previewItemInfo = mOccupiedItem[i][j];
                if (previewItemInfo == null) {
                    continue;
                }

                GridCellIndex cellIndex = new GridCellIndex(container, mScreenId, j, i);
                // Can replace the screen id before it is copied onto the item.
                fixCellIndex(previewItemInfo, cellIndex);

                ItemInfo itemInfo = previewItemInfo.getItemInfo();
                itemInfo.setContainer(cellIndex.getContainer())
                        .setScreenId(cellIndex.getScreenId())
                        .setCellX(cellIndex.getCellX())
                        .setCellY(cellIndex.getCellY());
                if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
                    Logger.info(TAG, String.format(Locale.ENGLISH,"setItemsCoordinate item:%s", itemInfo));
                }

                // Containers then lay out or persist their own children.
                setContainerItemCoordinate(itemInfo);
            }
        }
    }

    private void fixCellIndex(PreviewItemInfo previewItemInfo, GridCellIndex cellIndex) {
        // Only the -101 container value changes the screen id; every other container keeps
        // mScreenId.
        if (cellIndex.getContainer() != -101L) {
            return;
        }

        GridCellIndex originIndex = previewItemInfo.getGridCellIndex();
        if (originIndex == null) {
            // Without a stored index the column becomes the screen id: an item in column 3 gets
            // screen id 3.
            cellIndex.setScreenId(cellIndex.getCellX());
        } else {
            cellIndex.setScreenId(originIndex.getScreenId());
        }
    }

    private void setContainerItemCoordinate(ItemInfo itemInfo) {
        if (itemInfo instanceof FolderInfo) {
            setFolderItemsCoordinate((FolderInfo) itemInfo);
        } else if (itemInfo instanceof FormStackInfo) {
            FormStackInfo formStackInfo = (FormStackInfo) itemInfo;
            // A stack refreshes its own info; the per-form cell rotation is done only in
            // addContainerItemContentsDbValues.
            formStackInfo.updateInfo();
            if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
                String content = Arrays.toString(formStackInfo.getFormList().toArray(new ItemInfo[0]));
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "setContainerItemCoordinate stack:%s, content:%s", formStackInfo.getTitle(), content));
            }
        } else if (itemInfo instanceof FormCombinationInfo) {
            FormCombinationInfo formCombinationInfo = (FormCombinationInfo) itemInfo;
            formCombinationInfo.updateChildInfoToDb();
            if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
                String content = Arrays.toString(formCombinationInfo.getChildList().toArray(new ItemInfo[0]));
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "setContainerItemCoordinate combination:%s, contents:%s",
                        formCombinationInfo.getTitle(), content));
            }
        }
    }

    private void setFolderItemsCoordinate(FolderInfo folderInfo) {
        // Folder page size comes from the device profile of the current launcher.
        int xNumFolder = Launcher.getLauncher().getDeviceProfile().getDeviceResource().getFolderCellMaxX();
        int yNumFolder = Launcher.getLauncher().getDeviceProfile().getDeviceResource().getFolderCellMaxY();
        // Children are split into pages of this many cells each.
        int itemsNumPerFolder = yNumFolder * xNumFolder;

        List<ShortcutInfo> containerItems = folderInfo.getFolderShortcutList();
        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
            String content = Arrays.toString(containerItems.toArray(new ShortcutInfo[0]));
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "setContainerItemCoordinate folder:%s, contents:%s", folderInfo.getTitle(), content));
        }

        long id = folderInfo.getId();
        for (int i = 0, size = containerItems.size(); i < size; i++) {
            ItemInfo itemInfo = containerItems.get(i);
            itemInfo.setContainer(id);

            // Example with a 3x3 folder: child 10 goes to page 1 with count 1, so cellX 1 and
            // cellY 0.
            int count = i % itemsNumPerFolder;
            itemInfo.setScreenId(i / itemsNumPerFolder)
                    .setCellX(count % xNumFolder)
                    .setCellY(count / xNumFolder);
        }
    }

    /**
     * adjust main screen, make first row icons at bottom
     */
    public void adjustMainScreen() {
        // Runs only on the default page with a full-width weather widget at the top-left cell and
        // a free bottom-right cell.
        if (!shouldAdjustMainScreen()) {
            return;
        }

        Logger.info(TAG, "adjustMainScreen begin");
        PreviewItemInfo item = mOccupiedItem[0][0];
        if (item == null || !(item.getItemInfo() instanceof LauncherAppWidgetInfo)) {
            return;
        }

        // The first candidate row is the one right below the widget; it then moves to the first
        // row below that holds an anchor.
        int startRow = ((LauncherAppWidgetInfo) item.getItemInfo()).getSpanY();
        startRow = getNotWeatherWidgetFirstRow(startRow);
        // Nothing sits below the widget, so there is nothing to move.
        if (startRow == mCellNumY) {
            return;
        }

        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
            Logger.info(TAG, "adjustMainScreen before " + dump());
        }

        // Shifts the content block so its last row lands on the bottom row: with 6 rows, a widget
        // of spanY 1 and items in rows 1 to 3, mCurMaxRow is 4 and rows 1 to 3 move down 2 to rows
        // 3 to 5.
        if (mCurMaxRow < mCellNumY) {
            int endRow = mCurMaxRow - 1;
            moveItemsDown(startRow, endRow);
        }

        // recalc start rowIndex after move down
        startRow += mCellNumY - mCurMaxRow;
        // force update status info
        resetOccupiedStatus();

        // With content only on the bottom row there is nothing left to reverse.
        if (startRow >= mCellNumY - 1) {
            if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
                Logger.info(TAG, "adjustMainScreen after " + dump());
            }
            return;
        }

        reverseFromStartRow(startRow);
        if (WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
            Logger.info(TAG, "adjustMainScreen after " + dump());
        }
    }

    private boolean shouldAdjustMainScreen() {
        if (!isMainWithWeatherWidget()) {
            return false;
        }

        // whether item at bottom right cell has occupied
        return !mIsOccupied[mCellNumY - 1][mCellNumX - 1];
    }

    /**
     * whether this screen has weather widget and show full width
     *
     * @return check result, true for yes, otherwise return false
     */
    public boolean isMainWithWeatherWidget() {
        // must default page
        if (!mIsDefaultPage) {
            // Only the default page can qualify.
            return false;
        }

        PreviewItemInfo item = mOccupiedItem[0][0];
        if (item == null || item.getItemInfo() == null) {
            return false;
        }

        if (!WisdomLayoutUtil.isWeatherWidget(item.getItemInfo())) {
            return false;
        }

        // whether weather widget show full width
        return item.getSpanX() == mCellNumX;
    }

    private void reverseFromStartRow(int startRow) {
        // Rebuilds occupancy first, because the moves before this point changed only anchor
        // references.
        resetOccupiedStatus();
        Pair<Boolean, Boolean> pair = calcuLastRowStatus();
        // first is true when the bottom row has no empty cell; second is true when every covered
        // bottom cell is anchored there by a one-column item.
        if (pair.first) {
            // last row is full, no need to adjust
            return;
        } else if (pair.second) {
            reverseStartLastRow(startRow);
        } else {
            // The bottom row mixes larger items with icons, so the whole block from startRow is
            // mirrored to the bottom-right instead.
            reverseAllRows(startRow);
        }

        // force update status info
        resetOccupiedStatus();
    }

    private Pair<Boolean, Boolean> calcuLastRowStatus() {
        int emptyCellNum = 0;
        int nonIconCellNum = 0;
        for (int j = 0; j < mCellNumX; ++j) {
            if (!mIsOccupied[mCellNumY - 1][j]) {
                emptyCellNum++;
                continue;
            }

            // A cell covered by an item anchored in a higher row is null here, so it counts as a
            // non-icon cell.
            PreviewItemInfo item = mOccupiedItem[mCellNumY - 1][j];
            if (item == null || item.getSpanX() != 1) {
                nonIconCellNum++;
            }
        }

        // Example with 4 columns: two one-wide icons and two empty cells give (false, true).
        return new Pair<>(emptyCellNum == 0, nonIconCellNum == 0);
    }

    private void reverseStartLastRow(int startRow) {
        // Gathers single-cell folders and widgets from the last two columns of the second-to-last
        // row and from the whole bottom row.
        List<PreviewItemInfo> folders = collectFoldersFromPoint();
        int iconCellNum = folders.size();
        // The merged folder needs the second-to-last column and the folders fill the cells to its
        // left, so with 4 columns at most 2 folders fit.
        if (iconCellNum > mCellNumX - 2) {
            return;
        }

        int endColIndex = mCellNumX - 2;
        // -1 means the row has too few shortcut icons left of endColIndex to give up one cell per
        // folder.
        int startColIndex = findStartCol(iconCellNum, endColIndex);
        if (startColIndex == -1) {
            return;
        }

        // Folders between the start column and endColIndex join the list as well, so they are kept
        // out of the merged folder.
        for (int i = startColIndex; i < endColIndex; ++i) {
            pickFolderOrWidget(folders, mCellNumY - 2, i);
        }

        List<PreviewItemInfo> onlyIcons = new ArrayList<>(2 * mCellNumX);
        // to get top icons
        for (int i = startColIndex; i < mCellNumX; ++i) {
            PreviewItemInfo item = mOccupiedItem[mCellNumY - 2][i];
            if (item == null || item.getSpanSize() != 1) {
                return;
            }

            if (item.getItemInfo() instanceof ShortcutInfo) {
                onlyIcons.add(item);
            }
        }

        // to get bottom icons
        for (int i = 0; i < mCellNumX; ++i) {
            PreviewItemInfo item = mOccupiedItem[mCellNumY - 1][i];
            if (item == null) {
                continue;
            }

            if (item.getItemInfo() instanceof ShortcutInfo) {
                onlyIcons.add(item);
            }
        }

        // Clears the gathered stretch of the second-to-last row and the whole bottom row before
        // rebuilding them.
        clearOccupiedItems(startColIndex);
        checkAddMiddleFolder(onlyIcons, folders);
        // moveRow works out to 1 here, so the rebuilt second-to-last row drops onto the now empty
        // bottom row.
        moveItemsDown(startRow, mCellNumY - 2);
    }

    private void clearOccupiedItems(int startColIndex) {
        for (int i = startColIndex; i < mCellNumX; ++i) {
            mOccupiedItem[mCellNumY - 2][i] = null;
        }

        for (int i = 0; i < mCellNumX; ++i) {
            mOccupiedItem[mCellNumY - 1][i] = null;
        }
    }

    private int findStartCol(int iconCellNum, int endColIndex) {
        // With no folders only the last two columns are gathered, so the stretch starts at
        // endColIndex.
        if (iconCellNum == 0) {
            return endColIndex;
        }

        // Scans leftward and counts only single-cell shortcuts: with 4 columns and one folder, a
        // shortcut in column 1 gives start column 1.
        for (int i = endColIndex - 1; i >= 0; --i) {
            PreviewItemInfo item = mOccupiedItem[mCellNumY - 2][i];
            if (item == null || item.getSpanSize() != 1) {
                continue;
            }

            if (item.getItemInfo() instanceof ShortcutInfo) {
                iconCellNum--;
            }

            if (iconCellNum == 0) {
                return i;
            }
        }

        return -1;
    }

    private List<PreviewItemInfo> collectFoldersFromPoint() {
        // Collects single-cell folders and widgets; the list is used by both reverseStartLastRow
        // and checkAddMiddleFolder.
        List<PreviewItemInfo> folderList = new ArrayList<>(8);

        // collect top folders and widget
        for (int i = mCellNumX - 2; i < mCellNumX; ++i) {
            pickFolderOrWidget(folderList, mCellNumY - 2, i);
        }

        // collect bottom folders and widget
        for (int i = 0; i < mCellNumX; ++i) {
            pickFolderOrWidget(folderList, mCellNumY - 1, i);
        }

        return folderList;
    }

    private void pickFolderOrWidget(List<PreviewItemInfo> folders, int startRow, int startCol) {
        PreviewItemInfo item = mOccupiedItem[startRow][startCol];
        // Only single-cell items are gathered; larger folders and widgets stay where they are.
        if (item == null || item.getSpanSize() != 1) {
            return;
        }

        ItemInfo itemInfo = item.getItemInfo();
        if (itemInfo instanceof FolderInfo || itemInfo instanceof LauncherAppWidgetInfo) {
            folders.add(item);
        }
    }

    private void checkAddMiddleFolder(List<PreviewItemInfo> onlyIcons, List<PreviewItemInfo> folders) {
        if (onlyIcons.isEmpty()) {
            return;
        }

        PreviewItemInfo item = onlyIcons.get(0);
        // The folder name comes from the first icon's color type, or the default name resource
        // when that icon has none.
        ColorType colorType = item.getColorType();
        // without a color type the default folder name is used
        String folderName = colorType != null
                ? ColorUtil.getColorFolderNameMap().get(colorType) : "@string/default_add_folder_name";
        FolderInfo folderInfo = CombineItemsUtil.createFolderInfo(CombineItemsUtil.CombinedFolderType.MIDDLE,
                folderName);
        for (PreviewItemInfo previewItem : onlyIcons) {
            // The casts hold because only ShortcutInfo items are put into onlyIcons.
            folderInfo.addNotRefreshCardfolderWorkspace((ShortcutInfo)previewItem.getItemInfo());
            ((ShortcutInfo)previewItem.getItemInfo()).setContainer(folderInfo.getId());
        }

        // Cell indices inside the folder are reset before its icon view is created.
        CombineItemsUtil.resetIconCellInFolder(folderInfo);
        CombineItemsUtil.createFolderIcon(folderInfo, false);
        PreviewItemInfo previewItem = new PreviewItemInfo<>(folderInfo).setTitle(folderInfo.getTitle());

        // The merged folder takes the second-to-last column of the second-to-last row.
        mOccupiedItem[mCellNumY - 2][mCellNumX - 2] = previewItem;
        // Folders fill the cells directly to the new folder's left in list order; with 4 columns
        // and 2 folders they take columns 0 and 1.
        int start = mCellNumX - 2 - folders.size();
        for (int i = start; i < mCellNumX - 2; ++i) {
            mOccupiedItem[mCellNumY - 2][i] = folders.get(i - start);
        }
    }

    private void reverseAllRows(int startRow) {
        // Builds the mirrored rows in a fresh grid so that moved anchors never overwrite ones not
        // yet read.
        PreviewItemInfo[][] occupiedItem = new PreviewItemInfo[mCellNumY][mCellNumX];
        for (int i = startRow; i < mCellNumY; i++) {
            for (int j = 0; j < mCellNumX; j++) {
                PreviewItemInfo item = mOccupiedItem[i][j];
                if (item == null) {
                    continue;
                }

                // Mirrors within rows startRow to the last row: with 4 columns, 6 rows and
                // startRow 3, an icon at (3,0) goes to (5,3), and a 2x2 item at (4,0) goes to
                // (3,2).
                LayoutPoint newPoint = getNewCell(StartPoint.RIGHT_BOTTOM, item,
                        new LayoutPoint(mCellNumY, mCellNumX, i, j), startRow, mCellNumY);
                occupiedItem[newPoint.getStartRowIndex()][newPoint.getStartColIndex()] = item;
            }
        }

        // Rows above startRow, such as the weather widget row, keep their contents.
        for (int i = startRow; i < mCellNumY; i++) {
            mOccupiedItem[i] = Arrays.copyOf(occupiedItem[i], mCellNumX);
        }
    }

    /**
     * clear all occupied status and recompute item in this screen
     */
    public void resetOccupiedStatus() {
        for (boolean[] occupied : mIsOccupied) {
            // 重置为false
            Arrays.fill(occupied, false);
        }

        // Counters and lists restart from zero and are refilled from the anchors below, so
        // mItemList ends up in row-major order.
        reset();
        // Cleared so the last occupied point is worked out again from the anchors alone; the
        // status is not reset and keeps its old value on an empty grid.
        mLastOccupiedPoint = null;
        for (int i = 0; i < mCellNumY; i++) {
            for (int j = 0; j < mCellNumX; j++) {
                PreviewItemInfo item = mOccupiedItem[i][j];
                if (item == null) {
                    continue;
                }

                LayoutPoint point = new LayoutPoint(mCellNumY, mCellNumX, i, j);
                updateMaxRow(item, point);
                markScreenLayoutStatus(i, j);
                point.setOccupied(item, mIsOccupied);
            }
        }
    }

    private void moveItemsDown(int startRow, int endRow) {
        // The offset makes endRow land on the last row: with 6 rows and endRow 3, every row moves
        // down 2.
        int moveRow = mCellNumY - 1 - endRow;
        // Walks bottom-up and right-to-left so a moved anchor never overwrites a row not yet read.
        for (int i = endRow; i >= startRow; i--) {
            for (int j = mCellNumX - 1; j >= 0; --j) {
                PreviewItemInfo item = mOccupiedItem[i][j];
                // Only anchor references move; mIsOccupied stays out of date until
                // resetOccupiedStatus runs.
                if (item != null) {
                    // move to new row index
                    mOccupiedItem[i + moveRow][j] = item;
                    mOccupiedItem[i][j] = null;
                }
            }
        }
    }

    private int getNotWeatherWidgetFirstRow(int startRow) {
        for (int i = startRow; i < mCellNumY; ++i) {
            for (int j = 0; j < mCellNumX; ++j) {
                if (mOccupiedItem[i][j] != null) {
                    return i;
                }
            }
        }

        // Returns the row count when no anchor lies at or below startRow.
        return mCellNumY;
    }

    /**
     * adjust items layout in this page, such as icon, widget, folder
     */
    public void adjustItemsLayout() {
        // An EMPTY screen is left untouched.
        if (mLayoutStatus == LayoutStatus.EMPTY) {
            return;
        }

        // The main-screen shift comes first, so the later swaps work on its result; none of the
        // steps updates mIsOccupied until the final rebuild.
        adjustMainScreen();
        upDownAdjustItems();

        // combined screen need to left-right adjust 2*2 item
        if (mIsCombinedScreen) {
            lefRightAdjustItems();
        } else {
            adjustCardFolder();
        }

        resetOccupiedStatus();
    }

    private void adjustCardFolder() {
        if (mLastOccupiedPoint == null) {
            return;
        }

        // Scans only rows up to the last occupied anchor and columns left of the last two.
        int maxRow = mLastOccupiedPoint.getStartRowIndex();
        int maxCol = mCellNumX - 2;
        for (int i = 0; i <= maxRow; ++i) {
            for (int j = 0; j < maxCol; ++j) {
                // Acts only on 2x2 folders; other 2x2 items stay in place.
                if (!is2SpanSquareItem(i, j) || !(mOccupiedItem[i][j].getItemInfo() instanceof FolderInfo)) {
                    continue;
                }

                moveFolder2RightSide(mOccupiedItem[i][j], i, j);
                // only one folder per row
                break;
            }
        }
    }

    /**
     * move folders in the first column of the top 2/3 rows to the right side
     */
    public void adjustTopHalfFolders() {
        // only adjust when there are at most five columns
        if (mCellNumX / 2 > 2) {
            // Six or more columns give a quotient of 3 or more, so nothing moves.
            return;
        }

        // only adjust top 2/3 folders move to right there
        int halfTopRows = (mCurMaxRow * 2) / 3;
        for (int i = 0; i < halfTopRows; ++i) {
            PreviewItemInfo item = mOccupiedItem[i][0];
            if (item == null || !(item.getItemInfo() instanceof FolderInfo)) {
                continue;
            }
            // Moves only anchor references and does not rebuild occupancy; moveFolder2RightSide
            // ignores folders not two columns wide.
            moveFolder2RightSide(item, i, 0);
        }
    }

    /**
     * get the item in this screen according to row index and col index
     *
     * @param point for index for item in this screen
     * @return item for this index
     */
    public Optional<PreviewItemInfo> getItem(LayoutPoint point) {
        if (point == null || !point.isStartPositionValid()) {
            return Optional.empty();
        }
        // Returns an item only for anchor cells; a cell covered by a larger item's span gives
        // empty.
        return Optional.ofNullable(mOccupiedItem[point.getStartRowIndex()][point.getStartColIndex()]);
    }

    /**
     * clear items and occupied status of the given rows
     *
     * @param startRow start row index
     * @param endRow end row index
     */
    public void clearItems(int startRow, int endRow) {
        // endRow is exclusive; counters, lists and the last occupied point are not updated.
        for (int i = startRow; i < endRow; i++) {
            for (int j = 0; j < mCellNumX; j++) {
                mOccupiedItem[i][j] = null;
                mIsOccupied[i][j] = false;
            }
        }
    }

    private void lefRightAdjustItems() {
        if (mLastOccupiedPoint == null) {
            return;
        }

        // Splits 2x2 anchors left of the last two columns into those above mCombinedStartRow and
        // those in the combined part.
        List<Pair<Integer, Integer>> top2SpanList = new ArrayList<>(2);
        List<Pair<Integer, Integer>> bottom2SpanList = new ArrayList<>(2);

        int maxRow = mLastOccupiedPoint.getStartRowIndex();
        int maxCol = mCellNumX - 2;
        for (int i = 0; i <= maxRow; ++i) {
            for (int j = 0; j < maxCol; ++j) {
                // find 2 * 2 items
                if (!is2SpanSquareItem(i, j)) {
                    continue;
                }

                if (i < mCombinedStartRow) {
                    top2SpanList.add(new Pair<>(i, j));
                } else {
                    bottom2SpanList.add(new Pair<>(i, j));
                }
            }
        }

        // Only one 2x2 item above and one in the combined part trigger the move; the lower one
        // swaps to the right side.
        if (top2SpanList.size() == 1 && bottom2SpanList.size() == 1) {
            int startRow = bottom2SpanList.get(0).first;
            int startCol = bottom2SpanList.get(0).second;
            move2And2Item2RightSide(mOccupiedItem[startRow][startCol], startRow, startCol);
        }
    }

    private void moveFolder2RightSide(PreviewItemInfo item, int startRow, int startCol) {
        // Only items two columns wide are moved; others are logged or ignored.
        if (item.getSpanX() != 2) {
            return;
        }

        int spanY = item.getSpanY();
        if (spanY == 1) {
            move2And1Item2RightSide(item, startRow, startCol);
        } else if (spanY == 2) {
            move2And2Item2RightSide(item, startRow, startCol);
        } else {
            Logger.dbg(TAG, "moveFolder2RightSide do nothing");
        }
    }

    private void move2And1Item2RightSide(PreviewItemInfo item, int startRow, int startCol) {
        // Swaps with whatever is anchored in the last two columns of the same row; both cells must
        // hold their own anchor.
        PreviewItemInfo topLeft = mOccupiedItem[startRow][mCellNumX - 2];
        PreviewItemInfo topRight = mOccupiedItem[startRow][mCellNumX - 1];

        if (topLeft == null || topRight == null) {
            return;
        }

        // clear previous cell occupied status
        mOccupiedItem[startRow][mCellNumX - 2] = null;
        mOccupiedItem[startRow][mCellNumX - 1] = null;
        // With 4 columns and the item at column 0, the item goes to column 2 and the two
        // right-side items go to columns 0 and 1.
        mOccupiedItem[startRow][mCellNumX - 2] = item;
        mOccupiedItem[startRow][startCol] = topLeft;
        mOccupiedItem[startRow][startCol + 1] = topRight;
    }

    private void move2And2Item2RightSide(PreviewItemInfo item, int startRow, int startCol) {
        // All four cells of the right-side 2x2 block must hold their own anchors, so the swap is
        // cell for cell.
        PreviewItemInfo topLeft = mOccupiedItem[startRow][mCellNumX - 2];
        PreviewItemInfo topRight = mOccupiedItem[startRow][mCellNumX - 1];
        PreviewItemInfo bottomLeft = mOccupiedItem[startRow + 1][mCellNumX - 2];
        PreviewItemInfo bottomRight = mOccupiedItem[startRow + 1][mCellNumX - 1];

        if (topLeft == null || topRight == null || bottomLeft == null || bottomRight == null) {
            return;
        }

        // clear previous cell occupied status
        mOccupiedItem[startRow][mCellNumX - 2] = null;
        mOccupiedItem[startRow][mCellNumX - 1] = null;
        mOccupiedItem[startRow + 1][mCellNumX - 2] = null;
        mOccupiedItem[startRow + 1][mCellNumX - 1] = null;

        // The item's old anchor cell is overwritten by topLeft, so the item stays anchored only on
        // the right.
        mOccupiedItem[startRow][mCellNumX - 2] = item;
        mOccupiedItem[startRow][startCol] = topLeft;
        mOccupiedItem[startRow][startCol + 1] = topRight;
        mOccupiedItem[startRow + 1][startCol] = bottomLeft;
        mOccupiedItem[startRow + 1][startCol + 1] = bottomRight;
    }

    private void upDownAdjustItems() {
        // A combined screen adjusts its top part and its combined part separately; only the
        // combined part is limited by mCombinedStartRow.
        if (mIsCombinedScreen) {
            upDownAdjustItems(0, mCombinedStartRow, false);
            upDownAdjustItems(mCombinedStartRow, mCellNumY, true);
        } else {
            upDownAdjustItems(0, mCellNumY, false);
        }
    }

    private void upDownAdjustItems(int startRow, int endRow, boolean isAdjustBottom) {
        // 最多只需要保留两行
        List<Integer> emptyRows = new ArrayList<>(2);
        for (int i = startRow; i < endRow; ++i) {
            // Looks for rows filled completely with single-cell anchors.
            if (!isWholeIconRow(mOccupiedItem[i])) {
                continue;
            }

            // A full icon row at index 0 or 1 stops the whole pass without moving anything.
            if (i <= 1) {
                // to avoid move main screen top item down
                return;
            }

            emptyRows.add(i);
            if (emptyRows.size() >= 2) {
                break;
            }
        }

        if (!emptyRows.isEmpty()) {
            upDownAdjustItems(emptyRows, isAdjustBottom);
        }
    }

    private void upDownAdjustItems(List<Integer> emptyRows, boolean isAdjustBottom) {
        int iconRow = emptyRows.get(0);
        // The candidate 2x2 items sit two rows above the first full icon row: icon row 4 gives row
        // 2.
        int startRow = iconRow - 2;
        // only adjust in combined group
        if (isAdjustBottom && startRow < mCombinedStartRow) {
            return;
        }

        // Both columns 0 and 2 of that row must anchor 2x2 items.
        if (!is2SpanSquareItem(startRow, 0) || !is2SpanSquareItem(startRow, 2)) {
            return;
        }

        // random to choose whether to adjust left column
        int startCol = new SecureRandom().nextInt(2) == 0 ? 0 : 2;
        PreviewItemInfo top2SpanSquareItem = mOccupiedItem[startRow][startCol];
        if (emptyRows.size() < 2) {
            // only 1 empty row
            move2SpanSquareItemDown1Row(iconRow, startCol, top2SpanSquareItem);
        } else {
            // 2 empty rows
            move2SpanSquareItemDown2Rows(iconRow, startCol, top2SpanSquareItem);
        }
    }

    private void move2SpanSquareItemDown2Rows(int startRow, int startCol, PreviewItemInfo top2SpanSquareItem) {
        // startRow is the first icon row; the two icon rows move up into the square's old cells,
        // and the square is anchored at startRow.
        int midStart = startRow + 1;
        PreviewItemInfo left1Top = mOccupiedItem[startRow][startCol];
        PreviewItemInfo right1Top = mOccupiedItem[startRow][startCol + 1];
        PreviewItemInfo left1Middle = mOccupiedItem[midStart][startCol];
        PreviewItemInfo right1Middle = mOccupiedItem[midStart][startCol + 1];

        // move this square to mid line
        mOccupiedItem[startRow - 2][startCol] = left1Top;
        mOccupiedItem[startRow - 2][startCol + 1] = right1Top;
        mOccupiedItem[startRow - 1][startCol] = left1Middle;
        mOccupiedItem[startRow - 1][startCol + 1] = right1Middle;
        mOccupiedItem[startRow][startCol] = null;
        mOccupiedItem[startRow][startCol + 1] = null;
        mOccupiedItem[midStart][startCol] = null;
        mOccupiedItem[midStart][startCol + 1] = null;

        mOccupiedItem[startRow][startCol] = top2SpanSquareItem;
    }

    private void move2SpanSquareItemDown1Row(int startRow, int startCol, PreviewItemInfo top2SpanSquareItem) {
        // Moves one icon row up into the square's top row and anchors the square one row lower.
        PreviewItemInfo top1 = mOccupiedItem[startRow][startCol];
        PreviewItemInfo top2 = mOccupiedItem[startRow][startCol + 1];

        // move this square to mid line
        mOccupiedItem[startRow - 2][startCol] = top1;
        mOccupiedItem[startRow - 2][startCol + 1] = top2;
        mOccupiedItem[startRow - 1][startCol] = top2SpanSquareItem;
        mOccupiedItem[startRow][startCol] = null;
        mOccupiedItem[startRow][startCol + 1] = null;
    }

    // whether a 2 * 2 item right there
    private boolean is2SpanSquareItem(int startRow, int startCol) {
        // Bounds are checked first because callers pass computed indices such as column 2 or two
        // rows above an icon row.
        LayoutPoint point = new LayoutPoint(mCellNumY, mCellNumX, startRow, startCol);
        if (!point.isStartPositionValid()) {
            return false;
        }

        PreviewItemInfo item = mOccupiedItem[startRow][startCol];
        if (item == null) {
            return false;
        }

        ItemInfo itemInfo = item.getItemInfo();
        // Spans are read from the ItemInfo of the anchor.
        return itemInfo.getSpanX() == 2
                && itemInfo.getSpanY() == 2;
    }

    private boolean isWholeIconRow(PreviewItemInfo[] items) {
        for (PreviewItemInfo item : items) {
            // A cell under a taller or wider item's span is null, so such a row never counts as an
            // icon row.
            if (item == null || item.getSpanSize() != 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * collect items according to their type
     *
     * @param widgetList to receive ability forms
     * @param appList to receive applications and folders
     * @param cardList to receive app widgets
     */
    public void collectItems(List<LauncherAbilityFormInfo> widgetList, List<ItemInfo> appList,
        List<LauncherAppWidgetInfo> cardList) {
        if (widgetList == null || appList == null || cardList == null) {
            Logger.warn(TAG, "collectItems fail for null param");
            return;
        }

        // Fills the lists in row-major order; anchors of other types, such as form stacks or
        // combinations, are not collected.
        for (int i = 0; i < mCellNumY; ++i) {
            for (int j = 0; j < mCellNumX; ++j) {
                PreviewItemInfo item = mOccupiedItem[i][j];
                if (item == null) {
                    continue;
                }

                ItemInfo itemInfo = item.getItemInfo();
                if (itemInfo instanceof LauncherAbilityFormInfo) {
                    widgetList.add((LauncherAbilityFormInfo) itemInfo);
                } else if (itemInfo instanceof LauncherAppWidgetInfo) {
                    cardList.add((LauncherAppWidgetInfo) itemInfo);
                } else if (itemInfo instanceof ShortcutInfo || itemInfo instanceof FolderInfo) {
                    appList.add(itemInfo);
                }
            }
        }
    }

    /**
     * collect items from dock bar
     *
     * @param dockItems to receive dock items
     */
    public void collectDockItems(List<ItemInfo> dockItems) {
        if (dockItems == null) {
            Logger.warn(TAG, "collectDockItems fail for null param");
            return;
        }

        // Collects every anchored item in row-major order, whatever its type.
        for (int i = 0; i < mCellNumY; ++i) {
            for (int j = 0; j < mCellNumX; ++j) {
                PreviewItemInfo previewItemInfo = mOccupiedItem[i][j];
                if (previewItemInfo == null) {
                    continue;
                }

                ItemInfo itemInfo = previewItemInfo.getItemInfo();
                if (itemInfo != null) {
                    dockItems.add(itemInfo);
                }
            }
        }
    }

    /**
     * check num enough to layout group on top of the screen
     *
     * @param cardType the group has four item at least, such as 2 * 2
     * @param maxRow rows to search in
     * @return whether enough num to layout
     */
    public boolean canLayoutFolder(CombineItemsUtil.CombinedFolderType cardType, int maxRow) {
        // maxRow is an exclusive row bound and may not exceed the grid height.
        if (cardType == null || maxRow > mCellNumY) {
            return false;
        }

        // The array holds the span as [columns, rows].
        int[] cellSpans = CombineItemsUtil.getCombinedFolderSpanSize(cardType);
        int spanX = cellSpans[0];
        int spanY = cellSpans[1];

        for (int i = 0; i < maxRow; i++) {
            for (int j = 0; j < mCellNumX; j++) {
                // find the blank position matching the requirements in the index position
                if (mOccupiedItem[i][j] != null) {
                    continue;
                }

                // Example for a 2x2 block with maxRow 3 and 4 columns: only anchors in rows 0 to 1
                // and columns 0 to 2 are tried.
                if (i + spanY > maxRow || j + spanX > mCellNumX) {
                    continue;
                }

                if (canLayout(i, j, i + spanY, j + spanX)) {
                    // found position to insert
                    return true;
                }
            }
        }

        return false;
    }

    private boolean canLayout(int startRow, int startCol, int endRow, int endCol) {
        // End bounds are exclusive; any covered cell in the block fails it.
        for (int i = startRow; i < endRow; i++) {
            for (int j = startCol; j < endCol; j++) {
                if (mIsOccupied[i][j]) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * get layout who has changed
     *
     * @param layoutInfo to compute <code>ScreenLayoutInfo</code>
     * @return changed layout
     */
    public static Optional<ScreenLayoutInfo> getChangedLayoutInfo(ScreenLayoutInfo layoutInfo) {
        if (layoutInfo == null) {
            return Optional.empty();
        }

        int numX = layoutInfo.getCellNumX();
        int numY = layoutInfo.getCellNumY();
        ScreenLayoutInfo layoutInfoTmp = new ScreenLayoutInfo(numX, numY);
        // The copy shares item references with the original; only the grids are new.
        layoutInfoTmp.copyFromStartPoint(new LayoutPoint(numX, numY, 0, 0), layoutInfo);
        // Copies the status so the candidate keeps the original's fill state.
        layoutInfoTmp.mLayoutStatus = layoutInfo.mLayoutStatus;

        // check all layout screen direction, if have the same result, use default layout
        for (StartPoint startPoint : StartPoint.values()) {
            if (startPoint == StartPoint.LEFT_TOP) {
                continue;
            }

            // Start points are applied one after another to the same copy, so a later try builds
            // on the earlier mirroring rather than on the original.
            layoutInfoTmp.resetFromStart(startPoint);

            // Compares anchor positions and items through toString; the first differing
            // arrangement is returned.
            if (!layoutInfo.toString().equals(layoutInfoTmp.toString())) {
                // change rotation
                Logger.info(TAG, "getChangedLayoutInfo " + startPoint);
                layoutInfoTmp.dumpScreenInfo("after resetFromStart layoutInfo:");
                return Optional.of(layoutInfoTmp);
            }
        }

        return Optional.empty();
    }

    /**
     * reset layout start point
     *
     * @param startPoint for reset
     */
    public void resetFromStart(StartPoint startPoint) {
        // Maps every anchor into fresh grids, then swaps them in.
        PreviewItemInfo[][] occupiedItem = new PreviewItemInfo[mCellNumY][mCellNumX];
        boolean[][] isOccupied = new boolean[mCellNumY][mCellNumX];
        LayoutPoint newPoint = null;
        for (int i = 0; i < mCellNumY; i++) {
            for (int j = 0; j < mCellNumX; j++) {
                PreviewItemInfo item = mOccupiedItem[i][j];
                if (item == null) {
                    continue;
                }

                LayoutPoint point = new LayoutPoint(mCellNumY, mCellNumX, i, j);
                newPoint = getNewCell(startPoint, item, point);
                occupiedItem[newPoint.getStartRowIndex()][newPoint.getStartColIndex()] = item;
                // Occupancy is rebuilt for the new positions here; the counters and item lists are
                // not updated.
                newPoint.setOccupied(item, isOccupied);
            }
        }

        mOccupiedItem = occupiedItem;
        mIsOccupied = isOccupied;
        // Ends up as the mapped position of the last anchor in scan order, which is not always the
        // furthest cell.
        mLastOccupiedPoint = newPoint;
    }

    private LayoutPoint getNewCell(StartPoint startPoint, PreviewItemInfo item, LayoutPoint point) {
        return getNewCell(startPoint, item, point, 0, mCellNumY);
    }

    private LayoutPoint getNewCell(StartPoint startPoint, PreviewItemInfo item,
                                   LayoutPoint point, int startRow, int endRow) {
        int newIndexX = point.getStartColIndex();
        int newIndexY = point.getStartRowIndex();
        switch (startPoint) {
            case RIGHT_TOP:
                // Horizontal mirror: with 4 columns, a 2-wide item at column 0 moves to column 2.
                newIndexX = mCellNumX - newIndexX - item.getSpanX();
                break;
            case LEFT_BOTTOM:
                // Vertical mirror inside [startRow, endRow): with rows 3 to 5, a 1-high item at
                // row 3 maps to 6 - 3 - 1 + 3 = 5.
                newIndexY = endRow - newIndexY - item.getSpanY() + startRow;
                break;
            case RIGHT_BOTTOM:
                newIndexX = mCellNumX - newIndexX - item.getSpanX();
                newIndexY = endRow - newIndexY - item.getSpanY() + startRow;
                break;
            default:
                break;
        }

        // A negative result, from a span wider or taller than the range allows, keeps the original
        // point.
        if (newIndexX < 0 || newIndexY < 0) {
            return point;
        }
        return new LayoutPoint(mCellNumY, mCellNumX, newIndexY, newIndexX);
    }

    /**
     * copy layout info from start point
     *
     * @param point layout start point
     * @param fromLayoutInfo layout to copy from
     * @return return false if param invalid
     */
    public boolean copyFromStartPoint(LayoutPoint point, ScreenLayoutInfo fromLayoutInfo) {
        if (point == null || fromLayoutInfo == null) {
            return false;
        }

        int startRow = point.getStartRowIndex();
        int startCol = point.getStartColIndex();
        // Shifts the source grid by the start point; cells above or left of the start keep their
        // values.
        for (int i = startRow; i < mCellNumY; i++) {
            for (int j = startCol; j < mCellNumX; j++) {
                int srcRow = i - startRow;
                int srcCol = j - startCol;
                // Source cells outside the source grid are skipped, so a larger target keeps its
                // own values there.
                if (srcRow < 0 || srcRow >= fromLayoutInfo.mCellNumY
                        || srcCol < 0 || srcCol >= fromLayoutInfo.mCellNumX) {
                    // over the limit
                    continue;
                }

                // Item references are shared with the source, not duplicated.
                mOccupiedItem[i][j] = fromLayoutInfo.mOccupiedItem[srcRow][srcCol];
                mIsOccupied[i][j] = fromLayoutInfo.mIsOccupied[srcRow][srcCol];
            }
        }

        return true;
    }

    /**
     * get dump info
     *
     * @return dump result
     */
    public String dump() {
        StringBuilder builder = new StringBuilder(256);
        builder.append("layout occupied info:" + mLayoutStatus);
        builder.append(System.lineSeparator());
        for (int i = 0; i < mCellNumY; ++i) {
            for (int j = 0; j < mCellNumX; ++j) {
                PreviewItemInfo info = mOccupiedItem[i][j];
                if (info == null) {
                    continue;
                }

                CharSequence title = info.getItemInfo().getTitle();
                // Falls back to the app name when the item has no title.
                if (TextUtils.isEmpty(title)) {
                    title = info.getItemInfo().getAppName();
                }

                builder.append("[" + i + "|" + j);
                builder.append(" title:" + title);
                builder.append(" type:" + info.getItemInfo().getItemType());
                builder.append(" item:" + info);
                builder.append("]");
                builder.append(System.lineSeparator());
                ItemInfo itemInfo = info.getItemInfo();
                if (itemInfo instanceof FolderInfo) {
                    dumpFolderInfo(builder, (FolderInfo) itemInfo);
                }
            }
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        // Lists only anchor positions and items, which is what getChangedLayoutInfo compares.
        StringBuilder builder = new StringBuilder(256);
        for (int i = 0; i < mCellNumY; ++i) {
            for (int j = 0; j < mCellNumX; ++j) {
                PreviewItemInfo info = mOccupiedItem[i][j];
                if (info == null) {
                    continue;
                }

                builder.append("[" + i + "|" + j);
                builder.append(" item:" + info.getItemInfo());
                builder.append("]");
                builder.append(System.lineSeparator());
            }
        }

        return builder.toString();
    }

    private void dumpFolderInfo(StringBuilder builder, FolderInfo folderInfo) {
        List<ShortcutInfo> content = folderInfo.getFolderShortcutList();
        builder.append("folder: ");
        for (ShortcutInfo info : content) {
            builder.append("[title:" + info.getTitle() + ", type:" + info.getItemType());
            builder.append("pkg:" + info.getInfoPackageName());
            builder.append("]");
            builder.append(System.lineSeparator());
        }
    }

    public void dumpScreenInfo(String tips) {
        // Does nothing unless wisdom layout debugging is on.
        if (!WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG) {
            return;
        }

        StringBuilder builder = new StringBuilder(256);
        builder.append(tips + " screen info: ");
        builder.append(System.lineSeparator());
        builder.append(dump());
        builder.append(System.lineSeparator());
        Logger.info(TAG, builder.toString());
    }

    public List<PreviewItemInfo> getAllLayoutItems() {
        // Returns the live list, which every reset and rebuild clears and refills.
        return mItemList;
    }

    public int getCellNumX() {
        return mCellNumX;
    }

    public int getCellNumY() {
        return mCellNumY;
    }

    public int getCurMaxCardRow() {
        return mCurMaxCardRow;
    }

    public int getCurMaxRow() {
        return mCurMaxRow;
    }

    public int getLastCardRowOccupiedCol() {
        return mLastCardRowOccupiedCol;
    }

    public LayoutPoint getLastOccupiedPoint() {
        return mLastOccupiedPoint;
    }

    public int getLastRowOccupiedCol() {
        return mLastRowOccupiedCol;
    }

    public LayoutStatus getLayoutStatus() {
        return mLayoutStatus;
    }

    public int getScreenIndex() {
        return mScreenIndex;

    }

    public boolean isDefaultPage() {
        return mIsDefaultPage;
    }

    public void resetMaxRow() {
        // Only these two are reset; the other counters and lists keep their values.
        mCurMaxRow = 0;
        mLastOccupiedPoint = null;
    }

    public void setCombinedStartRow(int combinedStartRow) {
        // Rows from this index down form the combined part used by the up/down and left/right
        // adjustments.
        mCombinedStartRow = combinedStartRow;
    }

    public void setIsCombinedScreen(boolean isCombinedScreen) {
        mIsCombinedScreen = isCombinedScreen;
    }

    public void setIsDefaultPage(boolean defaultPage) {
        mIsDefaultPage = defaultPage;
    }

    public void setScreenId(long screenId) {
        mScreenId = screenId;
    }

    public void setScreenIndex(int screenIndex) {
        mScreenIndex = screenIndex;
    }
}
