/*
 * Asks the activity for the runtime permissions it does not yet hold, using the standard request
 * dialog with a fixed request code.
 */
package com.huawei.android.launcher;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionAdapter {
    private static final String TAG = "Launcher.PermissionAdapter ";

    public static void checkPermissions(String[] needPermissions, Activity activity) {
        if (needPermissions == null || activity == null) {
            return;
        }
        // Sized for the worst case, where every permission is missing.
        List<String> permissionList = new ArrayList<String>(needPermissions.length);
        for (String permission : needPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        // When all permissions are already granted, no request is made.
        if (permissionList.size() != 0) {
            // This code comes back in the activity's permission-result callback.
            final int requestCodeDefault = 101;
            Logger.dbg(TAG, " permission requestPermissions=" + permissionList.toString());
            try {
                activity.requestPermissions(permissionList.toArray(new String[0]), requestCodeDefault);
            } catch (Exception e) {
                Logger.err(TAG, " permission requestPermissions throw Exception");
            }
        }
    }
}
