// Stand-in for the HMS client's pending result base used by the tab-detail and ui-skip calls; the sending
// and the failure result are PendingResultImpl's.
package com.huawei.hifolder.support.api;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.Result;

public abstract class AbstractPendingResult<R extends Result, T extends IMessageEntity> extends PendingResultImpl<R, T> {
    public AbstractPendingResult(ApiClient client, String apiName, IMessageEntity request) {
        super(client, apiName, request);
    }
}
