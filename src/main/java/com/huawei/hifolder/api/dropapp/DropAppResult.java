package com.huawei.hifolder.api.dropapp;

import com.huawei.hifolder.support.api.client.Result;

/**
 *  result for drop apps from continuity folder
 */
public class DropAppResult extends Result {

}
