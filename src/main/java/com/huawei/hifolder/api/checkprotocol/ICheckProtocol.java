package com.huawei.hifolder.api.checkprotocol;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

/**
 * Defines check user protocol status api
 */
public interface ICheckProtocol {
    /**
     * Get user protocol status, true for already agreed.
     *
     * @param client HiFolderApiClient
     * @return pending result holding the protocol status.
     */
    PendingResult<CheckProtocolResult> checkUserProtocol(HiFolderApiClient client);
}
