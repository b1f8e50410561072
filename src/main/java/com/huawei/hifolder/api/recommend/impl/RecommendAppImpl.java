/*
 * Implements the recommended-app list call by copying the category and the recommendation type
 * into an AppListReq. That request is then wrapped in a pending result along with the client and
 * the app-list API name. The nested result class overrides onComplete to map an AppListResp to an
 * AppinfoListResult that is marked successful and carries the response's category and app list.
 * Each call builds a new request and a new pending result, and no state is shared between calls.
 */
package com.huawei.hifolder.api.recommend.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.recommend.AppinfoListResult;
import com.huawei.hifolder.api.recommend.RecommendApp;
import com.huawei.hifolder.api.recommend.RecommendNaming;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.recommend.AppListReq;
import com.huawei.hifolder.support.api.entity.recommend.AppListResp;

public class RecommendAppImpl implements RecommendApp {
    @Override
    public PendingResult<AppinfoListResult> getAppList(HiFolderApiClient apiClient, String category, int retrecommendType) {
        AppListReq req = new AppListReq();
        req.setCat(category);
        // The recommendation type is stored in the request's policy field.
        req.setPolicy(retrecommendType);
        return new RecommendAppResultImpl(apiClient, RecommendNaming.GET_RECOMMEND_APPLIST, req);
    }

    public static class RecommendAppResultImpl
            extends PendingResultImpl<AppinfoListResult, AppListResp> {

        public RecommendAppResultImpl(ApiClient client, String apiName, IMessageEntity reqEntity) {
            super(client, apiName, reqEntity);
        }

        @Override
        public AppinfoListResult onComplete(AppListResp re) {
            AppinfoListResult result = new AppinfoListResult();
            // Status is set to SUCCESS without any check, and re must be non-null because its
            // getters are called directly.
            result.setStatus(Status.SUCCESS);
            result.setCat(re.getCat());
            // The response's list is passed to the setter as it is, and channelNumByStore is left
            // unset.
            result.setAppList(re.getAppList());
            return result;
        }
    }
}
