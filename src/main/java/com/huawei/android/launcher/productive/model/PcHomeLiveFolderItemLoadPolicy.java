/*
 * Builds the folder object for a live-folder row and loads its children. The row's app id is read
 * only when cloud or continuity folders are enabled. A continuity app id routes the lookup to the
 * continuity folder factory, and any other case goes to the plain one, both with type 3. Only the
 * "++++" title form is resolved here, and the app id is stored on the folder. Child loading
 * queries the rows contained in the folder and passes them back to the loader task.
 */
package com.huawei.android.launcher.productive.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.FavoritesCursor;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.utils.Logger;

public class PcHomeLiveFolderItemLoadPolicy extends PcHomeBaseFolderItemLoadPolicy {
    private static final String TAG = "PcHomeLiveFolderItemLoadPolicy ";

    public PcHomeLiveFolderItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
            LoaderTask loaderTask, ItemInfo[][][] occupieds) {
        super(context, loaderCursor, bgDataModel, loaderTask, occupieds);
    }

    @Override
    public FolderInfo buildItemInfo() {
        FolderInfo folderInfo;
        // if there is a live folder which has the same id, keep it
        long id = ((FavoritesCursor)mLoaderCursor).getId();
        String appId = null;
        // With neither feature enabled, the app id stays null, so the plain folder path is taken
        // and the folder is stored with a null app id.
        if (ConfigSettings.isCloudFolderEnabled() || Settings.isContinuityFolderEnabled()) {
            appId = ((FavoritesCursor)mLoaderCursor).getAppId();
        }

        // TextUtils.isEmpty treats both null and "" as empty, so only a non-empty continuity app
        // id selects the continuity folder.
        if (!TextUtils.isEmpty(appId) && CloudFolderUtil.isContinuityFolder(appId)) {
            folderInfo = PcLauncherModel.findOrMakeContinuityFolder(mContext, PcLauncherModel.getFolders(),
                    id, 3);
        } else {
            folderInfo = PcLauncherModel.findOrMakeFolder(mContext, PcLauncherModel.getFolders(),
                    id, 3);
        }
        folderInfo.setTitle(((FavoritesCursor)mLoaderCursor).getTitle());
        folderInfo.setIsTitleSupportMutiLang(false);

        String title = ((FavoritesCursor)mLoaderCursor).getTitle();

        Logger.info(TAG + "loadHotseatAndDesktop load live folder: " + folderInfo.getTitle());
        // Rows with isNewInstalled equal to 2 keep the raw title; other rows have a "++++" title
        // resolved to its real name and marked multi-language.
        if (((FavoritesCursor)mLoaderCursor).getIsNewInstalled() != 2) {
            if (title.contains("++++")) {
                title = getRealFolderName(title);
                folderInfo.setTitle(title);
                folderInfo.setIsTitleSupportMutiLang(true);
            }
        }
        folderInfo.setId(id).setContainer(((FavoritesCursor)mLoaderCursor).getContainer())
                  .setScreenId(((FavoritesCursor)mLoaderCursor).getScreenId());
        folderInfo.setCellX(((FavoritesCursor)mLoaderCursor).getCellX())
                  .setCellY(((FavoritesCursor)mLoaderCursor).getCellY());
        // Stores the app id read above, which is null when both features are off.
        folderInfo.setAppId(appId);

        return folderInfo;
    }

    @Override
    protected void loadIconInFolderDirectly(FolderInfo info) {
        Cursor folderCursor = null;
        try {
            // Children are the rows whose container equals this folder's id. A query error is only
            // logged and leaves the folder without loaded children.
            folderCursor = mContentResolver.query(
                    PcModelWriter.getContentUri(), null, "container=?",
                    new String[]{info.getId() + ""}, null);
        } catch (SQLException sqle) {
            Logger.err(TAG, "loadIconInFolderDirectly. Query error.");
        }

        if (folderCursor != null) {
            mLoaderTask.loadHotseatAndDeskTop(folderCursor, mContext, mOccupieds);
        }
    }
}
