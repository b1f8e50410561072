/*
 * Request entity that holds one folder-type string, annotated with @MessageField, behind a single
 * getter and setter; the value stays null until setFolderType is called.
 */
package com.huawei.hifolder.support.api.entity.removefolder;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

public class RemoveFolderReq implements IMessageEntity {
    /**
     * 删除文件夹类型
     */
    @MessageField
    private String folderType;

    public String getFolderType() {
        return folderType;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }
}
