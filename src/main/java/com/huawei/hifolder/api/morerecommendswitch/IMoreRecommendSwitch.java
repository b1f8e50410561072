/*
 * Declares the call that sets the more-recommend switch for a client and returns a pending result.
 */
package com.huawei.hifolder.api.morerecommendswitch;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

public interface IMoreRecommendSwitch {

    PendingResult<MoreRecommendSwitchResult> moreRecommendSwitch(HiFolderApiClient client, boolean isEnable);
}
