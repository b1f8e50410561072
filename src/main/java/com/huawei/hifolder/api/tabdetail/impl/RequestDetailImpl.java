/*
 * Builds detail requests and wraps them in pending results. Each public method fills a TabListReq
 * and hands it, with an API name from RequestTabDetailNaming, to a nested result class. When the
 * response arrives, that class's onComplete copies fields from the TabListResp into the list
 * result the caller receives. The folder and tab paths share one request type and one response
 * type but read different lists from the response.
 */
package com.huawei.hifolder.api.tabdetail.impl;

import static com.huawei.hifolder.api.tabdetail.RequestTabDetailNaming.GET_FOLDER_DETAIL_LIST;
import static com.huawei.hifolder.api.tabdetail.RequestTabDetailNaming.GET_TAB_DETAIL_LIST;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.tabdetail.RequestDetailApp;
import com.huawei.hifolder.api.tabdetail.card.AppCardInfoListResult;
import com.huawei.hifolder.api.tabdetail.folder.FolderAppInfoListResult;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.AbstractPendingResult;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.tabdetail.TabListReq;
import com.huawei.hifolder.support.api.entity.tabdetail.TabListResp;

public class RequestDetailImpl implements RequestDetailApp {

    public RequestDetailImpl() {
    }

    /**
     * Builds the same request as the five-argument form called with isAds false. Both folder
     * methods are synchronized on this instance, so concurrent callers build their requests one at
     * a time.
     */
    @Override
    public synchronized PendingResult<FolderAppInfoListResult> getFolderDetailList(HiFolderApiClient client, String cat, int tabType, boolean fromCache) {
        TabListReq request = new TabListReq();

        request.setCat(cat);
        request.setShowAppType(tabType);
        // The fromCache flag travels as the request's folder empty state.
        request.setFolderEmptyState(fromCache);
        // Recommendations are turned off for this overload.
        request.setOpenRecommend(false);

        return new RequestFolderDetailResultImpl(client, GET_FOLDER_DETAIL_LIST, request);
    }

    @Override
    public synchronized PendingResult<FolderAppInfoListResult> getFolderDetailList(HiFolderApiClient client, String cat, int tabType, boolean fromCache, boolean isAds) {
        TabListReq request = new TabListReq();

        request.setCat(cat);
        request.setShowAppType(tabType);
        request.setFolderEmptyState(fromCache);
        // isAds decides whether recommendations are requested.
        request.setOpenRecommend(isAds);

        return new RequestFolderDetailResultImpl(client, GET_FOLDER_DETAIL_LIST, request);
    }

    /**
     * Requests one page of tab cards. Unlike the folder methods it is not synchronized, and it
     * leaves the folder-specific request fields unset.
     */
    @Override
    public PendingResult<AppCardInfoListResult> getTabDetailList(HiFolderApiClient client,
                                                                 String cat,
                                                                 int page,
                                                                 int rtnTabDetailNum) {
        TabListReq request = new TabListReq();
        request.setCat(cat);
        request.setPage(page);
        // rtnTabDetailNum is carried in the numPage field.
        request.setNumPage(rtnTabDetailNum);
        return new RequestDetailResultImpl(client, GET_TAB_DETAIL_LIST, request);
    }

    /**
     * Pending result for folder requests; maps a TabListResp to a FolderAppInfoListResult.
     */
    public static class RequestFolderDetailResultImpl extends AbstractPendingResult<FolderAppInfoListResult, TabListResp> {

        public RequestFolderDetailResultImpl(ApiClient client, String apiName, IMessageEntity request) {
            super(client, apiName, request);
        }

        /**
         * Copies the response code, category, folder app list and ad flag. The status is set to
         * SUCCESS whatever the response code is, so a caller tells outcomes apart by the response
         * code.
         */
        @Override
        public FolderAppInfoListResult onComplete(TabListResp response) {
            FolderAppInfoListResult folderCardInfoListResult = new FolderAppInfoListResult();
            folderCardInfoListResult.setResponseCode(response.getResponseCode());
            folderCardInfoListResult.setStatus(Status.SUCCESS);
            folderCardInfoListResult.setCat(response.getCat());
            folderCardInfoListResult.setFolderAppList(response.getFolderInfoList());
            folderCardInfoListResult.setShowAdInfo(response.isShowAdInfo());
            return folderCardInfoListResult;
        }
    }

    /**
     * Pending result for tab requests; unlike the folder result, it also carries paging data.
     */
    public static class RequestDetailResultImpl extends AbstractPendingResult<AppCardInfoListResult, TabListResp> {

        public RequestDetailResultImpl(ApiClient client, String apiName, IMessageEntity request) {
            super(client, apiName, request);
        }

        @Override
        public AppCardInfoListResult onComplete(TabListResp response) {
            AppCardInfoListResult appCardInfoListResult = new AppCardInfoListResult();
            appCardInfoListResult.setResponseCode(response.getResponseCode());
            appCardInfoListResult.setStatus(Status.SUCCESS);
            appCardInfoListResult.setCat(response.getCat());
            appCardInfoListResult.setAppList(response.getCardInfoList());
            // Paging state is copied as the response reports it, not derived from the request's
            // page.
            appCardInfoListResult.setHasNextPage(response.hasNextPage());
            appCardInfoListResult.setPage(response.getPage());
            appCardInfoListResult.setShowAdInfo(response.isShowAdInfo());
            return appCardInfoListResult;
        }
    }


}
