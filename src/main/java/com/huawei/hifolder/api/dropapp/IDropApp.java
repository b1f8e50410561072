package com.huawei.hifolder.api.dropapp;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

import java.util.List;

/**
 * The caller drop a list of package name from Continuity Folder
 *
 */

public interface IDropApp {
    /**
     * Drop a list of package names from Continuity Folder.
     *
     * @param client       the client caller of the service
     * @param packageNames the package names will be dropped from Continuity Folder
     * @param cat          the cat name of the continuity folder for apps dropped
     * @return a Drop App Result object for caller to poll the result.
     */
    PendingResult<DropAppResult> dropAppFromFolder(HiFolderApiClient client,
                                                   List<String> packageNames, String cat);
}
