/*
 * Loads folder rows from the launcher cursor and registers them together with their contents.
 * `load` builds the folder, then checks placement unless the folder is sorted by app name. A
 * folder that fails placement is recorded as redundant, its id is queued for removal and its
 * children are still loaded; any other folder goes to `bindInfo`. `bindInfo` adds workspace and
 * dock folders to the workspace list and loads their children with a second query on the folder
 * id. Every non-null folder is then entered into the shared id and folder maps and bound.
 * `getRealFolderName` turns an encoded title into display text.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustAppSortManager;

import java.util.Locale;

/**
 * Strategy for folder item to be loaded.
 *
 */
public abstract class BaseFolderItemLoadPolicy<T extends FolderInfo> extends BaseItemLoadPolicy<T> {
    private static final String TAG = "BaseFolderItemLoadPolicy";

    /**
     * The occupancy grid is only passed on to the child-loading call, so child items share the
     * same grid.
     */
    private final ItemInfo[][][] mOccupieds;

    BaseFolderItemLoadPolicy(Context context, LoaderCursor cursor,
                             BgDataModel bgDataModel, LoaderTask task,
                             ItemInfo[][][] occupieds) {
        super(context, cursor, bgDataModel, task);
        mOccupieds = occupieds;
    }

    @Override
    public boolean load() {
        if (!checkItemAvailability()) {
            Logger.info(TAG, "load: item not available. " + mLoaderCursor);
            return false;
        }
        T folderInfo = buildItemInfo();
        // Folders sorted by app name skip the placement check entirely.
        boolean isSortedByAppTitle = CustAppSortManager.getInstance().isSortByAppNameFolder(folderInfo.getId());
        Logger.info(TAG, "load: " + folderInfo + "; sort=" + isSortedByAppTitle);
        if (!isSortedByAppTitle && !mLoaderCursor.checkItemPlacement(folderInfo)) {
            // Placement is invalid: keep the folder as redundant and remove its record
            mBgDataModel.getRedundantItemFolder().add(folderInfo);
            String name = mLoaderCursor.getTitle();
            // title carries the default name index after "folder_title="
            if (name.regionMatches(0, "folder_title=", 0, 13)) {
                folderInfo.setDefaultNameIndex(DataProcessUtil.string2Integer(name.split("=")[1]));
            }
            mBgDataModel.getRedundantFolderName().put(folderInfo, name);
            mBgDataModel.getItemsToRemove().add(folderInfo.getId());
            // Children are loaded even for a redundant folder, so their rows are still processed.
            loadIconInFolderDirectly(folderInfo);
            return false;
        }

        bindInfo(folderInfo);
        // Both this path and the redundant path return false.
        return false;
    }

    public void bindInfo(T folderInfo) {
        if (folderInfo == null) {
            Logger.err(TAG, "bindInfo folderInfo is null");
            return;
        }
        // Only containers -101 and -100 get workspace handling. Any other container is only
        // entered into the maps and passed to `bindFolder`.
        int container = (int) folderInfo.getContainer();
        boolean isSortTitleFolder = CustAppSortManager.getInstance().isSortByAppNameFolder(folderInfo.getId());
        switch (container) {
            case -101:
                // hotseat
                LauncherModel.getWorkspaceItems().add(folderInfo);
                // Children are loaded before the folder is added to the dock items.
                loadIconInFolderDirectly(folderInfo);
                mBgDataModel.getDockItems().add(folderInfo);
                break;

            case -100:
                // desktop
                LauncherModel.getWorkspaceItems().add(folderInfo);
                loadIconInFolderDirectly(folderInfo);

                // A sort-by-title folder on the desktop is not passed to `mLoaderTask.bindInfo`,
                // but it is still entered into the maps and folder-bound below.
                if (isSortTitleFolder) {
                    Logger.info(TAG, String.format(Locale.ENGLISH,
                        "Skip bind folder:%s, it is a sort by title folder", folderInfo.getTitle()));
                } else {
                    mLoaderTask.bindInfo(folderInfo);
                }
                break;
            default:
                break;
        }
        LauncherModel.getItemsIdMap().put(folderInfo.getId(), folderInfo);
        LauncherModel.getFolders().put(folderInfo.getId(), folderInfo);
        mLoaderTask.bindFolder(folderInfo);
    }

