/*
 * Adds placement checking to the favorites cursor during loading. Each item is tested against a
 * caller-supplied occupancy array indexed [screen][cellX][cellY], and accepted items are recorded
 * in that same array. Hotseat items are recorded under the first index equal to the maximum screen
 * count, one slot per position. Because the array is shared by reference, every call sees the
 * marks left by earlier items, so load order decides which of two overlapping items wins.
 */
package com.huawei.android.launcher.model;

import android.database.Cursor;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.Logger;

public class LoaderCursor extends FavoritesCursor {
    private ItemInfo[][][] mOccupieds;
    /**
     * Taken from GridPagedWorkspace.getMaxScreen() once at construction and used as the hotseat's
     * first index. The occupancy array's first dimension must therefore be larger than this value.
     */
    private final int mOccupiedScreenCount;

    public LoaderCursor(Cursor cursor, ItemInfo[][][] occupied) {
        super(cursor);
        this.mOccupiedScreenCount = GridPagedWorkspace.getMaxScreen();
        setOccupieds(occupied);
    }


    /**
     * Scans the item's rectangle from cellX to cellX+spanX-1 and cellY to cellY+spanY-1; for
     * example, cellX 1 with spanX 2 checks columns 1 and 2. It stops and logs at the first
     * occupied cell.
     */
    private boolean isItemSpansAllFree(ItemInfo item, int screen) {
        for (int cellX = item.getCellX(); cellX < item.getCellX() + item.getSpanX(); cellX++) {
            for (int cellY = item.getCellY(); cellY < item.getCellY() + item.getSpanY(); cellY++) {
                if (this.mOccupieds[screen][cellX][cellY] != null) {
                    Logger.err("LoaderCursor ", "Error loading shortcut " + item + " into cell "
                            + GridCellIndex.formatSimpleIndex(item.getScreenId(), cellX, cellY) + " occupied by "
                            + this.mOccupieds[screen][cellX][cellY]);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false for a null item. Items in any container other than -100 or -101 are accepted
     * without a check or a mark. Workspace items whose screen is not in the background screen
     * order are also accepted without a mark.
     */
    public boolean checkItemPlacement(ItemInfo item) {
        if (item == null) {
            Logger.err("LoaderCursor ", "item is null.");
            return false;
        } else if (item.getContainer() != -101 && item.getContainer() != -100) {
            return true;
        } else {
            try {
                if (item.getContainer() == -101) {
                    // In the hotseat, the item's screen id serves as its slot position, and only
                    // cell [0] of that slot is used.
                    if (this.mOccupieds[this.mOccupiedScreenCount][(int) item.getScreenId()][0] != null) {
                        Logger.err("LoaderCursor ", "Error loading shortcut into hotseat " + item + " into position "
                                + GridCellIndex.formatSimpleIndex(item.getScreenId(), item.getCellX(), item.getCellY())
                                + " occupied by " + this.mOccupieds[this.mOccupiedScreenCount][(int) item
                                .getScreenId()][0]);
                        return false;
                    }
                    Logger.info("LoaderCursor ", "checkItemPlacement(), loading shortcut into hotseat," + item);
                    this.mOccupieds[this.mOccupiedScreenCount][(int) item.getScreenId()][0] = item;
                    return true;
                } else if (!LauncherModel.getBgScreenOrder().contains(item.getScreenId())) {
                    return true;
                } else {
                    // The occupancy array's first index is the screen's position in the background
                    // order, not its id.
                    int screenIndex = LauncherModel.getBgScreenOrder().indexOf(item.getScreenId());
                    // The full check runs before any cell is written, so a rejected item leaves no
                    // partial marks. The check reads exactly the cells the loop below writes, so
                    // an out-of-range index throws before any write too.
                    if (!isItemSpansAllFree(item, screenIndex)) {
                        return false;
                    }
                    for (int cellX = item.getCellX(); cellX < item.getCellX() + item.getSpanX(); cellX++) {
                        for (int cellY = item.getCellY(); cellY < item.getCellY() + item.getSpanY(); cellY++) {
                            this.mOccupieds[screenIndex][cellX][cellY] = item;
                        }
                    }
                    // Mirrors the accepted placement into the model's layout status, separately
                    // from this local array.
                    LauncherModel.markCellLayoutStatus(item, GridOccupyStatus.Status.OCCUPIED, true);
                    return true;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.err("LoaderCursor ", "Error loading shortcut " + item + " mOccupiedScreenCount = "
                        + this.mOccupiedScreenCount + " item position = "
                        + GridCellIndex.formatSimpleIndex(item.getScreenId(), item.getCellX(), item.getCellY()));
                return false;
            }
        }
    }

    private void setOccupieds(ItemInfo[][][] occupieds) {
        this.mOccupieds = occupieds;
    }
}
