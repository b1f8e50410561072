/*
 * Implements the remove-folder call by copying the folder type into a RemoveFolderReq. That
 * request is then wrapped in a pending result along with the client and the remove-folder API
 * name. The nested result class overrides onComplete and returns a RemoveFolderResult marked
 * SUCCESS without reading the RemoveFolderResp. Each call builds a new request and a new pending
 * result, and no state is shared between calls.
 */
package com.huawei.hifolder.api.removefolder.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.removefolder.IRemoveFolder;
import com.huawei.hifolder.api.removefolder.RemoveFolderNaming;
import com.huawei.hifolder.api.removefolder.RemoveFolderResult;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.removefolder.RemoveFolderReq;
import com.huawei.hifolder.support.api.entity.removefolder.RemoveFolderResp;

public class RemoveFolderImpl implements IRemoveFolder {
    @Override
    public PendingResult<RemoveFolderResult> removeFolderFromType(HiFolderApiClient apiClient, String folderType) {
        RemoveFolderReq removeFolderReq = new RemoveFolderReq();
        // The folder type is stored as given and is not checked for null or empty.
        removeFolderReq.setFolderType(folderType);
        return new RemoveFolderResultImpl(apiClient, RemoveFolderNaming.REMOVE_FOLDER, removeFolderReq);
    }

    public static class RemoveFolderResultImpl
            extends PendingResultImpl<RemoveFolderResult, RemoveFolderResp> {

        public RemoveFolderResultImpl(ApiClient client, String apiName, IMessageEntity reqEntity) {
            super(client, apiName, reqEntity);
        }

        @Override
        public RemoveFolderResult onComplete(RemoveFolderResp respEntity) {
            RemoveFolderResult result = new RemoveFolderResult();
            // Success is reported for any response entity, including null, because respEntity is
            // never read.
            result.setStatus(Status.SUCCESS);
            return result;
        }
    }
}
