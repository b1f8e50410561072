/*
 * Declares the app click request, which returns a pending display result.
 */
package com.huawei.hifolder.api.ui;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

public interface UiSkip {

    PendingResult<DisplayResult> clickAppItem(HiFolderApiClient client, String cat, String appPkg, int clickType);
}
