/*
 * Turns a plain folder into a card folder when the user picks the matching entry in the folder's
 * long-press popup. doAction retypes the folder item and gives it a 2x2 span. It then asks
 * FolderManager to build the card folder and reports two analytics events. Last, it marks in the
 * home settings database that the device now holds a card or card folder.
 */
package com.huawei.android.launcher.cardfolder;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderExchangeEventUtil;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.newhomescreen.settings.NewHomeRecommendSettingsDbHelper;
import com.huawei.android.launcher.utils.Logger;

/**
 * 创建卡片的drop命令
 */
public class CreateCardFolderFormCommand extends DropActionCommand<ItemInfo> {
    private static final String TAG = "CreateCardFolderFormCommand";

    /**
     * CreateCardFolderFormCommand 构造方法
     *
     * @param titleId 标题Id
     * @param iconId 图标Id
     */
    public CreateCardFolderFormCommand(int titleId, int iconId) {
        // The ids go into fields of the parent command; the popup builder passes its own string id
        // as the title.
        mTitleId = titleId;
        mIconId = iconId;
    }

    @Override
    public void doAction(Launcher launcher, ItemInfo info) {
        // Non-folder items, or a launcher without a workspace, leave the item untouched.
        if (launcher == null || launcher.getWorkspace() == null || info == null || !(info instanceof FolderInfo)) {
            return;
        }

        // 10: 卡片文件夹的item类型
        info.setItemType(10);
        // Span and minimum span are both set to 2x2, so the card starts at its minimum size.
        info.setSpanX(2).setSpanY(2);
        info.setMinSpanX(2).setMinSpanY(2);
        // Read before createCardFolder so the exposure event can compare the page before and after
        // the card folder is created.
        int currentPage = launcher.getWorkspace().getCurrentPage();
        FolderManager.getInstance().createCardFolder(info, null, null);
        // 点击转换，上报传统文件夹转卡片埋点事件
        ContinuityFolderExchangeEventUtil.folderIcon2CardFolderEvent(info);
        // 上报长按文件夹转卡片埋点事件
        CloudFolderExposureEventDispatcher.createCardFolderExposure(
            currentPage, launcher.getWorkspace().getCurrentPage(), info);
        Logger.info(TAG,
            "doAction -> CreateCardFolderFormCommand, info = " + info);
        //设置设备上有卡片或者卡片夹
        NewHomeRecommendSettingsDbHelper.setHasCardOrCardfoler(Launcher.getLauncher().getContentResolver(),
                "1");
    }
}
