/*
 * Adds a rename entry to a folder icon's popup. The rename string id serves both as the builder's
 * key and as the command's title. The entry is offered only for a FolderIcon whose tag is an
 * ItemInfo, and only when the launcher type is not 5.
 */
package com.huawei.android.launcher.cardfolder;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;

public class CardFolderRenamePopupHeaderViewBuilder extends AbsPopupHeaderViewBuilder {

    @Override
    public int getIdentifyKey() {
        return R.string.rename_folder;
    }

    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable icon) {
        return new CardFolderRenameCommand(R.string.rename_folder, R.drawable.ic_popup_rename);
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable icon) {
        // Any other popup source yields null item info.
        if (icon instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) icon;
            return folderIcon.getInfo();
        }
        return null;
    }

    @Override
    public boolean isAvaiable(Launcher launcher, Popupable icon, PopupContainerWithArrow popupContainer) {
        // The tag stays null for anything but a FolderIcon, so the instanceof check below fails
        // for them.
        Object tag = null;
        if (icon instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) icon;
            tag = folderIcon.getTag();
        }
        return tag instanceof ItemInfo && (Settings.getLauncherType() != 5);
    }
}
