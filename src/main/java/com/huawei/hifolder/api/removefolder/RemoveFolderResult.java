/*
 * Result of a remove-folder call, carrying only the status inherited from Result.
 */
package com.huawei.hifolder.api.removefolder;

import com.huawei.hifolder.support.api.client.Result;

public class RemoveFolderResult extends Result {
}
