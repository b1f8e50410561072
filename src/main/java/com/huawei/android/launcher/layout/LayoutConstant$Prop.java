/*
 * Icon sizes read once from system properties at class load, each -1 when unset, and passed by
 * LayoutConfigFactory to LayoutConfig.buildIconSize.
 */
package com.huawei.android.launcher.layout;

import com.huawei.android.os.SystemPropertiesEx;

public final class LayoutConstant$Prop {
    public static final int VALUE_CONFIG_APP_BIG_ICON_SIZE
            = SystemPropertiesEx.getInt("ro.config.app_big_icon_size", -1);

    public static final int VALUE_CONFIG_ICON_SIZE_FOLD_INWARD
            = SystemPropertiesEx.getInt("hw_mc.launcher.fold_inside_icon_size", -1);

    public static final int VALUE_CONFIG_APP_BIG_ICON_SIZE_MORECOLUMN
            = SystemPropertiesEx.getInt("ro.launcher.icon_size_narrow", -1);
}
