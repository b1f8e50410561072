/*
 * Names of the remote APIs that the detail requests are sent to.
 */
package com.huawei.hifolder.api.tabdetail;

public class RequestTabDetailNaming {

    public static final String GET_TAB_DETAIL_LIST = "request.tabdetaillist";

    public static final String GET_FOLDER_DETAIL_LIST = "request.folderdetaillist";
}
