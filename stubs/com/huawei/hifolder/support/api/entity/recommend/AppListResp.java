// Stand-in for the cloud-folder client's recommended-app list reply (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.support.api.entity.recommend;

import com.huawei.hifolder.api.recommend.AppInfo;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import java.util.List;

import unnamed.MessageField;

public class AppListResp implements IMessageEntity {
    @MessageField
    private String cat;

    @MessageField
    private List<AppInfo> appList;

    public String getCat() {
        return cat;
    }

    public List<AppInfo> getAppList() {
        return appList;
    }
}
