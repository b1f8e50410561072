// Stand-in for the cloud-folder client's drop-app request (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.support.api.entity.dropapp;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import java.util.List;

import unnamed.MessageField;

public class DropAppReq implements IMessageEntity {
    @MessageField
    private List<String> packageNames;

    @MessageField
    private String folderType;

    public void setPackageNames(List<String> packageNames) {
        this.packageNames = packageNames;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }
}
