/*
 * Holds the string names that identify remote service calls, one constant per API, each ending in
 * ".API". The class is abstract and declares no members other than these constants.
 */
package com.huawei.hifolder.api.internal;

/**
 * api名称
 */
public abstract class ApiConstant {

    public static final String APP_CORE = "Core.API";

    public static final String APP_RECOMMEND = "AppRecommend.API";

    public static final String APP_UI_SKIP = "AppUISkip.API";

    public static final String APP_TAB_DETAIL = "AppTabDetail.API";

    public static final String APP_NOTIFY_UPDATE = "NotifyUpdate.API";

    public static final String APP_REMOVE_APP = "AppRemove.API";

    public static final String APP_REMOVE_FOLDER = "FolderRemove.API";

    public static final String APP_DROP_APP = "DropApp.API";

    public static final String APP_BI_REPORT = "AppBiReport.API";

    public static final String CHECK_CREATE_CONTINUITY_FOLDER = "CheckCreateContinuityFolder.API";
}