    @Override
    public long getScreenIndex() {
        // A sort-by-name folder reports screen -1 and does not use the inherited screen index.
        if (CustAppSortManager.getInstance().isSortByAppNameFolder(mLoaderCursor.getId())) {
            return -1L;
        }
        return super.getScreenIndex();
    }

    /**
     * load items in folder
     *
     * @param folderInfo item of folder
     */
    private void loadIconInFolderDirectly(FolderInfo folderInfo) {
        // Query the items contained in this folder.
        Cursor contents = null;
        // Selects every column of the rows whose container equals this folder's id.
        String selection = "container=?";
        String[] selectionArgs = new String[] { "" + folderInfo.getId() };
        try {
            contents = mContentResolver
                .query(ModelWriter.getContentUri(), null, selection, selectionArgs, null);
        } catch (SQLException e) {
            Logger.err(TAG, "loadIconInFolderDirectly. Query error.");
        } catch (Exception e) {
            Logger.err(TAG, "loadIconInFolderDirectly. Unknown error.");
        }
        if (contents != null) {
            mLoaderTask.loadHotseatAndDeskTop(contents, mContext, mOccupieds);
        }
    }

    /**
     * get real name of folder
     *
     * @param folderTitle String value of folder title
     * @return String type of real folder title
     */
    String getRealFolderName(String folderTitle) {
        // The title must contain `++++`; otherwise `indexOf` returns -1 and `substring` throws.
        // The part before it is a resource key and the part after it is the fallback text.
        String realFolderTitle =
            folderTitle.substring(0, folderTitle.indexOf("++++"));
        if (realFolderTitle.contains("+++")) {
            String defaultPrefix = "string";
            String defaultResPkg = "com.huawei.android.launcher";
            // At least three parts are required. Example: `a+++b+++c++++Tools` formats string `a`
            // with strings `b` and `c`; if any of the three is not found, it returns `Tools`.
            String[] multiDefaultTitleId = realFolderTitle.split("\\+\\+\\+");
            int stringId1 = mContext.getResources().getIdentifier(multiDefaultTitleId[0], defaultPrefix, defaultResPkg);
            int stringId2 = mContext.getResources().getIdentifier(multiDefaultTitleId[1], defaultPrefix, defaultResPkg);
            int stringId3 = mContext.getResources().getIdentifier(multiDefaultTitleId[2], defaultPrefix, defaultResPkg);
            if (stringId1 > 0 && stringId2 > 0 && stringId3 > 0) {
                return String.format(mContext.getResources()
                    .getString(stringId1), mContext.getResources()
                    .getString(stringId2), mContext.getResources()
                    .getString(stringId3));
            } else {
                // Default title is undefined
                return folderTitle.substring(folderTitle.indexOf("++++") + 4);
            }
        }
        String prefix = "string";
        String resPkg = "com.huawei.android.launcher";
        // `getIdentifier` returns 0 when the name is not found, which selects the fallback text
        // after `++++`.
        int stringId = mContext.getResources().getIdentifier(realFolderTitle, prefix, resPkg);
        String realName = stringId > 0 ? mContext.getResources().getString(stringId) :
            folderTitle.substring(folderTitle.indexOf("++++") + 4);
        Logger.info(TAG, String.format(Locale.ENGLISH, "get real folder title = %s id = %d", realName, stringId));
        return realName;
    }

    /**
     * This always returns true here, so `load` only rejects a folder if a subclass overrides this.
     */
    public boolean checkItemAvailability() {
        return true;
    }
}
