/*
 * Turns a switch request into a pending remote call by storing the boolean on a
 * MoreRecommendSwitchReq. That request is sent through PendingResultImpl under the name from
 * MoreRecommendSwitchNaming, and the nested result class maps the service's reply to a
 * MoreRecommendSwitchResult.
 */
package com.huawei.hifolder.api.morerecommendswitch.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.morerecommendswitch.IMoreRecommendSwitch;
import com.huawei.hifolder.api.morerecommendswitch.MoreRecommendSwitchNaming;
import com.huawei.hifolder.api.morerecommendswitch.MoreRecommendSwitchResult;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.morerecommendswitch.MoreRecommendSwitchReq;
import com.huawei.hifolder.support.api.entity.morerecommendswitch.MoreRecommendSwitchResp;

public class MoreRecommendSwitchImpl implements IMoreRecommendSwitch {

    @Override
    public PendingResult<MoreRecommendSwitchResult> moreRecommendSwitch(HiFolderApiClient client, boolean isEnable) {
        MoreRecommendSwitchReq req = new MoreRecommendSwitchReq();
        // The flag is copied onto the request unchanged, and no other field of the request is set
        // here.
        req.setMoreRecommendSwitchStatus(isEnable);
        return new MoreRecommendSwitchResultImpl(client, MoreRecommendSwitchNaming.MORE_RECOMMEND_SWITCH, req);
    }

    public static class MoreRecommendSwitchResultImpl
            extends PendingResultImpl<MoreRecommendSwitchResult, MoreRecommendSwitchResp> {

        public MoreRecommendSwitchResultImpl(ApiClient client, String methodName, IMessageEntity body) {
            super(client, methodName, body);
        }

        @Override
        public MoreRecommendSwitchResult onComplete(MoreRecommendSwitchResp switchResp) {
            MoreRecommendSwitchResult result = new MoreRecommendSwitchResult();
            result.setStatus(Status.SUCCESS);
            return result;
        }
    }
}
