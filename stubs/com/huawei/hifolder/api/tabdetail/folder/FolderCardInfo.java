// Stand-in for the cloud-folder client's app of a cloud folder (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.api.tabdetail.folder;

import com.huawei.hifolder.api.recommend.AppInfo;

import unnamed.MessageField;

public class FolderCardInfo extends AppInfo {
    @MessageField
    private int appType;

    @MessageField
    private boolean showRedDot;

    public int getAppType() {
        return appType;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }
}
