/*
 * Checks whether the user has agreed to the protocol. checkUserProtocol wraps a new
 * CheckProtocolReq in a pending result under the checkProtocol.API naming. Once the response
 * arrives, onComplete copies the response's agree flag into a CheckProtocolResult.
 */
package com.huawei.hifolder.api.checkprotocol.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.checkprotocol.CheckProtocolNaming;
import com.huawei.hifolder.api.checkprotocol.CheckProtocolResult;
import com.huawei.hifolder.api.checkprotocol.ICheckProtocol;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.entity.checkprotocol.CheckProtocolReq;
import com.huawei.hifolder.support.api.entity.checkprotocol.CheckProtocolResp;

/**
 * Implement check user protocol status defined by ICheckProtocol.
 */
public class CheckUserProtocolImpl implements ICheckProtocol {
    @Override
    public PendingResult<CheckProtocolResult> checkUserProtocol(HiFolderApiClient client) {
        // A new request object is built for each call, so two pending results never share a
        // request.
        CheckProtocolReq checkProtocolReq = new CheckProtocolReq();
        return new CheckUserProtocolResultImpl(client, CheckProtocolNaming.CHECK_PROTOCOL, checkProtocolReq);
    }

    public static class CheckUserProtocolResultImpl extends PendingResultImpl<CheckProtocolResult, CheckProtocolResp> {
        public CheckUserProtocolResultImpl(ApiClient client, String naming, IMessageEntity entity) {
            super(client, naming, entity);
        }

        @Override
        public CheckProtocolResult onComplete(CheckProtocolResp entity) {
            CheckProtocolResult result = new CheckProtocolResult();
            // Only the agree flag is copied. A false response leaves the result at false, which is
            // also its default value.
            result.setIsAgree(entity.isAgree());
            return result;
        }
    }
}
