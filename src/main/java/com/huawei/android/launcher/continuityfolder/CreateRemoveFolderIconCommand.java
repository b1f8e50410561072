/*
 * Popup action that removes an empty folder icon from the launcher. For a continuity folder it
 * also rearranges the related continuity items and drops the stored folder type for the folder's
 * app id. The constructor sets the title, icon and action code.
 */
package com.huawei.android.launcher.continuityfolder;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.model.DropActionCommand;

/**
 * 创建删除continuity文件夹图标命令
 */
public class CreateRemoveFolderIconCommand extends DropActionCommand<ItemInfo> {
    public CreateRemoveFolderIconCommand(int titleId, int iconId) {
        mTitleId = titleId;
        mIconId = iconId;
        mAction = 6;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo iteminfo) {
        // A null launcher or an item that is not a folder is ignored.
        if (launcher == null || !(iteminfo instanceof FolderInfo)) {
            return;
        }

        FolderInfo item = (FolderInfo) iteminfo;

        // The icon is removed for any folder, before the continuity-specific cleanup runs.
        launcher.removeEmptyFolderIcon(item.getFolderIcon());

        // 此时需要兼容处理清除云文件夹持久化类型存储中对应的应用类型数据
        if (item instanceof ContinuityFolderInfo) {
            // Rearranging runs while the stored type entry for this app id still exists.
            CloudFolderUtil.rearrangeAfterRmContinuityItem(item);
            ContinuityFolderConstant.removeContinuityFolderType(item.getAppId());
        }
    }
}
