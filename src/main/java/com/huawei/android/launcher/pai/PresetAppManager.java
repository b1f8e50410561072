/*
 * Finds an XML workspace layout shipped inside a preinstalled system app and opens a parser on it.
 * getPresetConfigXmlParser checks the feature flag and launcher type, and findSystemApk picks the
 * app among receivers of the auto-install config broadcast. getPresetConfigXmlPath builds the
 * resource name from the current grid size, and that name is resolved to an xml resource id in the
 * chosen app. Each failing step logs and returns null, so callers must treat null as having no
 * preset layout.
 */
package com.huawei.android.launcher.pai;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Pair;

import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.SharedLayoutManager;

import java.util.Locale;

/**
 * Preset App Manager
 *
 */
public class PresetAppManager {
    /**
     * Finds a system app that receives the given broadcast action.
     *
     * @param action
     *            the broadcast action the config apk listens for.
     * @param pm
     *            the PackageManager in current user space
     * @return the packagename and it's resources
     */
    private static Pair<String, Resources> findSystemApk(String action, PackageManager pm) {
        // Only receivers whose application carries FLAG_SYSTEM qualify, and the first one whose
        // resources load wins. A NameNotFoundException moves on to the next receiver, and null
        // comes back when none qualify.
        final Intent intent = new Intent(action);
        for (ResolveInfo info : LauncherPackageManager.queryBroadcastReceivers(intent, pm, 0)) {
            final ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null
                    && (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                final String packageName = activityInfo.packageName;
                try {
                    final Resources res = pm.getResourcesForApplication(packageName);
                    return Pair.create(packageName, res);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.warn("PresetAppManager ", "Failed to find resources for " + packageName);
                }
            }
        }
        return null;
    }

    /**
     * With 5 columns and 6 rows, type 1 gives "hw_launcher_default_workspace_5x6" and type 4 gives
     * "hw_launcher_default_workspace_drawerui_5x6"; any other type leaves the name null.
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
     */
    private static String getPresetConfigXmlPath(final Context context, int launcherType) {
        final CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(context);
        int cellNumX = cellNumCalculator.getCellNumX();
        int cellNumY = cellNumCalculator.getCellNumY();
        String layoutName = null;
        if (launcherType == 1) {
            layoutName = String.format(Locale.ENGLISH, "hw_launcher_default_workspace_%dx%d",
                    cellNumX, cellNumY);
        } else if (launcherType == 4) {
            layoutName = String.format(Locale.ENGLISH, "hw_launcher_default_workspace_drawerui_%dx%d",
                    cellNumX, cellNumY);
        }

        Logger.info("PresetAppManager ", "getPresetUninstallXmlPath layoutName = " + layoutName);
        return layoutName;
    }

    /**
     * getPresetConfigXmlParser
     *
     * @param context
     * @param launcherType
     * @return XmlResourceParser
     */
    public static XmlResourceParser getPresetConfigXmlParser(final Context context, int launcherType) {
        XmlResourceParser layoutParser = null;

        // Returns null when the feature flag is off or there is no context.
        if (!DownloadCutManager.IS_PAI_ENABLED || context == null) {
            return layoutParser;
        }
        // A shared layout config makes a drawer launcher read the type 1 layout.
        if (SharedLayoutManager.isShareLayoutConfig(context, launcherType)) {
            launcherType = 1;
        }
        // Only types 1 and 4 pass, which is why getPresetConfigXmlPath never returns null on this
        // path.
        if ((launcherType != 1)
                && (launcherType != 4)) {
            Logger.err("PresetAppManager ", "It's not unihome or drawer home launcher: launcherType = "
                    + launcherType);
            return null;
        }
        Pair<String, Resources> pair = findSystemApk("android.autoinstalls.config.action.PLAY_AUTO_INSTALL",
                context.getPackageManager());
        if (pair == null) {
            Logger.err("PresetAppManager ", "The config.apk didn't install, return null");
            return null;
        }
        String packageName = pair.first;
        Resources res = pair.second;
        String layoutName = getPresetConfigXmlPath(context, launcherType);
        // getIdentifier returns 0 when the app has no xml resource of that name, which the next
        // check handles.
        int layoutId = res.getIdentifier(layoutName, "xml", packageName);
        Logger.info("PresetAppManager ", "layoutId = " + layoutId + " layoutName = " + layoutName);
        if (layoutId == 0) {
            Logger.err("PresetAppManager ",
                    "The config.apk didn't contain hw_launcher_default_workspace layout, return null.");
            return null;
        }

        // getXml may throw NotFoundException; it is caught and logged, and layoutParser stays
        // null.
        try {
            layoutParser = res.getXml(layoutId);
        } catch (Resources.NotFoundException ex) {
            Logger.err("PresetAppManager ", "load config layout not found exception: " + " " + ex.toString());
        }
        return layoutParser;
    }
}
