/*
 * Implements the remove-app call by copying the package name and folder type into a RemoveAppReq.
 * That request is then wrapped in a pending result along with the client and the remove-app API
 * name. The nested result class overrides onComplete and returns a RemoveAppResult marked SUCCESS,
 * so the result holds no data taken from the RemoveAppResp. Each call builds a new request and a
 * new pending result.
 */
package com.huawei.hifolder.api.removeapp.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.removeapp.IRemoveApp;
import com.huawei.hifolder.api.removeapp.RemoveAppNaming;
import com.huawei.hifolder.api.removeapp.RemoveAppResult;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.removeapp.RemoveAppReq;
import com.huawei.hifolder.support.api.entity.removeapp.RemoveAppResp;

public class RemoveAppImpl implements IRemoveApp {

    @Override
    public PendingResult<RemoveAppResult> removeAppFromPkg(HiFolderApiClient apiClient, String pkgName,
                                                           String folderType) {
        RemoveAppReq removeAppReq = new RemoveAppReq();
        // Neither argument is checked for null before it is stored in the request.
        removeAppReq.setPackageName(pkgName);
        removeAppReq.setFolderType(folderType);
        return new RemoveAppResultImpl(apiClient, RemoveAppNaming.REMOVE_APP, removeAppReq);
    }

    public static class RemoveAppResultImpl
            extends PendingResultImpl<RemoveAppResult, RemoveAppResp> {

        public RemoveAppResultImpl(ApiClient client, String apiName, IMessageEntity reqEntity) {
            super(client, apiName, reqEntity);
        }

        @Override
        public RemoveAppResult onComplete(RemoveAppResp respEntity) {
            RemoveAppResult result = new RemoveAppResult();
            // Success is reported for any response entity, including null, because respEntity is
            // never read.
            result.setStatus(Status.SUCCESS);
            return result;
        }
    }
}
