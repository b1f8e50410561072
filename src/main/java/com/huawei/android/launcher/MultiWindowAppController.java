/*
 * Decides whether a launcher item gets a multi-window header while PC cast mode is active.
 * isShowMultiWindowHeader rejects outward foldables in main display mode, null items, unavailable
 * cast mode, pads, and item types other than 0 and 1. It then accepts only targets whose package
 * appears in the platform's multicast list. Cast mode counts as available when the system property
 * is true and the pause setting in system settings does not parse to true.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.os.BaseBundle;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiWindowAppController {
    public static boolean isShowMultiWindowHeader(ItemInfo info) {
        if (FoldableState.isOutwardDevice() && FoldDeviceManager.isMainDisplayMode()) {
            return false;
        }
        if (info == null || !isCastModeAvailable() || Utilities.isPad()) {
            return false;
        }
        Logger.dbg("MultiWindowAppController",
                "component name " + info.getTargetComponent() + ", item type " + info.mItemType);
        if (info.mItemType != 0 && info.mItemType != 1) {
            return false;
        }

        ComponentName componentName = info.getTargetComponent();
        if (componentName == null) {
            return false;
        }
        return isInMulticastSafelist(componentName.getPackageName());
    }

    public static boolean isCastModeAvailable() {
        return SystemPropertiesEx.getBoolean("hw.multidisplay.mode.pc", false) && !isPcCastModePause();
    }

    // Reads the pause state of the PC cast mode from the system settings
    private static boolean isPcCastModePause() {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            Logger.warn("MultiWindowAppController", "isPcCastModePause: application is null");
            // With no application context the mode is treated as not paused, so availability then
            // depends on the system property alone.
            return false;
        }
        final String PC_CAST_MODE_PAUSE = "hw.multidisplay.mode.pc.pause";
        // Boolean.parseBoolean returns false for a missing setting or for any text other than
        // "true" (ignoring case), so only an explicit true pauses.
        return Boolean.parseBoolean(SettingsEx.Systemex.getString(context.getContentResolver(), PC_CAST_MODE_PAUSE));
    }

    private static boolean isInMulticastSafelist(String packageName) {
        BaseBundle bundle = ActivityManagerEx.getHwMultiWindowAppControlLists();
        if (bundle == null) {
            Logger.warn("MultiWindowAppController", "get app control list failed, bundle null");
            return false;
        }
        Object list = bundle.get("pc_multicast_whitelist");

        // A missing key or a value of another type yields false rather than an error.
        if (!(list instanceof List)) {
            Logger.warn("MultiWindowAppController", "list type incompatiable");
            return false;
        }

        // The set is rebuilt from the bundle on each call, so list changes are seen at the next
        // query; an empty list accepts no package.
        Set<String> set = new HashSet<String>(8);
        set.addAll((List)list);
        Logger.dbg("MultiWindowAppController", "app list : " + set);
        return set.contains(packageName);
    }
}
