/*
 * Base loader for folder rows on the PC home screen; subclasses supply buildItemInfo and
 * loadIconInFolderDirectly. load binds folders with a valid placement, and sort-by-app-name
 * folders, directly. Any other folder is recorded as redundant with its title, its id is queued
 * for removal, and it is still filled and bound. bindInfo sorts the folder by container into the
 * PC model's workspace list and, for -101, the dock list, then registers it in the model's id and
 * folder maps. load returns false on every path.
 */
package com.huawei.android.launcher.productive.model;

import android.content.Context;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.FavoritesCursor;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.strategy.BaseItemLoadPolicy;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustAppSortManager;

public abstract class PcHomeBaseFolderItemLoadPolicy<T extends FolderInfo> extends BaseItemLoadPolicy<T> {
    /**
     * Shallow copy: the outer array is cloned, but the inner arrays are still shared with the
     * caller.
     */
    protected final ItemInfo[][][] mOccupieds;

    public PcHomeBaseFolderItemLoadPolicy(Context context, LoaderCursor cursor, BgDataModel dataModel, LoaderTask loaderTask,
            ItemInfo[][][] occupied) {
        super(context, cursor, dataModel, loaderTask);
        if (occupied != null) {
            this.mOccupieds = occupied.clone();
        } else {
            this.mOccupieds = null;
        }
    }

    public boolean load() {
        if (!checkItemAvailability()) {
            return false;
        }
        T folder = buildItemInfo();
        // Sort-by-app-name folders skip the placement check, so they are never treated as
        // redundant here.
        if (!CustAppSortManager.getInstance().isSortByAppNameFolder(folder.getId())
                && !this.mLoaderCursor.checkItemPlacement(folder)) {
            this.mBgDataModel.getRedundantItemFolder().add(folder);
            String title = ((FavoritesCursor) this.mLoaderCursor).getTitle();
            // A title such as "folder_title=3" gives default name index 3, taken from the text
            // after the first '='.
            if (title.regionMatches(0, "folder_title=", 0, "folder_title=".length())) {
                folder.setDefaultNameIndex(DataProcessUtil.string2Integer(title.split("=")[1]));
            }
            this.mBgDataModel.getRedundantFolderName().put(folder, title);
            this.mBgDataModel.getItemsToRemove().add(folder.getId());
            // The redundant folder is still filled and bound, so it stays in the model while its
            // removal is pending.
            loadIconInFolderDirectly(folder);
            bindInfo(folder);
            return false;
        }
        bindInfo(folder);
        return false;
    }

    protected abstract void loadIconInFolderDirectly(FolderInfo folderInfo);

    public void bindInfo(T folderInfo) {
        T folder = folderInfo;
        if (folder == null) {
            Logger.err("BaseFolderItemLoadPolicy ", " bindInfo folderInfo is null");
            return;
        }
        // Container -100 adds the folder to the workspace list, and -101 adds it to the workspace
        // and dock lists. Any other container adds it to neither, but it still goes into the id
        // and folder maps.
        int container = (int) folder.getContainer();
        boolean sortByTitle = false;
        if (CustAppSortManager.getInstance() != null) {
            sortByTitle = CustAppSortManager.getInstance().isSortByAppNameFolder(folder.getId());
        }
        if (container != -101) {
            if (container == -100) {
                PcLauncherModel.getWorkspaceItems().add(folder);
                loadIconInFolderDirectly(folderInfo);
                // Sort-by-title folders are filled but not bound as items; bindFolder below still
                // runs for them.
                if (sortByTitle) {
                    Logger.info("BaseFolderItemLoadPolicy Skip bind folder: " + ((Object) folder.getTitle())
                            + ", it is a sort by title folder.");
                } else {
                    this.mLoaderTask.bindInfo(folder);
                }
            }
        } else {
            PcLauncherModel.getWorkspaceItems().add(folder);
            loadIconInFolderDirectly(folderInfo);
            if (this.mBgDataModel.getDockItems() != null) {
                this.mBgDataModel.getDockItems().add(folder);
            }
        }
        PcLauncherModel.getItemsIdMap().put(folder.getId(), folder);
        PcLauncherModel.getFolders().put(folder.getId(), folder);
        this.mLoaderTask.bindFolder(folderInfo);
    }

    public long getScreenIndex() {
        // Sort-by-app-name folders report screen index -1; all other folders use the base value.
        if (CustAppSortManager.getInstance().isSortByAppNameFolder(((FavoritesCursor) this.mLoaderCursor).getId())) {
            return -1;
        }
        return super.getScreenIndex();
    }

    /**
     * Expects a title of the form "name++++fallback" and throws StringIndexOutOfBoundsException if
     * "++++" is missing. The part before the marker is looked up as a string resource of the
     * launcher package. Example: for "games++++Games" with no matching resource, the result is
     * "Games".
     */
    protected String getRealFolderName(String folderTitle) {
        String tempStr = folderTitle.substring(0, folderTitle.indexOf("++++"));
        int tempInt = this.mContext.getResources().getIdentifier(tempStr, "string", "com.huawei.android.launcher");
        Logger.info("BaseFolderItemLoadPolicy get real folder title id = " + tempInt);
        String realTitle;
        if (tempInt > 0) {
            realTitle = this.mContext.getResources().getString(tempInt);
        } else {
            realTitle = folderTitle.substring(folderTitle.indexOf("++++") + "++++".length());
        }
        Logger.info("BaseFolderItemLoadPolicy get real folder title = " + realTitle);
        return realTitle;
    }

    @Override
    public abstract T buildItemInfo();

    public boolean checkItemAvailability() {
        // Accepts every row; subclasses may override this to filter.
        return true;
    }
}
