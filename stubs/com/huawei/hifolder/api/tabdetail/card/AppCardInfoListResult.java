// Stand-in for the cloud-folder client's tab detail (card) result (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.api.tabdetail.card;

import com.huawei.hifolder.api.recommend.AppInfo;
import com.huawei.hifolder.support.api.client.Result;

import java.util.List;

/**
 * A plain holder filled through its setters: a response code, category, app list, page number and
 * the next-page and ad flags, with no check on any value.
 */
public class AppCardInfoListResult extends Result {
    private int responseCode;

    private String cat;

    private List<AppInfo> appList;

    private boolean hasNextPage;

    private int page;

    private boolean showAdInfo;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public List<AppInfo> getAppList() {
        return appList;
    }

    public void setAppList(List<AppInfo> appList) {
        this.appList = appList;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isShowAdInfo() {
        return showAdInfo;
    }

    public void setShowAdInfo(boolean showAdInfo) {
        this.showAdInfo = showAdInfo;
    }
}
