/*
 * Implements the notify-update call by building a NotifyUpdateReq and wrapping it in a pending
 * result together with the caller's client and the notify-update API name. The nested result class
 * overrides onComplete to turn a NotifyUpdateResp into a NotifyUpdateResult, copying only the
 * ready flag. No state is kept between calls, and each call creates a new request and a new
 * pending result.
 */
package com.huawei.hifolder.api.notifyupdate.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.notifyupdate.NotifyUpdateNaming;
import com.huawei.hifolder.api.notifyupdate.NotifyUpdateRequest;
import com.huawei.hifolder.api.notifyupdate.NotifyUpdateResult;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.entity.notifyupdate.NotifyUpdateReq;
import com.huawei.hifolder.support.api.entity.notifyupdate.NotifyUpdateResp;
import com.huawei.hifolder.support.api.log.HiFolderLog;

public class NotifyUpdateRequestImpl implements NotifyUpdateRequest {

    public static final String TAG = "NotifyUpdateRequestImpl";

    @Override
    public PendingResult<NotifyUpdateResult> notifyUpdate(HiFolderApiClient apiClient) {
        // No fields are set on the request, so the API name alone identifies what is asked for.
        NotifyUpdateReq req = new NotifyUpdateReq();
        return new NotifyUpdateResultImpl(apiClient, NotifyUpdateNaming.NOTIFY_UPDATE, req);
    }

    public static class NotifyUpdateResultImpl
            extends PendingResultImpl<NotifyUpdateResult, NotifyUpdateResp> {

        public NotifyUpdateResultImpl(ApiClient client, String apiName, IMessageEntity reqEntity) {
            super(client, apiName, reqEntity);
        }

        @Override
        public NotifyUpdateResult onComplete(NotifyUpdateResp re) {
            HiFolderLog.d(TAG, "-----onComplete-----");
            NotifyUpdateResult result = new NotifyUpdateResult();
            // Only the ready flag is copied; unlike the recommend and remove results, no status is
            // set here.
            result.setReady(re.isReady());
            return result;
        }
    }

}
