/*
 * Supplies the long-press popup entry that converts an ordinary folder icon into a card folder.
 * isAvaiable decides whether the entry is shown. getHeaderViewItemInfo hands over the folder's
 * item info, and buildDropActionCommand returns a CreateCardFolderFormCommand that carries the
 * same string id returned by getIdentifyKey.
 */
package com.huawei.android.launcher.cardfolder;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.RoPropConstant;

/**
 * 创建卡片文件夹的长按气泡的HeaderView的构建类
 */
public class CreateCardFolderPopupHeaderViewBuilder extends AbsPopupHeaderViewBuilder {

    /**
     * The folder-to-card string resource serves both as this builder's identity key and as the
     * command's title id.
     */
    @Override
    public int getIdentifyKey() {
        return R.string.folder_icon_to_card_folder;
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupable) {
        ItemInfo information = null;
        // 该类型可执行拖拽到卡片操作的只有FolderIcon
        if (popupable instanceof FolderIcon && !(popupable instanceof CardFolder)) {
            information = ((FolderIcon) popupable).getInfo();
        }
        // Null for card folders and for any popup that is not a folder icon.
        return information;
    }

    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable popupable) {
        return new CreateCardFolderFormCommand(
            getIdentifyKey(), R.drawable.ic_public_enlarge);
    }

    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupable, PopupContainerWithArrow host) {
        if (!(popupable instanceof FolderIcon)) {
            return false;
        }
        // The entry is hidden for card folders, for empty continuity folders, when the launcher
        // type is 5, and when the card-folder property is off.
        boolean isEmptyContinuityFolder = CloudFolderUtil.isEmptyContinuityFolder((FolderIcon) popupable);
        return !(popupable instanceof CardFolder) && Settings.getLauncherType() != 5
            && !isEmptyContinuityFolder && RoPropConstant.IS_CARD_FOLDER_ENABLE;
    }


}
