/*
 * Stand-in for Huawei's theme manager wrapper com.huawei.android.hwtheme.HwThemeManagerEx. After a
 * theme change it has the system apply the current configuration again, through the activity
 * manager; without the permission for that, nothing changes.
 */
package com.huawei.android.hwtheme;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.util.Log;

public class HwThemeManagerEx {
    private static final String TAG = "HwThemeManagerEx";

    public static void updateConfiguration() {
        try {
            IActivityManager activityManager = ActivityManager.getService();
            Configuration configuration = activityManager.getConfiguration();
            activityManager.updateConfiguration(configuration);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "updateConfiguration failed: " + e);
        }
    }
}
