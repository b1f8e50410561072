/*
 * Reads the secure setting that holds the OOBE choice about showing default-installed apps, and
 * turns it into a yes-or-no visibility answer.
 */
package com.huawei.android.launcher.removableicon;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;

public class RemovableIconUtils {

    /**
     * 获取OOBE中默认安装的应用是否显示的选择状态，未设置或context为空时返回-1（OOBE_CHECKBOX_UNDEFINED）
     */
    public static int getOobeCheckState(Context context) {
        int type = -1;
        if (context == null) {
            Logger.err("RemovableIconUtils",
                    "getOobeCheckState context is null, default to OOBE_CHECKBOX_UNDEFINED");
            return type;
        }

        // Settings.Secure.getInt returns the passed default, -1, when the setting is absent.
        type = Settings.Secure.getInt(context.getContentResolver(), "settings_add_system_app_icon_shortcut", type);
        return type;
    }

    public static boolean isDefaultVisible(Context context) {
        return isDefaultVisible(getOobeCheckState(context));
    }

    public static boolean isDefaultVisible(int boxState) {
        // Only state 1 counts as visible. The value -1, returned when the setting is unset or the
        // context is null, gives false, as does any other value.
        return boxState == 1;
    }

}
