/*
 * Declares the remove-app call, which takes a client, a package name and a folder type and returns
 * a pending RemoveAppResult.
 */
package com.huawei.hifolder.api.removeapp;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

public interface IRemoveApp {

    PendingResult<RemoveAppResult> removeAppFromPkg(HiFolderApiClient apiClient, String pkgName, String folderType);

}
