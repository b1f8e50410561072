/*
 * Shared log-tag prefix for the grid classes, plus a debug switch read from a system property.
 */
package com.huawei.android.launcher.gridlayout;

import com.huawei.android.os.SystemPropertiesEx;

public class GridDefine {
    static final boolean IS_DEBUG = SystemPropertiesEx.getBoolean("ro.config.hw_launcher_grid_log", false);
    static String subTag(String tag) {
        return "Grid." + tag;
    }
}
