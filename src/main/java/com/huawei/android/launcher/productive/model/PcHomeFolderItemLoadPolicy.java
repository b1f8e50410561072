/*
 * Builds the folder object for a regular folder row and loads that folder's children.
 * buildItemInfo finds or creates the shared folder keyed by the row id, which is the key child
 * rows use as their container. It then rewrites stored title encodings unless isNewInstalled is 2,
 * and copies the row's position onto the folder. loadIconInFolderDirectly queries every row whose
 * container equals the folder id and feeds them back into the loader task's hotseat and desktop
 * loading with the same occupancy grid.
 */
package com.huawei.android.launcher.productive.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.FavoritesCursor;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.newsimpleui.NewSimpleLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcLoaderTask;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.LocaleUtil;

public class PcHomeFolderItemLoadPolicy extends PcHomeBaseFolderItemLoadPolicy {
    private static final String TAG = "BaseFolderItemLoadPolicy ";

    public PcHomeFolderItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
            PcLoaderTask loaderTask, ItemInfo[][][] occupieds) {
        super(context, loaderCursor, bgDataModel, loaderTask, occupieds);
    }

    @Override
    public FolderInfo buildItemInfo() {
        FolderInfo folderInfo = PcLauncherModel.findOrMakeFolder(PcLauncherModel.getFolders(),
                ((FavoritesCursor)mLoaderCursor).getId());
        folderInfo.setTitle(((FavoritesCursor)mLoaderCursor).getTitle());
        // Multi-language support starts off and is switched on only when one of the encoded title
        // forms below is rewritten.
        folderInfo.setIsTitleSupportMutiLang(false);

        // launcher type 5 is the simple mode
        if ((folderInfo.getTitle() != null) && folderInfo.getTitle().toString().contains(
                "@string/folder_other_apps") && Settings.getLauncherType() == 5) {
            NewSimpleLauncher.setIsFirstAddOtherFolder(false);
        }

        Logger.info(TAG + "loadHotseatAndDesktop load folder: " + folderInfo.getTitle());
        String title = ((FavoritesCursor)mLoaderCursor).getTitle();
        // Rows with isNewInstalled equal to 2 keep their stored title unchanged.
        if (((FavoritesCursor)mLoaderCursor).getIsNewInstalled() != 2) {
            // Example: a stored title of "folder_title=3" gives the default folder string, a space
            // and 3 in the locale's digits, with default name index 3. If no digits are found,
            // number stays empty and the title ends with the space.
            if (title.contains("folder_title=")) {
                StringBuilder sb = new StringBuilder(8);
                // default folder name
                String defaultFolder = mContext.getString(2131755406);
                String num = DataProcessUtil.getNumbers(title);
                String number = "";
                if (num != null) {
                    number = LocaleUtil.getLocaleNumber(DataProcessUtil.string2Int(num));
                }
                title = title.replace(title, sb.append(defaultFolder).append(" ").append(number).toString());
                folderInfo.setTitle(title);
                folderInfo.setDefaultNameIndex(DataProcessUtil.string2Integer(
                        ((FavoritesCursor)mLoaderCursor).getTitle().replace("folder_title=", "")));
                folderInfo.setIsTitleSupportMutiLang(true);
            } else {
                // A "++++" title is replaced with the name getRealFolderName extracts from it.
                if (title.contains("++++")) {
                    title = getRealFolderName(title);
                    folderInfo.setTitle(title);
                    folderInfo.setIsTitleSupportMutiLang(true);
                } else {
                    Logger.info(TAG, "loadHotseatAndDesktop title not contain "
                            + "DATABASE_FOLDER_NAME or ORIGINAL_FOLDER_MARK");
                }
            }
        }

        // The position fields are set after the title logic, so the folder carries the row's id,
        // container, screen and cell whichever title path ran.
        folderInfo.setId(((FavoritesCursor)mLoaderCursor).getId()).setContainer(
                ((FavoritesCursor)mLoaderCursor).getContainer());

        folderInfo.setScreenId(((FavoritesCursor)mLoaderCursor).getScreenId())
                .setCellX(((FavoritesCursor)mLoaderCursor).getCellX())
                .setCellY(((FavoritesCursor)mLoaderCursor).getCellY());
        return folderInfo;
    }

    @Override
    protected void loadIconInFolderDirectly(FolderInfo info) {
        Cursor folderCursor = null;
        try {
            // Children are the rows whose container column equals the folder id, passed as a
            // string argument.
            folderCursor = mContentResolver.query(PcModelWriter.getContentUri(), null,
                    "container=?",
                    new String[]{info.getId() + ""}, null);
        } catch (SQLException sqle) {
            Logger.err(TAG, "loadIconInFolderDirectly. Query error.");
        }
        if (folderCursor != null) {
            // Children go back through the same hotseat and desktop loading with the shared
            // occupancy array, so each child is handled by the policy for its own type.
            mLoaderTask.loadHotseatAndDeskTop(folderCursor, mContext, mOccupieds);
        }
    }
}
