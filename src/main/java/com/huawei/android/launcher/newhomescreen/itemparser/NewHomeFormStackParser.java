/*
 * Places a form stack from the preset layout on the first screen that has room for its span.
 * addNewHomeItem hands the parser to the inherited parse. The generateDbValues override keeps the
 * base class's values but replaces their position with a cell found by one of two searches, chosen
 * by mIsFromOta. Each search tries a home-related screen, then later screens, then adds a new
 * screen, and the result is always written at the top-level container -100.
 */
package com.huawei.android.launcher.newhomescreen.itemparser;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.newhomescreen.newscreen.ChangeHomeScreenLoader;
import com.huawei.android.launcher.newhomescreen.util.FormStackGridUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.presetlayout.FormStackParser;
import com.huawei.android.launcher.presetlayout.LayoutInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

public class NewHomeFormStackParser extends FormStackParser implements INewHomeParser {
    private static final String TAG = "NewHomeFormStackParser";

    /**
     * Supplies the OTA old home screen id that both position searches start from.
     */
    private ChangeHomeScreenLoader mOtaScreenLoader;

    public NewHomeFormStackParser(SQLiteDatabase mDb, DatabaseHelper mDataBaseHelper, ChangeHomeScreenLoader otaLoader,
            LayoutInfo layoutInfo) {
        super(mDataBaseHelper, mDb, layoutInfo);
        mOtaScreenLoader = otaLoader;
    }

    @Override
    public boolean addNewHomeItem(XmlPullParser parser, int type) {
        if (parser == null) {
            Logger.err(TAG, "addNewHomeItem parser null");
            return false;
        }
        return parse(parser);
    }

    @Override
    public Optional<ContentValues> generateDbValues(AttributeSet attrs) {
        if (attrs == null) {
            Logger.err(TAG, "generateDbValues attrs null");
            return Optional.empty();
        }
        Optional<ContentValues> values = super.generateDbValues(attrs);
        if (!values.isPresent()) {
            return values;
        }
        // The base values must contain spanX and spanY, because a missing key would unbox null and
        // throw.
        int spanX = values.get().getAsInteger("spanX");
        int spanY = values.get().getAsInteger("spanY");
        Logger.info(TAG, String.format(Locale.ENGLISH, "generateDbValues spanX:%s, spanY:%s", spanX, spanY));
        GridCellIndex gridCellIndex = null;
        if (mIsFromOta) {
            gridCellIndex = getStackPosition(spanX, spanY);
        } else {
            gridCellIndex = getBackUpStackPosition(spanX, spanY);
        }
        if (gridCellIndex == null) {
            Logger.err(TAG, "generateDbValues no valid position");
            return Optional.empty();
        }
        String cellX = String.valueOf(gridCellIndex.getCellX());
        String cellY = String.valueOf(gridCellIndex.getCellY());
        // The screen id is narrowed to int because that is the type parsePosition takes here.
        int screenId = (int) gridCellIndex.getScreenId();
        Logger.info(TAG, String.format(Locale.ENGLISH, "generateDbValues screenId:%d, cellX:%s, cellY:%s", screenId,
                cellX, cellY));
        // Stacks are written with container -100, the same value the favorite parser uses for
        // items outside a folder.
        NewHomeScreenUtil.parsePosition(values.get(), cellX, cellY, screenId, -100L);
        return values;
    }

    /**
     * Used when not from OTA. Example with oldHomeId 3: it tries 4 first, then scans from 5 up to
     * the table's max screen id, and only then asks FormStackGridUtil for a new screen.
     */
    private GridCellIndex getBackUpStackPosition(int spanX, int spanY) {
        String tableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        int oldHomeId = mOtaScreenLoader.getOtaOldHomeScreenId();
        Optional<GridCellIndex> gridCellIndex =
                FormStackGridUtil.getGridByOldHomeScreen(mDatabase, tableName, oldHomeId + 1, spanX, spanY);
        if (gridCellIndex.isPresent()) {
            Logger.info(TAG, "getBackUpStackPosition on old home:" + gridCellIndex.get());
            return gridCellIndex.get();
        }
        long maxScreenId = DatabaseUtils.dbGetMaxScreenId(mDatabase, tableName);
        int[] cellVacancy = FormStackGridUtil.createArray(spanX, spanY);
        gridCellIndex = FormStackGridUtil.getGridByNextScreens(mDatabase, cellVacancy, oldHomeId + 2, maxScreenId, tableName);
        if (gridCellIndex.isPresent()) {
            Logger.info(TAG, "getBackUpStackPosition on next screen:" + gridCellIndex.get());
            return gridCellIndex.get();
        }
        gridCellIndex = FormStackGridUtil.getGridByNewScreen(mDataBaseHelper, maxScreenId);
        if (gridCellIndex.isPresent()) {
            Logger.info(TAG, "getBackUpStackPosition on new screen:" + gridCellIndex.get());
        }
        return gridCellIndex.orElse(null);
    }

