// Stand-in for the cloud-folder client's tab and folder detail request (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.support.api.entity.tabdetail;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

public class TabListReq implements IMessageEntity {
    @MessageField
    private String cat;

    @MessageField
    private int showAppType;

    @MessageField
    private boolean folderEmptyState;

    @MessageField
    private boolean openRecommend;

    @MessageField
    private int page;

    @MessageField
    private int numPage;

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setShowAppType(int showAppType) {
        this.showAppType = showAppType;
    }

    public void setFolderEmptyState(boolean folderEmptyState) {
        this.folderEmptyState = folderEmptyState;
    }

    public void setOpenRecommend(boolean openRecommend) {
        this.openRecommend = openRecommend;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }
}
