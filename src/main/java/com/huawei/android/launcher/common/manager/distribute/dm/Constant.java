/*
 * Shared constants for this package: a default count and a default device id, a feature flag,
 * setting and system property keys, the launcher package name, a validity period and a child mode
 * key.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

/**
 * 常量类
 *
 */
public class Constant {
    public static final int EXCPETION_COUNT_DEFAULTS = -1;

    /* 默认的本地device id */
    public static final String DEFAULT_LOCAL_DEVICE_ID = "-1";

    public static final boolean IS_SUPPORT_MOVE_SPLIT_TASKS = false;

    /* 查询超级天幕开关 DB name */
    public static final String FEATURE_SUPPORT_DB_NAME = "is_support_super_recents";

    /* 查询超级天幕开关名字 */
    public static final String FEATURE_SUPPORT_NAME = "hw_sc.support_super_recents";

    /* 查询是否支持增强体验 */
    public static final String SUPER_SUPPORT_CLOUD_NAME = "persist.sys.ohos.osd.cloud.switch";

    /* Launcher包名 */
    public static final String LAUNCHER_PACKAGE_NAME = "com.huawei.android.launcher";

    /**
     * 3 * 60 * 1000 is computed in int and equals 180000, well within range.
     */
    public static final long OFFLINE_TEMPORARY_VALIDITY = 3 * 60 * 1000;
    public static final String CHILD_MODE_STATUS = "childmode_status";
}
