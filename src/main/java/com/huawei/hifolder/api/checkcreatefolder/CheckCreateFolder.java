package com.huawei.hifolder.api.checkcreatefolder;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

/**
 * Check whether create continuity folder is needed.
 */
public interface CheckCreateFolder {
    /**
     * Check whether the continuity folder needs to be created.
     * Api naming is request.checkcreatefolder.
     * @param client HiFolderApiClient
     * @return whether need to create the continuity folder, with the cat names concerned.
     */
    PendingResult<CreateFolderInfoResult> checkCreateContinuityFolder(HiFolderApiClient client);
}
