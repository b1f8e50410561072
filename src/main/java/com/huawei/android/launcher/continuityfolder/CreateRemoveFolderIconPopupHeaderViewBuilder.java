/*
 * Builds the "remove" popup header entry for folder icons. It is offered only for an empty
 * continuity folder, when the launcher type is not 5 and home lock is off. The entry's item is the
 * folder icon's info, and choosing it builds a CreateRemoveFolderIconCommand titled with the same
 * string id that serves as the identify key.
 */
package com.huawei.android.launcher.continuityfolder;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.decouple.popup.AbsPopupHeaderViewBuilder;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;

/**
 * 构建删除文件夹快捷方式的视图对象
 */
public class CreateRemoveFolderIconPopupHeaderViewBuilder extends AbsPopupHeaderViewBuilder {
    @Override
    public boolean isAvaiable(Launcher launcher, Popupable popupable, PopupContainerWithArrow popupView) {
        // Popups that are not folder icons never show this entry.
        if (!(popupable instanceof FolderIcon)) {
            return false;
        }

        boolean isEmptyContinuityFolderIcon = CloudFolderUtil.isEmptyContinuityFolder((FolderIcon) popupable);
        // The negated OR hides the entry when either the launcher type is 5 or home is locked,
        // even for an empty continuity folder.
        return !(Settings.getLauncherType() == 5
            || Settings.isHomeLock())
            && isEmptyContinuityFolderIcon;
    }

    @Override
    public int getIdentifyKey() {
        // This string id is also the command's title.
        return R.string.icon_remove;
    }

    @Override
    protected ItemInfo getHeaderViewItemInfo(Launcher launcher, Popupable popupable) {
        if (popupable instanceof FolderIcon) {
            return ((FolderIcon) popupable).getInfo();
        }

        // Returns null for non-folder popups, which isAvaiable already rejects.
        return null;
    }

    @Override
    protected DropActionCommand buildDropActionCommand(Launcher launcher, Popupable popupable) {
        return new CreateRemoveFolderIconCommand(R.string.icon_remove, R.drawable.ic_public_remove);
    }
}
