/*
 * Places the converted form near the old widget's cell and clamps it to the grid size. Before any
 * database work, it checks whether every item overlapping that area could be moved elsewhere. It
 * does this by temporarily rewriting cell occupancy through LauncherModel and then restoring it.
 * The overlapping items are not moved here; their probe spots are released again. It depends on
 * Launcher.getLauncher() and its workspace being available, and on a non-null calculator.
 */
package com.huawei.android.launcher.newhomescreen.widgettoform;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * PlaceFormInSpaceStrategy
 */
public class PlaceFormInSpaceStrategy extends FormReplaceWidgetStrategy {
    private static final String TAG = "PlaceFormInSpaceStrategy ";

    /**
     * This private field hides the inherited one. Methods in this class use it only for the
     * occupancy probe, while base-class methods keep using the inherited field set by
     * generateDatabaseInfo.
     */
    private LauncherAbilityFormInfo mAbilityFormInfo;

    /**
     * constructor of PlaceFormInSpaceStrategy
     *
     * @param db sqlite database
     * @param dbHelper database helper
     * @param param Pair<dimension, calculator>
     */
    public PlaceFormInSpaceStrategy(SQLiteDatabase db, DatabaseHelper dbHelper,
            Pair<Integer, AbilityFormCalculator> param) {
        super(db, dbHelper, param);
    }

    /**
     * transfer method
     *
     * @param context context
     * @param formInfo form info wrapper
     * @param widgetInfo launcher app widget info
     * @param container container
     * @return true if success
     */
    @Override
    public boolean transfer(Context context, FormInfoWrapper formInfo, LauncherAppWidgetInfo widgetInfo, int container) {
        if (context == null || widgetInfo == null || formInfo == null) {
            Logger.err(TAG, "transfer failed for invalid param.");
            return false;
        }
        Logger.info(TAG, String.format(Locale.ROOT, "transfer widgetInfo:%s, formInfo:%s", widgetInfo, formInfo));
        // Goes to the override below, which computes a clamped position and ignores container.
        Optional<GridCellIndex> placePositionOptional = getFormPlacePosition(widgetInfo, container);
        if (!placePositionOptional.isPresent()) {
            Logger.err(TAG, "transfer failed for no valid position found");
            return false;
        }
        if (!isHaveVacantArea(formInfo, widgetInfo, placePositionOptional.get())) {
            Logger.err(TAG, "isHaveVacantArea fail");
            return false;
        }

        // The database step uses the same clamped position that passed the vacancy check.
        return handleTransfer(context, formInfo, placePositionOptional.get(), widgetInfo, container);
    }

    @Override
    protected Optional<GridCellIndex> getFormPlacePosition(LauncherAppWidgetInfo widgetInfo, int container) {
        if (widgetInfo == null) {
            Logger.warn(TAG, "getFormPlacePosition failed invalid param.");
            return Optional.empty();
        }
        return getFormPlacePositionByScreen(widgetInfo);
    }

    private boolean isHaveVacantArea(FormInfoWrapper formInfo, LauncherAppWidgetInfo widgetInfo,
            GridCellIndex placePosition) {
        Launcher launcher = Launcher.getLauncher();
        // Without a loaded launcher or workspace, the vacancy check fails and so does the whole
        // transfer.
        if (launcher == null || Launcher.getLauncher().getWorkspace() == null) {
            return false;
        }

        long workSpaceId = placePosition.getScreenId();
        Workspace workspace = Launcher.getLauncher().getWorkspace();
        workspace.setScreenId(workSpaceId);
        CellLayout cellLayout = workspace.getScreenById(workSpaceId);
        int cellX = placePosition.getCellX();
        int cellY = placePosition.getCellY();
        // mCalculator is dereferenced directly, so this strategy needs one.
        int spanX = mCalculator.getSpanX();
        int spanY = mCalculator.getSpanY();
        GridCell gridCell = new GridCell(cellX, cellY, new Spans(spanX, spanY));
        int[] outTargetXY = new int[] {
            cellX, cellY
        };
        // When this reports the area as occupied, the views from getIntersectingViews must be
        // relocatable. Otherwise the position is accepted at once and the occupancy grid is left
        // untouched.
        boolean isFindNearestOccupied = cellLayout.isNearestOccupied(gridCell, widgetInfo.getAppWidgetHostView(),
                outTargetXY);
        if (isFindNearestOccupied) {
            List<View> intersectingViews = cellLayout.getIntersectingViews();
            // Freeing the overlapped items and the widget, then occupying the form's cells, makes
            // the next search treat the form's area as taken and the old item cells as free.
            setFreeStatus(intersectingViews, formInfo, widgetInfo, placePosition);
            return isFindNextVacantArea(intersectingViews, workspace, widgetInfo);
        }
        return true;
    }

