/*
 * Declares the recommended-app list call, which takes a client, a category and a recommendation
 * type and returns a pending AppinfoListResult.
 */
package com.huawei.hifolder.api.recommend;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

public interface RecommendApp {
    PendingResult<AppinfoListResult> getAppList(HiFolderApiClient apiClient, String category, int recommendType);
}
