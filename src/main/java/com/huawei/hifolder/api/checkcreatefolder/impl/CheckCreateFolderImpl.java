/*
 * Asks whether continuity folders should be created. Each call wraps a new CheckCreateFolderReq in
 * a pending result under the naming request.checkcreatefolder. The nested pending result then
 * copies the response's flag and cat list into a CreateFolderInfoResult marked as successful.
 */
package com.huawei.hifolder.api.checkcreatefolder.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.checkcreatefolder.CheckCreateFolder;
import com.huawei.hifolder.api.checkcreatefolder.CreateFolderInfoResult;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.checkcreatefolder.CheckCreateFolderReq;
import com.huawei.hifolder.support.api.entity.checkcreatefolder.CheckCreateFolderResp;

public class CheckCreateFolderImpl implements CheckCreateFolder {

    @Override
    public PendingResult<CreateFolderInfoResult> checkCreateContinuityFolder(HiFolderApiClient client) {
        // The naming is a string literal here, not a constant from a naming class, so any rename
        // must be made on this line.
        return new CreateFolderInfoResultImpl(client, "request.checkcreatefolder",
                new CheckCreateFolderReq());
    }

    public static class CreateFolderInfoResultImpl extends PendingResultImpl<CreateFolderInfoResult, CheckCreateFolderResp> {
        public CreateFolderInfoResultImpl(ApiClient client, String naming, IMessageEntity entity) {
            super(client, naming, entity);
        }

        @Override
        public CreateFolderInfoResult onComplete(CheckCreateFolderResp entity) {
            CreateFolderInfoResult result = new CreateFolderInfoResult();
            boolean needCreateFolder = entity.isNeedCreateFolder();
            result.setNeedCreateFolder(needCreateFolder);
            // The cat list is the response's own list, not a copy. The status below is set to
            // success whatever the flag's value.
            result.setNeedCreateFolderCatList(entity.getNeedCreateFolderCatList());
            result.setStatus(Status.SUCCESS);
            return result;
        }
    }
}