    /**
     * Each ItemInfo-tagged view gets a new spot, which is marked occupied so later items cannot
     * claim the same cells. If any item has no spot, it returns false. Occupancy is restored on
     * both outcomes.
     */
    private boolean isFindNextVacantArea(List<View> intersectingViews, Workspace workspace,
            LauncherAppWidgetInfo widgetInfo) {
        ArrayList<ItemInfo> infos = new ArrayList<>();
        for (View view : intersectingViews) {
            Object tag = view.getTag();
            if (!(tag instanceof ItemInfo)) {
                continue;
            }
            int[] pos = new int[2];
            ItemInfo info = (ItemInfo) tag;
            // Set before each search, ahead of findNextVacantArea.
            workspace.setIsUseScreenId(true);
            // temp occupied the vacant, and restore after find vacant
            int pageId = workspace.findNextVacantArea(pos, info, false);
            // -1 means no page has room for this item.
            if (pageId == -1) {
                restoreFreeStatus(intersectingViews, widgetInfo, infos);
                return false;
            }
            ItemInfo tempItem = new ItemInfo();
            if (RtlUtil.isRtl(workspace.getResources())) {
                // In RTL the page index is mirrored: with 5 pages, index 1 becomes 5 - 1 - 1 = 3.
                pageId = workspace.getPageCount() - 1 - pageId;
            }
            // The probe item copies the original's spans so it occupies the same footprint at the
            // found spot.
            tempItem.setScreenId(workspace.getScreenIdByIndex(pageId))
                    .setCellX(pos[0])
                    .setCellY(pos[1])
                    .setSpanX(info.getSpanX())
                    .setSpanY(info.getSpanY())
                    .setContainer(-100L);
            infos.add(tempItem);
            LauncherModel.markCellLayoutStatus(tempItem, GridOccupyStatus.Status.OCCUPIED, false);
        }
        restoreFreeStatus(intersectingViews, widgetInfo, infos);
        return true;
    }

    /**
     * Order matters: the probe spots and then the form's cells are freed first, then the widget and
     * the overlapping items are re-occupied. Shared cells therefore end up occupied.
     */
    private void restoreFreeStatus(List<View> intersectingViews, LauncherAppWidgetInfo widgetInfo,
            ArrayList<ItemInfo> infos) {
        // remove and restore the status for grid
        for (ItemInfo itemInfo : infos) {
            // Probe spots are released first so the re-occupy steps below have the final say on
            // shared cells.
            LauncherModel.markCellLayoutStatus(itemInfo, GridOccupyStatus.Status.FREE, false);
        }
        // Frees the area claimed in setFreeStatus, using this class's own form field.
        LauncherModel.markCellLayoutStatus(mAbilityFormInfo, GridOccupyStatus.Status.FREE, false);
        LauncherModel.markCellLayoutStatus(widgetInfo, GridOccupyStatus.Status.OCCUPIED, false);
        for (View view : intersectingViews) {
            Object tag = view.getTag();
            if (tag instanceof ItemInfo) {
                LauncherModel.markCellLayoutStatus((ItemInfo) tag, GridOccupyStatus.Status.OCCUPIED, false);
            }
        }
    }

