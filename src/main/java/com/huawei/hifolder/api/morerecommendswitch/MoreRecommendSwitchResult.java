/*
 * Result type for the switch call; it adds nothing beyond what Result holds.
 */
package com.huawei.hifolder.api.morerecommendswitch;

import com.huawei.hifolder.support.api.client.Result;

public class MoreRecommendSwitchResult extends Result {

    public MoreRecommendSwitchResult() {
    }

}
