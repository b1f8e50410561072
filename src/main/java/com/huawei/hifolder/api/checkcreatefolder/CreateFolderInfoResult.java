/*
 * Carries the answer of the create-folder check: a flag and a list of cat names, which
 * CheckCreateFolderImpl fills from the response. The list is kept as passed, without copying, and
 * stays null until it is set.
 */
package com.huawei.hifolder.api.checkcreatefolder;

import com.huawei.hifolder.support.api.client.Result;

import java.util.List;

public class CreateFolderInfoResult extends Result {
    private boolean needCreateFolder;
    private List<String> needCreateFolderCatList;

    public boolean isNeedCreateFolder() {
        return needCreateFolder;
    }

    public void setNeedCreateFolder(boolean needCreateFolder) {
        this.needCreateFolder = needCreateFolder;
    }

    public List<String> getNeedCreateFolderCatList() {
        return needCreateFolderCatList;
    }

    public void setNeedCreateFolderCatList(List<String> needCreateFolderCatList) {
        this.needCreateFolderCatList = needCreateFolderCatList;
    }
}
