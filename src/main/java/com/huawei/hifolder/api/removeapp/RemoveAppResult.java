/*
 * Result of a remove-app call, carrying only the status inherited from Result.
 */
package com.huawei.hifolder.api.removeapp;

import com.huawei.hifolder.support.api.client.Result;

public class RemoveAppResult extends Result {
}