    /**
     * Used for OTA. It tries oldHomeId itself first, then later entries of the screen list, then
     * appends a new screen row.
     */
    private GridCellIndex getStackPosition(int spanX, int spanY) {
        String tableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        int oldHomeId = mOtaScreenLoader.getOtaOldHomeScreenId();
        Optional<GridCellIndex> gridCellIndex =
                FormStackGridUtil.getGridByOldHomeScreen(mDatabase, tableName, oldHomeId, spanX, spanY);
        if (gridCellIndex.isPresent()) {
            Logger.info(TAG, "getStackPosition old home:" + gridCellIndex.get());
            return gridCellIndex.get();
        }
        // The screen ids come from workspace_screens for this launcher type. Their list position
        // serves as the index in getGridByNextScreens.
        List<Long> screenIds =
                DatabaseHelper.dbGetAllScreenId(mDatabase, "workspace_screens", mLauncherType);
        gridCellIndex = getGridByNextScreens(spanX, spanY, screenIds);
        if (gridCellIndex.isPresent()) {
            Logger.info(TAG, "getStackPosition next:" + gridCellIndex.get());
            return gridCellIndex.get();
        }
        gridCellIndex = getGridByNewScreen(screenIds);
        return gridCellIndex.orElse(null);
    }

    private Optional<GridCellIndex> getGridByNextScreens(int spanX, int spanY, List<Long> screenIds) {
        // Example: with a home index of 0 the scan starts at 2, so five screens means indices 2, 3
        // and 4 are checked. With two screens the method returns empty at once.
        int startIndex = NewHomeScreenUtil.getHomeScreenIndex() + 2;
        int screenSize = screenIds.size();
        Logger.info(TAG, String.format(Locale.ENGLISH, "getGridByNextScreens startIndex:%d, screenSize:%d", startIndex,
                screenSize));
        if (startIndex >= screenSize) {
            return Optional.empty();
        }
        String tableName = mDataBaseHelper.getFavoriteTableName(mLauncherType);
        for (int index = startIndex; index < screenSize; index++) {
            long screenId = screenIds.get(index);
            Optional<GridCellIndex> gridCellIndex =
                    FormStackGridUtil.getGridByScreen(mDatabase, tableName, screenId, spanX, spanY);
            if (gridCellIndex.isPresent()) {
                return gridCellIndex;
            }
        }
        return Optional.empty();
    }

    private Optional<GridCellIndex> getGridByNewScreen(List<Long> screenIds) {
        // The new rank equals the current screen count, so the screen is appended after the last
        // one. At the maximum count no screen is added and the stack gets no position.
        int newRank = screenIds.size();
        if (newRank >= GridPagedWorkspace.getMaxScreen()) {
            Logger.err(TAG, "getGridByNewScreen max screen");
            return Optional.empty();
        }
        final long newScreenId = mDataBaseHelper.generateNewScreenId();
        ContentValues values = new ContentValues();
        values.put("_id", String.valueOf(newScreenId));
        values.put("screenRank", newRank);
        values.put("launcherType", mLauncherType);
        // Only a negative insert result counts as failure, and the helper's max screen id is
        // updated only after the row exists.
        long rows = DatabaseUtils.dbInsertAndCheck(mDatabase, "workspace_screens", null, values);
        if (rows < 0) {
            Logger.err(TAG, "getGridByNewScreen add screen error");
            return Optional.empty();
        }
        mDataBaseHelper.updateMaxScreenId(newScreenId);
        Logger.info(TAG, "getGridByNewScreen newScreenId:" + newScreenId);
        // The new screen holds nothing yet, so the stack goes at cell 0,0.
        GridCellIndex gridCellIndex =
                new GridCellIndex(-100L, newScreenId, 0, 0);
        return Optional.of(gridCellIndex);
    }
}
