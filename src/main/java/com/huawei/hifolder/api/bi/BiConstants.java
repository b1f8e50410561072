/*
 * Holds the string keys and integer event ids used for BI reporting. The event ids are meant for
 * the eventId argument of DataReporting.reporting, which copies them unchanged into the request's
 * event type.
 */
package com.huawei.hifolder.api.bi;

public class BiConstants {
    public static final String STATUS = "status";

    public static final String APP_ID = "appId";

    public static final String PACKAGE_NAME = "packageName";

    public static final String VERSION_CODE = "versionCode";

    /**
     * Event ids are plain ints and are not contiguous: 3, 5 to 7 and 12 have no constant here, so
     * each constant's own value is what reaches the request.
     */
    public static final int EVENT_APP_DISPLAY = 1;

    public static final int EVENT_APP_CLICK = 2;

    public static final int EVENT_RECOMMEND_BTN_STATUS = 4;

    public static final int EVENT_BROWSER_CNT = 8;

    public static final int EVENT_REMOVE_CLOUD_FOLDER = 9;

    public static final int EVENT_CLICK_REFRESH_BUTTON = 10;

    public static final int EVENT_APP_REFRESH = 11;

    public static final int EVENT_APP_PAGE_CHANGED = 13;

    public static final int EVENT_CREATE_CONTINUITY_FOLDER_OTA = 14;

    public static final int EVENT_CLOUD_FOLDER_EXCHANGE_LARGE = 15;

    public static final int EVENT_CLOUD_FOLDER_EXCHANGE_NORMAL = 16;

    public static final int EVENT_CONTINUITY_FOLDER_APP_DISPLAY = 17;

    /**
     *Open big cloud folder.
     */
    public static final int EVENT_OPEN_LARGE_CLOUD_FOLDER = 18;

    /**
     *Open normal cloud folder.
     */
    public static final int EVENT_OPEN_NORMAL_CLOUD_FOLDER = 19;
}
