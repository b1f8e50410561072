/*
 * Builds a request that drops the given package names from a folder of the given type. It wraps
 * the request in a pending result sent under the name "dropApp.API", and the nested result class
 * turns the service's reply into a DropAppResult.
 */
package com.huawei.hifolder.api.dropapp.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.dropapp.DropAppResult;
import com.huawei.hifolder.api.dropapp.IDropApp;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.dropapp.DropAppReq;
import com.huawei.hifolder.support.api.entity.dropapp.DropAppResp;

import java.util.List;

public class DropAppImpl implements IDropApp {

    @Override
    public PendingResult<DropAppResult> dropAppFromFolder(HiFolderApiClient apiClient,
            List<String> packageNames, String folderType) {
        // The package list and folder type are stored on the request as passed in, and no null or
        // empty check is made here.
        DropAppReq req = new DropAppReq();
        req.setPackageNames(packageNames);
        req.setFolderType(folderType);
      return new DropAppResultImpl(apiClient, "dropApp.API", req);
    }

    public static class DropAppResultImpl extends PendingResultImpl<DropAppResult, DropAppResp> {

        public DropAppResultImpl(
                ApiClient client,
                String methodName,
                IMessageEntity body) {
            super(client, methodName, body);
        }

        @Override
        public DropAppResult onComplete(DropAppResp dropAppResp) {
            DropAppResult result = new DropAppResult();
            result.setStatus(Status.SUCCESS);
            return result;
        }
    }
}
