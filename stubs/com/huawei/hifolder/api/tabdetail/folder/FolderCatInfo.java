// Stand-in for the cloud-folder client's folder category sent on connect (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.api.tabdetail.folder;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

public class FolderCatInfo implements IMessageEntity {
    @MessageField
    private String cat;

    @MessageField
    private String catName;

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }
}
