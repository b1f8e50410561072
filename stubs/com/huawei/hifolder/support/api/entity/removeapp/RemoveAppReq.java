// Stand-in for the cloud-folder client's remove-app request (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.support.api.entity.removeapp;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

public class RemoveAppReq implements IMessageEntity {
    @MessageField
    private String packageName;

    @MessageField
    private String folderType;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }
}
