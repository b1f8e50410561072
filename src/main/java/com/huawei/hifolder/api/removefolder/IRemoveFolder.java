/*
 * Declares the remove-folder call, which takes a client and a folder type and returns a pending
 * RemoveFolderResult.
 */
package com.huawei.hifolder.api.removefolder;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

public interface IRemoveFolder {

    PendingResult<RemoveFolderResult> removeFolderFromType(HiFolderApiClient apiClient, String folderType);

}
