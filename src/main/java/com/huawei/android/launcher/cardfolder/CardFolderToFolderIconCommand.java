/*
 * Turns a card folder back into a one-cell folder icon. The item type is rewritten to 3 for live
 * folders (which also raise an exchange event) or to 2 otherwise, and the span and minimum span
 * are reset to 1x1. Then, if the cell holds a CardFolder view, an exposure event is dispatched,
 * the view is reset and FolderManager swaps it for a folder icon.
 */
package com.huawei.android.launcher.cardfolder;

import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderExchangeEventUtil;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.utils.Logger;

public class CardFolderToFolderIconCommand extends DropActionCommand<ItemInfo> {
    private static final String TAG = CardFolderToFolderIconCommand.class.getSimpleName();

    public CardFolderToFolderIconCommand(int titleId, int iconId) {
        this.mTitleId = titleId;
        this.mIconId = iconId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo itemInfo) {
        if (launcher == null || launcher.getWorkspace() == null || itemInfo == null) {
            return;
        }
        Logger.info(TAG, "doAction -> CardFolderToFolderIconCommand, info = " + itemInfo);
        View iconFolder;
        // The view is looked up only among workspace screens by screen id. An unknown screen
        // leaves it null.
        CellLayout cellLayout = launcher.getWorkspace().getScreenById(itemInfo.getScreenId());
        if (cellLayout != null) {
            iconFolder = cellLayout.getChildAt(itemInfo.getCellX(), itemInfo.getCellY());
        } else {
            iconFolder = null;
        }
        if (CloudFolderUtil.isLiveFolder(itemInfo)) {
            itemInfo.setItemType(3);
            ContinuityFolderExchangeEventUtil.cardFolder2FolderIconEvent(itemInfo);
        } else {
            itemInfo.setItemType(2);
        }
        itemInfo.setSpanX(1).setSpanY(1);
        itemInfo.setMinSpanX(1).setMinSpanY(1);
        // The item info has already been changed at this point. The exposure event, view reset and
        // swap happen only when the cell actually holds a CardFolder.
        if (iconFolder instanceof CardFolder) {
            CardFolder folderIcon = (CardFolder) iconFolder;
            CloudFolderExposureEventDispatcher.dispatcherExposureEvent(9, folderIcon, true);
            CloudFolderUtil.resetCardFolderIconView(folderIcon);
            FolderManager.getInstance().changeCardFolderToFolderIcon(itemInfo, folderIcon);
        }
    }
}
