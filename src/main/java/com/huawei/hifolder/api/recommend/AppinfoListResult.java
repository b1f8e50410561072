/*
 * Result of a recommended-app list request, holding a category, a list of apps and a channel
 * string, each set through a plain setter.
 */
package com.huawei.hifolder.api.recommend;

import com.huawei.hifolder.support.api.client.Result;

import java.util.List;

public class AppinfoListResult extends Result {
    private String cat;
    private List<AppInfo> appList;

    /**
     * RecommendAppImpl's onComplete never sets this field, so on that path it stays null.
     */
    private String channelNumByStore;

    public List<AppInfo> getAppList() {
        return appList;
    }

    public String getCat() {
        return cat;
    }

    public String getChannelNumByStore() {
        return channelNumByStore;
    }

    public void setAppList(List<AppInfo> appList) {
        this.appList = appList;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setChannelNumByStore(String channelNumByStore) {
        this.channelNumByStore = channelNumByStore;
    }
}
