/*
 * Cursor subclass that records grid occupancy while home items load, so that two items cannot
 * claim the same cell. The occupancy array is indexed by screen position, column and row. Its
 * first-dimension index mOccupiedScreenCount holds hotseat entries, keyed by the item's screen id
 * in row 0. checkItemPlacement lets items in other containers through without recording them.
 * Desktop items are mapped from screen id to their position in the background screen order,
 * checked across every spanned cell by isItemSpansAllFree, and only then written. The first item
 * to claim a cell wins, and later overlapping items are rejected.
 */
package com.huawei.android.launcher.productive.model;

import android.database.Cursor;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.utils.Logger;

/**
 * when loading, deal with the cursor
 */
public class PcLoaderCursor extends LoaderCursor {
    private static final String TAG = "PcLoaderCursor ";

    /**
     * Indexed as [screen position][column][row]; the hotseat uses the extra first-dimension slot
     * described on mOccupiedScreenCount.
     */
    private ItemInfo[][][] mOccupieds;
    /**
     * Also serves as the first-dimension index reserved for hotseat entries.
     */
    private final int mOccupiedScreenCount;
    public PcLoaderCursor(Cursor cursor, ItemInfo[][][] occupieds) {
        super(cursor, occupieds);
        if (occupieds != null) {
            // clone copies only the outer array, so the inner arrays stay shared with the caller
            // and placements recorded here appear in its array too.
            mOccupieds = occupieds.clone();
            mOccupiedScreenCount = GridPagedWorkspace.getMaxScreen();
        } else {
            mOccupieds = null;
            mOccupiedScreenCount = 0;
        }
    }

    /**
     * Reads every cell covered by the item's span without writing. For example, cell (1,2) with
     * span 2x1 checks (1,2) and (2,2). The first occupied cell logs its occupant and returns
     * false, and indices past the grid throw to the caller's catch.
     */
    private boolean isItemSpansAllFree(ItemInfo info, int screenIndex) {
        for (int spanCloumnIndex = info.getCellX(); spanCloumnIndex < info.getCellX() + info.getSpanX();
                spanCloumnIndex++) {
            for (int spanRowIndex = info.getCellY(); spanRowIndex
                    < info.getCellY() + info.getSpanY(); spanRowIndex++) {
                if (mOccupieds[screenIndex][spanCloumnIndex][spanRowIndex] != null) {
                    Logger.err(TAG + "Error loading shortcut " + info + " into cell "
                            + GridCellIndex.formatSimpleIndex(info.getScreenId(), spanCloumnIndex, spanRowIndex)
                            + " occupied by " + mOccupieds[screenIndex][spanCloumnIndex][spanRowIndex]);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * check item placemen
     * @param item item
     * @return true or false
     */
    @Override
    public boolean checkItemPlacement(ItemInfo item) {
        // A null item is rejected before any field is read.
        if (null == item) {
            Logger.err(TAG + "item is null.");
            return false;
        }
        Logger.err(TAG, "checkItemPlacement item " + item);
        // -100 is the desktop container, -101 the hotseat container
        if ((item.getContainer() == -100L)
                || (item.getContainer() == -101L)) {
            try {
                int screenIndex;

                // If we have already loaded this item, don't load it again,
                // since we can't write over the same location.
                if (item.getContainer() == -101L) {
                    // Check if the hotseat location is occupied
                    if (mOccupieds[mOccupiedScreenCount][(int) item.getScreenId()][0] != null) {
                        Logger.err(TAG + "Error loading shortcut into hotseat " + item + " into position "
                                + GridCellIndex.formatSimpleIndex(item.getScreenId(), item.getCellX(),
                                item.getCellY())
                                + " occupied by " + mOccupieds[mOccupiedScreenCount][(int) item.getScreenId()][0]);
                        return false;
                    } else {
                        Logger.info(TAG, "checkItemPlacement(), loading shortcut into hotseat," + item);
                        mOccupieds[mOccupiedScreenCount][(int) item.getScreenId()][0] = item;
                        return true;
                    }
                } else {
                    // A desktop item on a screen missing from the background screen order is
                    // accepted without any occupancy being recorded.
                    if (!PcLauncherModel.getBgScreenOrder().contains(item.getScreenId())) {
                        return true;
                    }
                    // The screen id maps to its position in the order; for example, order [5, 9]
                    // with screen id 9 gives index 1.
                    screenIndex = PcLauncherModel.getBgScreenOrder().indexOf(item.getScreenId());
                    // All spanned cells are verified before any is written, so a rejected item
                    // leaves no partial claim.
                    if (!isItemSpansAllFree(item, screenIndex)) {
                        Logger.err(TAG, "isItemSpansAllFree item " + item + " screenIndex: "
                                + screenIndex + " return false");
                        return false;
                    }

                    // Place the item in occupied array
                    for (int spanColumnIndex = item.getCellX(); spanColumnIndex
                             < item.getCellX() + item.getSpanX(); spanColumnIndex++) {
                        for (int spanRowIndex = item.getCellY(); spanRowIndex
                                 < item.getCellY() + item.getSpanY(); spanRowIndex++) {
                            Logger.info(TAG, "item " + item + " screenIndex: "
                                    + screenIndex + " Occupy spans x:" + spanColumnIndex + " y " + spanRowIndex);
                            mOccupieds[screenIndex][spanColumnIndex][spanRowIndex] = item;
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                // A screen index, cell or span beyond the array dimensions ends here and rejects
                // the item. Nothing has been written by then, because the check loop visits the
                // same cells before the write loop.
                Logger.err(TAG + "Error loading shortcut " + item
                        + " mOccupiedScreenCount = " + mOccupiedScreenCount + " item position = "
                        + GridCellIndex.formatSimpleIndex(item.getScreenId(), item.getCellX(), item.getCellY()));
                return false;
            }
        }
        // Reached after a successful desktop placement, or for items outside the desktop and
        // hotseat.
        return true;
    }
}
