// Stand-in for the cloud-folder client's folder detail result (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.api.tabdetail.folder;

import com.huawei.hifolder.support.api.client.Result;

import java.util.List;

/**
 * A plain holder filled through setters: response code, category, folder app list and ad flag,
 * none checked.
 */
public class FolderAppInfoListResult extends Result {
    private int responseCode;

    private String cat;

    private List<FolderCardInfo> folderAppList;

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

    public List<FolderCardInfo> getFolderAppList() {
        return folderAppList;
    }

    public void setFolderAppList(List<FolderCardInfo> folderAppList) {
        this.folderAppList = folderAppList;
    }

    public boolean isShowAdInfo() {
        return showAdInfo;
    }

    public void setShowAdInfo(boolean showAdInfo) {
        this.showAdInfo = showAdInfo;
    }
}
