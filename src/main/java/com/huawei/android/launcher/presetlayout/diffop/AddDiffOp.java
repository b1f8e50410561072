package com.huawei.android.launcher.presetlayout.diffop;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.util.Optional;

/**
 * Fills container, screen, cellX and cellY in the given values, either on the desktop or at the
 * top of a stack.
 */
public class AddDiffOp extends BaseDiffOp {
    public AddDiffOp(DatabaseHelper helper, SQLiteDatabase database, int launcherType) {
        super(helper, database, launcherType);
    }

    @Override
    public Optional<ContentValues> handleDiffOp(ContentValues values, AttributeSet attrs,
            int spanX, int spanY, long screen) {
        if (values == null || attrs == null) {
            return Optional.empty();
        }
        // An absent container falls back to -1, which never matches -100, so such entries take the
        // stack branch.
        long container = DataProcessUtil.string2Long(
                LauncherProvider.getAttributeValue(attrs, "container"),
                -1L);
        // A screen of -1 goes straight to the last screen; other negative ids reach the same path
        // through addInfoInDesktop.
        if (container == -100L) {
            // desktop logic
            boolean ret = (screen == -1L)
                    ? addInfoInDesktopLast(values, spanX, spanY)
                    : addInfoInDesktop(values, spanX, spanY, screen);
            Logger.info("AddDiffHelper", "handleDiffOp desktop values:" + values);
            // On failure, values may already carry container and screen changes, but an empty
            // Optional is returned.
            return ret ? Optional.of(values) : Optional.empty();
        } else {
            // stack logic
            int containerType = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(
                    attrs, "containerType"), -1);
            // Only containerType -105 is placed in a stack, and it uses mContainer from
            // setContainer rather than the parsed container attribute. Other types pass through
            // unchanged.
            if (containerType == -105) {
                if (!addInfoInStack(values, mContainer)) {
                    return Optional.empty();
                }
                Logger.info("AddDiffHelper", "handleDiffOp stack values:" + values);
            }
            return Optional.of(values);
        }
    }

    /**
     * add info to the workspace screen, if the screen is not valid, add info to the last screen
     *
     * @param values the add item values
     * @param spanX span in x axis
     * @param spanY span in y axis
     * @param screen the screen will be added, not valid if screen < 0
     * @return true if add success, otherwise false
     */
    public boolean addInfoInDesktop(ContentValues values, int spanX, int spanY, long screen) {
        if (values == null) {
            return false;
        }
        return isValidScreenId(screen)
                ? addInfoInDesignatedScreen(values, spanX, spanY, screen)
                : addInfoInDesktopLast(values, spanX, spanY);
    }

    /**
     * add info to the last screen in workspace
     *
     * @param values the add item values
     * @param spanX span in x axis
     * @param spanY span in y axis
     * @return true if add success, otherwise false
     */
    public boolean addInfoInDesktopLast(ContentValues values, int spanX, int spanY) {
        if (values == null) {
            return false;
        }
        values.put("container", -100);
        String tableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        // The method first looks for free space on the current last screen, then falls back to a
        // new screen after it. For example, with a screen limit of 5 and a full last screen 3, the
        // item goes to screen 4 at 0,0. If the full last screen is 4, the item is rejected.
        long maxScreenId = DatabaseUtils.dbGetMaxScreenId(mDatabase, tableName);
        if (maxScreenId >= GridPagedWorkspace.getMaxScreen()) {
            return false;
        }
        if (addInfoInDesignatedScreen(values, spanX, spanY, maxScreenId)) {
            return true;
        }
        maxScreenId++;
        if (maxScreenId >= GridPagedWorkspace.getMaxScreen()) {
            return false;
        }
        // The new screen holds no items, so 0,0 is used without checking the spans against the
        // grid.
        values.put("screen", maxScreenId);
        values.put("cellX", 0);
        values.put("cellY", 0);
        return true;
    }

    private boolean addInfoInDesignatedScreen(ContentValues values, int spanX, int spanY,
            long screen) {
        values.put("container", -100);
        values.put("screen", screen);
        String tableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        // The occupancy grid is indexed [x][y].
        OccupiedItemInfo[][] occupiedItems =
                DbHelperUtil.dbGetOccupiedSituation(mDatabase, tableName, String.valueOf(screen));
        if (occupiedItems == null) {
            Logger.warn("AddDiffHelper", "addInfoInDesignatedScreen get error position");
            return false;
        }
        int cellCountX = ModelWriter.getCellCountX();
        int cellCountY = ModelWriter.getCellCountY();
        // Row by row scan: the first free top-left cell in reading order that fits the spans wins.
        for (int y = 0; y < cellCountY; y++) {
            for (int x = 0; x < cellCountX; x++) {
                if (occupiedItems[x][y] == null) {
                    // The bounds checks run before isInStatus so its loops stay inside the grid.
                    // For example, on a 4-column grid a 2-wide item cannot start at x=3 because
                    // 3+2 > 4.
                    boolean isCellYFit = y + spanY <= cellCountY;
                    boolean isCellXFit = x + spanX <= cellCountX;
                    CellAndSpan cellAndSpan = new CellAndSpan(x, y, spanX, spanY);
                    if (isCellYFit && isCellXFit && isInStatus(cellAndSpan, occupiedItems)) {
                        values.put("cellX", x);
                        values.put("cellY", y);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isInStatus(CellAndSpan cellAndSpan, OccupiedItemInfo[][] occupiedItems) {
        if (occupiedItems == null || cellAndSpan == null) {
            Logger.warn("AddDiffHelper", "isInStatus occupiedItems or cellAndSpan is null");
            return false;
        }
        // The end is exclusive: cellX 1 with spanX 2 covers columns 1 and 2.
        int endX = cellAndSpan.getCellX() + cellAndSpan.getSpanX();
        int endY = cellAndSpan.getCellY() + cellAndSpan.getSpanY();
        for (int x = cellAndSpan.getCellX(); x < endX; x++) {
            for (int y = cellAndSpan.getCellY(); y < endY; y++) {
                if (occupiedItems[x][y] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Add item values to stack, it will get the screen id of stack,
     * put the item at the top of the stack and move the other items down.
     *
     * @param values the values will be add to stack
     * @param container the stack container id
     * @return true if add success, otherwise false
     */
    public boolean addInfoInStack(ContentValues values, long container) {
        long stackFirstScreenId = getStackScreenId(container);
        if (stackFirstScreenId == -1L) {
            return false;
        }
        values.put("container", container);
        values.put("screen", stackFirstScreenId);
        values.put("cellX", 0);
        values.put("cellY", 0);
        // The values are not in the table yet, so this shift moves only the existing children down
        // one row and leaves cellY 0 for the new item.
        updateStackOrder(container);
        return true;
    }

    private void updateStackOrder(long container) {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ")
                .append(mDataBaseHelper.getFavoriteTableName(mLauncherType))
                .append(" SET ")
                .append("cellY")
                .append(" = (")
                .append("cellY")
                .append(" + 1")
                .append(") WHERE ")
                .append("container")
                .append(" = ")
                .append(container);
        // The shift commits in its own transaction. An SQLException is only logged, and
        // addInfoInStack still returns true.
        try (SQLiteTransaction transaction = new SQLiteTransaction(mDatabase)) {
            transaction.getSqLiteDatabase().execSQL(builder.toString());
            transaction.commit();
        } catch (SQLException e) {
            Logger.err("AddDiffHelper", "updateStackOrder meet error");
        }
    }

    /**
     * Check whether the screen id is valid, that is not negative.
     *
     * @param screen the screen id which will be add info
     * @return true if the screen is valid, otherwise false
     */
    private boolean isValidScreenId(long screen) {
        // Screen 0 counts as valid; any negative id sends the item to the last screen.
        return screen >= 0L;
    }
}
