/*
 * Response entity that describes one page of a categorized list: a response code, the category,
 * the app cards and folder cards shown on that page, the page number, and flags for ad display and
 * for whether another page follows. Every field is annotated with @MessageField and is reached
 * only through plain getters and setters. These do no validation and no copying, so the list a
 * caller passes in is the same object other readers get back.
 */
package com.huawei.hifolder.support.api.entity.tabdetail;

import com.huawei.hifolder.api.recommend.AppInfo;
import com.huawei.hifolder.api.tabdetail.folder.FolderCardInfo;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import java.util.List;

import unnamed.MessageField;

public class TabListResp implements IMessageEntity {
    /**
     * 接口返回内码
     */
    @MessageField
    private int responseCode;
    /**
     * 分类标识符
     */
    @MessageField
    private String cat;
    /**
     * 推荐应用列表
     */
    @MessageField
    private List<AppInfo> cardInfoList;
    /**
     * 是否展示广告信息
     */
    @MessageField
    private boolean showAdInfo;
    /**
     * 下一页是否还有应用
     */
    @MessageField
    private boolean hasNextPage;
    /**
     * 页码
     */
    @MessageField
    private int page;
    /**
     * 文件夹卡片信息列表
     */
    @MessageField
    private List<FolderCardInfo> folderInfoList;

    /**
     * Returns the stored reference itself, or null if setCardInfoList was never called; callers
     * should not assume an empty list.
     */
    public List<AppInfo> getCardInfoList() {
        return cardInfoList;
    }

    public String getCat() {
        return cat;
    }

    public List<FolderCardInfo> getFolderInfoList() {
        return folderInfoList;
    }

    public int getPage() {
        return page;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * This getter breaks the is/get prefix used by the others and returns the stored flag, which
     * is false until setHasNextPage is called.
     */
    public boolean hasNextPage() {
        return hasNextPage;
    }

    public boolean isShowAdInfo() {
        return showAdInfo;
    }

    public void setCardInfoList(List<AppInfo> cardInfoList) {
        this.cardInfoList = cardInfoList;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setFolderInfoList(List<FolderCardInfo> folderInfoList) {
        this.folderInfoList = folderInfoList;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setShowAdInfo(boolean showAdInfo) {
        this.showAdInfo = showAdInfo;
    }
}
