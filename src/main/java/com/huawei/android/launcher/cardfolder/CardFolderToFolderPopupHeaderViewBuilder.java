/*
 * Supplies the popup header entry that turns a card folder back into a folder icon. It is offered
 * only when the popup source is a CardFolder. Its drop action is a CardFolderToFolderIconCommand
 * labelled with the same string resource that serves as its identify key. Its header item info is
 * read from a FolderIcon source.
 */
package com.huawei.android.launcher.cardfolder;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;

public class CardFolderToFolderPopupHeaderViewBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupable, PopupContainerWithArrow container) {
        return popupable instanceof CardFolder;
    }

    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable popupable) {
        return new CardFolderToFolderIconCommand(R.string.card_folder_to_folder_icon, R.drawable.ic_public_reduce);
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupable) {
        if (popupable instanceof FolderIcon) {
            return ((FolderIcon) popupable).getInfo();
        }
        // Any source that is not a FolderIcon gives no header item info.
        return null;
    }

    @Override
    public int getIdentifyKey() {
        return R.string.card_folder_to_folder_icon;
    }
}
