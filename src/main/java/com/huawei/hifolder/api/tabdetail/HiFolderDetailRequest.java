/*
 * Holds one shared instance of the detail request API for callers.
 */
package com.huawei.hifolder.api.tabdetail;

import com.huawei.hifolder.api.tabdetail.impl.RequestDetailImpl;

public class HiFolderDetailRequest {

    public static final RequestDetailApp DETAIL_REQUEST_API = new RequestDetailImpl();

}
