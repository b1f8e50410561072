/*
 * Carries the reply to a check on whether folders should be created: a yes or no flag plus the
 * list of category names that need a folder.
 */
package com.huawei.hifolder.support.api.entity.checkcreatefolder;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import java.util.List;

import unnamed.MessageField;

/**
 * CheckCreateFolderResp
 */
public class CheckCreateFolderResp implements IMessageEntity {
    @MessageField
    private boolean isNeedCreateFolder;
    /**
     * Has no initializer, so it is null until the setter runs; the getter returns the stored list
     * itself.
     */
    @MessageField
    private List<String> needCreateFolderCatList;

    public List<String> getNeedCreateFolderCatList() {
        return needCreateFolderCatList;
    }

    public boolean isNeedCreateFolder() {
        return isNeedCreateFolder;
    }

    public void setNeedCreateFolder(boolean needCreateFolder) {
        isNeedCreateFolder = needCreateFolder;
    }

    public void setNeedCreateFolderCatList(List<String> needCreateFolderCatList) {
        this.needCreateFolderCatList = needCreateFolderCatList;
    }
}
