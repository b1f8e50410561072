/*
 * Opens a folder icon and starts editing its name. doAction finds the cell layout from the item's
 * container, looks up the view at the item's cell and opens it through FolderManager. It then
 * shows the name editor and hands the current name to the rename reporter. Items in other
 * containers, or cells that do not hold a FolderIcon, are ignored.
 */
package com.huawei.android.launcher.cardfolder;

import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.report.cardfolder.CardFolderReporterUtils;
import com.huawei.android.launcher.utils.Logger;

public class CardFolderRenameCommand extends DropActionCommand<ItemInfo> {
    public CardFolderRenameCommand(int titleId, int iconId) {
        this.mTitleId = titleId;
        this.mIconId = iconId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo infoOfPopup) {
        // A null launcher or item ends the action before any lookup.
        if (launcher == null || infoOfPopup == null) {
            return;
        }
        CellLayout cellLayout;
        // -100: 桌面, -101: Dock栏
        if (infoOfPopup.getContainer() == -100L
            && launcher.getWorkspace() != null) {
            cellLayout = launcher.getWorkspace().getScreenById(infoOfPopup.getScreenId());
        } else if (infoOfPopup.getContainer() == -101L
            && launcher.getHotseat() != null) {
            cellLayout = launcher.getHotseat().getLayout();
        } else {
            cellLayout = null;
            Logger.warn("CardFolderRenameCommand ", "doAction unknown container="
                + infoOfPopup.getContainer());
        }
        if (cellLayout == null) {
            return;
        }
        // Uses the item's cell coordinates within the chosen layout. Any view that is not a
        // FolderIcon stops the action.
        View view = cellLayout.getChildAt(infoOfPopup.getCellX(), infoOfPopup.getCellY());
        if (!(view instanceof FolderIcon)) {
            return;
        }
        FolderIcon folderIcon = (FolderIcon) view;
        FolderManager.getInstance().handleFolderClick(folderIcon);
        // The open folder is read right after the click. If the workspace reports none, nothing is
        // edited or reported.
        Folder openFolder = launcher.getWorkspace().getOpenFolder();
        if (openFolder == null) {
            return;
        }
        openFolder.showFolderNameEidtText();
        openFolder.startEditingFolderName();
        prepareReportRename(openFolder, folderIcon);
    }

    private void prepareReportRename(final Folder openFolder, final FolderIcon folderIcon) {
        // Sends the name text as it is when editing starts, together with the card-folder and
        // isHiFolder flags. This is skipped when the name view or its text is null.
        if (openFolder.getFolderName() == null || openFolder.getFolderName().getText() == null) {
            return;
        }
        FolderInfo folderInfo = folderIcon.getFolderInfo();
        CardFolderReporter.prepareReportRename(CardFolderUtils.getIsCardFolder(folderInfo),
            CardFolderReporterUtils.isHiFolder(folderInfo), "close",
            openFolder.getFolderName().getText().toString());
    }
}
