/*
 * Declares the folder and tab detail requests; each returns a pending result that yields the
 * parsed list when it completes.
 */
package com.huawei.hifolder.api.tabdetail;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.tabdetail.card.AppCardInfoListResult;
import com.huawei.hifolder.api.tabdetail.folder.FolderAppInfoListResult;
import com.huawei.hifolder.support.api.client.PendingResult;

public interface RequestDetailApp {

    PendingResult<FolderAppInfoListResult> getFolderDetailList(HiFolderApiClient client, String cat,
                                                               int tabType, boolean fromCache);

    /**
     * The implementation sends rtnTabDetailNum in the request's numPage field.
     */
    PendingResult<AppCardInfoListResult> getTabDetailList(HiFolderApiClient client, String cat, int page, int rtnTabDetailNum);

    /**
     * Like the four-argument form, but isAds sets the recommend flag instead of false.
     */
    PendingResult<FolderAppInfoListResult> getFolderDetailList(HiFolderApiClient client, String cat,
                                                               int tabType, boolean fromCache, boolean isAds);
}
