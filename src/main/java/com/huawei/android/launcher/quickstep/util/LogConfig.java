/*
 * Holds shared string constants; the private constructor stops any instance being created.
 */
package com.huawei.android.launcher.quickstep.util;

public class LogConfig {
    public static final String MEMORY_ONLY_ICON_CACHE = "MemoryOnlyIconCache";
    public static final String KEEP_ALL_ICONS = "KeepAllIcons";
    public static final String USEREVENT = "UserEvent";

    private LogConfig() {
    }
}
