/*
 * Copies the live wallpaper path and package name extras of a received broadcast into the
 * launcher's private preferences, under the same keys the extras use.
 */
package com.huawei.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

/*
 * receive vlife change broadcast
 */
public class ChangeLiveWallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.warn("ChangeLiveWallpaperReceiver ", "onReceive. Null param.");
            return;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.huawei.android.launcher_preferences", Context.MODE_PRIVATE);
        String vlifeAppPath = IntentUtils.getIntentStringExtra(intent, "key_vlife_path", "");
        String vlifeAppPkgName = IntentUtils.getIntentStringExtra(intent, "vlife_packageName", "");
        // Both extras default to "", so the check fails only if IntentUtils returns null. Empty
        // values are still written and replace earlier ones.
        if (vlifeAppPath != null && vlifeAppPkgName != null) {
            Logger.info("ChangeLiveWallpaperReceiver ", "new live wallpaper path was "
                    + vlifeAppPath + ",and the packageName was " + vlifeAppPkgName);
            // commit writes synchronously, before onReceive returns.
            sharedPrefs.edit().putString("key_vlife_path", vlifeAppPath).putString(
                    "vlife_packageName", vlifeAppPkgName).commit();
        }
    }
}