    /**
     * Occupancy is switched to the post-transfer layout: the overlapped items and the widget are
     * freed and the form's area is occupied.
     */
    private void setFreeStatus(List<View> intersectingViews, FormInfoWrapper formInfo,
            LauncherAppWidgetInfo widgetInfo, GridCellIndex placePosition) {
        for (View view : intersectingViews) {
            Object tag = view.getTag();
            if (tag instanceof ItemInfo) {
                LauncherModel.markCellLayoutStatus((ItemInfo) tag, GridOccupyStatus.Status.FREE, false);
            }
        }
        LauncherModel.markCellLayoutStatus(widgetInfo, GridOccupyStatus.Status.FREE, false);

        // A fresh object used only for marking the grid; the row stored later comes from the
        // separate one built by generateDatabaseInfo.
        mAbilityFormInfo = new LauncherAbilityFormInfo(formInfo);
        mAbilityFormInfo.setSpanX(mCalculator.getSpanX());
        mAbilityFormInfo.setSpanY(mCalculator.getSpanY());
        mAbilityFormInfo.setCellX(placePosition.getCellX());
        mAbilityFormInfo.setCellY(placePosition.getCellY());
        mAbilityFormInfo.setScreenId(placePosition.getScreenId());
        mAbilityFormInfo.setContainer(-100L);

        LauncherModel.markCellLayoutStatus(mAbilityFormInfo, GridOccupyStatus.Status.OCCUPIED, false);
    }

    /**
     * Keeps the widget's cell on each axis when the form fits. Otherwise it shifts the form back
     * by its extra span so its far edge lines up with the widget's. Example: a grid 4 wide, a
     * widget at x=2 with span 2, and a form span of 3 give 2+3=5 > 4, so x = 2-(3-2) = 1 and the
     * form covers 1..3.
     */
    private Optional<GridCellIndex> getFormPlacePositionByScreen(LauncherAppWidgetInfo widgetInfo) {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(LauncherApplication.getActiveInstance());
        int numCellX = cellNumCalculator.getCellNumX();
        int xSpan = mCalculator.getSpanX();
        int orgCellX = widgetInfo.getCellX();
        GridCellIndex resultIndex = new GridCellIndex();
        resultIndex.setContainer(-100L);
        resultIndex.setScreenId(widgetInfo.getScreenId());
        resultIndex.setCellX(0);
        resultIndex.setCellY(0);

        if (orgCellX + xSpan > numCellX) {
            int changeIndex = orgCellX - (xSpan - widgetInfo.getSpanX());
            // A form as wide as the grid, or a negative shifted index, falls back to column 0.
            if (xSpan < numCellX && changeIndex >= 0) {
                resultIndex.setCellX(changeIndex);
            } else {
                resultIndex.setCellX(0);
            }
        } else {
            resultIndex.setCellX(orgCellX);
        }

        int numCellY = cellNumCalculator.getCellNumY();
        int orgCellY = widgetInfo.getCellY();
        int ySpan = mCalculator.getSpanY();
        // Same clamping for rows: when the form would pass the bottom, it is shifted up so its
        // bottom edge meets the widget's bottom edge.
        if (orgCellY + ySpan > numCellY) {
            int changeIndex = orgCellY - (ySpan - widgetInfo.getSpanY());
            if (ySpan < numCellY && changeIndex >= 0) {
                resultIndex.setCellY(changeIndex);
            } else {
                resultIndex.setCellY(0);
            }
        } else {
            resultIndex.setCellY(orgCellY);
        }

        return Optional.of(resultIndex);
    }

    /**
     * setIsFromOta
     *
     * @param isFromOta sotaUpdate boolean
     * @return PlaceFormInSpaceStrategy
     */
    public PlaceFormInSpaceStrategy setIsFromOta(boolean isFromOta) {
        return this;
    }
}
