/*
 * Reads and writes the task center switch as the string "true" or "false" under the global
 * settings key is_support_super_recents.
 */
package com.huawei.android.launcher.settings;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

public class MultiDevicesTaskCenterUtils {

    private static final String DEFAULT_STATUS = String.valueOf(true);

    public static String getSwitchStatus(ContentResolver contentResolver) {
        // A null resolver, or a missing or empty value, reads as "true", so the switch defaults to
        // on; writing with a null resolver does nothing.
        if (contentResolver == null) {
            return DEFAULT_STATUS;
        }
        String status = Settings.Global.getString(contentResolver,"is_support_super_recents");
        return TextUtils.isEmpty(status) ? String.valueOf(true) : status;
    }

    public static void setSwitchStatus(ContentResolver contentResolver,String status) {
        if (contentResolver == null){
            return;
        }
        Settings.Global.putString(contentResolver,"is_support_super_recents",status);
    }

}
