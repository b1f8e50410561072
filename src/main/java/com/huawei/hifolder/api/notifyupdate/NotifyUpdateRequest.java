/*
 * Declares the notify-update call, which takes a client and returns a pending result that yields a
 * NotifyUpdateResult.
 */
package com.huawei.hifolder.api.notifyupdate;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

public interface NotifyUpdateRequest {

    PendingResult<NotifyUpdateResult> notifyUpdate(HiFolderApiClient apiClient);

}
