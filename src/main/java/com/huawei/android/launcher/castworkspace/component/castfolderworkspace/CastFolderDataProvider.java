/*
 * Loads the items stored in one folder, renumbers their grid positions to fit the folder's page
 * grid, and builds an item view for each. The constructor does all of the work once. It fetches
 * the folder's items from CastDataManager by folder id, fetches them a second time and rewrites
 * that copy's cellX, cellY and screenId, and then builds a FrameLayout for each entry of the
 * rewritten list through ApplicationLoadPolicy. The getters return the held lists themselves, so
 * callers share and can change them.
 */
package com.huawei.android.launcher.castworkspace.component.castfolderworkspace;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastDataManager;
import com.huawei.android.launcher.castworkspace.strategy.ApplicationLoadPolicy;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Classify application into folder with fix quantity
 *
 */

public class CastFolderDataProvider {
    /**
     * Item views built from mSortedFolderAppList in its order; an entry that yields no FrameLayout
     * is left out, so this list can end up shorter than mAppNum.
     */
    private final List<FrameLayout> mAllSortedApplicationLayoutList = new ArrayList<>();
    private final Context mContext;
    private final List<CastMetaData> mOriginalFolderAppList;
    private final List<CastMetaData> mSortedFolderAppList;
    private final CastMetaData mFolderMetadata;
    private final int mAppNum;

    /**
     * mFolderMetadata and mContext must be assigned first, because both fetches read the folder id
     * and the view building reads the context; the views are built last so they see the rewritten
     * positions.
     */
    public CastFolderDataProvider(CastMetaData metaData, Context context) {
        mFolderMetadata = metaData;
        mContext = context;
        mOriginalFolderAppList = getOriginalFolderAppList();
        // A separate fetch from the one above; only this list goes through the position rewrite.
        mSortedFolderAppList = getSortAppListForExpandFolder();
        mAppNum = mSortedFolderAppList.size();
        initCastApplicationLayoutList();
    }

    /**
     * Returns the fetched list itself after its entries' positions have been rewritten in place,
     * or an immutable empty list when the folder holds nothing.
     */
    private List<CastMetaData> getSortAppListForExpandFolder() {
        List<CastMetaData> metaData = getOriginalFolderAppList();
        if (!CollectionUtil.isListEmpty(metaData)) {
            transferAppListToExpandedFolderList(metaData);
            return metaData;
        } else {
            Logger.warn("CastFolderDataProvider", "[getSortAppListForExpandFolder] empty folder, no applications.");
            return Collections.emptyList();
        }
    }

    private List<CastMetaData> getOriginalFolderAppList() {
        List<CastMetaData> metaData = CastDataManager.getInstance().getItemsInFolder(
            String.valueOf(mFolderMetadata.getId()));
        // A null or empty result becomes an immutable empty list, so callers never get null.
        if (CollectionUtil.isListEmpty(metaData)) {
            Logger.info("CastFolderDataProvider", "[getOriginalFolderAppList] get empty metadata from DB.");
            metaData = Collections.emptyList();
        }
        return metaData;
    }

    /**
     * Flattens each item's (cellX, cellY, screenId) into one running cell number over the stored
     * grid, then splits that number again over the folder grid's columns and rows. If the layout
     * info is missing or gives a zero size, the positions are left as they were.
     */
    private void transferAppListToExpandedFolderList(List<CastMetaData> metaDataList) {
        BasicCellLayoutInfo cellLayoutInfo = CastLayoutConfig.getInstance().getFolderLayoutInfo();
        if (cellLayoutInfo == null) {
            Logger.warn("CastFolderDataProvider", "transferAppListToExpandedFolderList: folderCellLayoutInfo is null.");
            return;
        }
        int columns = cellLayoutInfo.getCellNumX();
        // count of grids per page
        int countPerPage = columns * cellLayoutInfo.getCellNumY();
        // Both divisions below use these values, so a zero size returns before any item is
        // changed.
        if (columns == 0 || countPerPage == 0) {
            Logger.warn("CastFolderDataProvider", "transferAppListToExpandedFolderList: "
                + "columns or countPerPage is 0");
            return;
        }
        // The largest stored cellX and cellY, each plus one, give the width and height of the grid
        // the positions were saved in.
        int maxCellX = 0;
        int maxCellY = 0;
        for (CastMetaData metaData : metaDataList) {
            if (metaData.getCellX() > maxCellX) {
                maxCellX = metaData.getCellX();
            }
            if (metaData.getCellY() > maxCellY) {
                maxCellY = metaData.getCellY();
            }
        }
        maxCellX++;
        maxCellY++;
        int cellId;
        for (CastMetaData metaData : metaDataList) {
            if (metaData == null) {
                Logger.warn("CastFolderDataProvider", "transferAppListToExpandedFolderList: metadata is null.");
                continue;
            }
            // Example: with stored width 5 and height 1, an item at cellX 4, cellY 0, screen 0
            // gets cellId 5; in a 3x2 folder grid (6 per page), screenId = 4/6 = 0, index = 5, row
            // = ceil(5/3) - 1 = 1, and x = 5 - 3 - 1 = 1.
            cellId = 1 + (metaData.getCellX() + (metaData.getCellY() * maxCellX))
                + (maxCellX * maxCellY * metaData.getScreenId());
            int screenId = (cellId - 1) / countPerPage;
            // index is 1-based within its page and runs from 1 to countPerPage, which is why both
            // the row and the column subtract one.
            int index = cellId - (screenId * countPerPage);
            int dividResult = (int) (Math.ceil((float) index / columns) - 1.0);
            int x = index - (dividResult * columns) - 1;
            metaData.setCellX(x);
            metaData.setCellY(dividResult);
            metaData.setScreenId(screenId);
        }
    }

    private void initCastApplicationLayoutList() {
        for (CastMetaData metaData : mSortedFolderAppList) {
            FrameLayout applicationLayout = getApplicationLayoutFromMetadata(metaData).orElse(null);
            if (applicationLayout != null) {
                mAllSortedApplicationLayoutList.add(applicationLayout);
            }
        }
    }

    /**
     * Returns an empty Optional for a null entry, or when the policy's view is missing or is not a
     * FrameLayout.
     */
    private Optional<FrameLayout> getApplicationLayoutFromMetadata(CastMetaData metaData) {
        if (metaData == null) {
            return Optional.empty();
        }
        ApplicationLoadPolicy policy = new ApplicationLoadPolicy(mContext, metaData, 3);
        View appLayout = policy.getItemView();
        if (appLayout != null && (appLayout instanceof FrameLayout)) {
            return Optional.of((FrameLayout) appLayout);
        }
        Logger.err("CastFolderDataProvider", "can not get app layout");
        return Optional.empty();
    }

    /**
     * get folder title name
     *
     * @return title name
     */
    public String getTitle() {
        return mFolderMetadata.getTitle();
    }

    public List<FrameLayout> getAllSortedApplicationLayoutList() {
        return mAllSortedApplicationLayoutList;
    }

    /**
     * Returns the list from the first fetch, on which this class does not run the position
     * rewrite.
     */
    public List<CastMetaData> getFolderAppList() {
        return mOriginalFolderAppList;
    }

    /**
     * Counts the rewritten metadata list, not the built views.
     */
    public int getFolderAppNum() {
        return mAppNum;
    }

    public CastMetaData getFolderMetadata() {
        return mFolderMetadata;
    }

    public List<CastMetaData> getSortedFolderAppList() {
        return mSortedFolderAppList;
    }
}
