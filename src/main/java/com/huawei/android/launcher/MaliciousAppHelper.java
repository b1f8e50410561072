/*
 * Decides whether a package is flagged as restricted by the system security service, stores that
 * on ShortcutInfo items and has MarkBitmapUtils add or drop the matching mark. A static list of
 * package names tracks flagged packages and is updated alongside the items. Two badge bitmaps
 * shared by all items load on first request and stay cached until clearMaliciousBitmapData
 * recycles them.
 */
package com.huawei.android.launcher;

import android.graphics.Bitmap;
import android.hwsystemmanager.HsmSecurityProxy;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MaliciousAppHelper {
    /**
     * Flagged package names; addMaliciousApp skips names already present, so each name appears at
     * most once.
     */
    private static List<String> sMaliciousApps = new ArrayList<>(8);

    private static volatile Bitmap sMaliciousBadge;
    /**
     * Variant handed out when an item carries more than one mark; the other field serves the
     * single-mark case.
     */
    private static volatile Bitmap sMaliciousBadgeWith;

    public static void addMaliciousApp(String pkgName) {
        if (!sMaliciousApps.contains(pkgName)) {
            sMaliciousApps.add(pkgName);
        }
    }

    public static void removeMaliciousApp(String pkgName) {
        if (sMaliciousApps.contains(pkgName)) {
            sMaliciousApps.remove(pkgName);
        }
    }

    /**
     * A null info maps to the empty string, which isMaliciousApp turns into false.
     */
    private static String getPackageName(ShortcutInfo info) {
        if (info == null) {
            return "";
        }
        return info.getInfoPackageName();
    }

    /**
     * Returns the isRestricted field of the service's reply; an empty name, a null reply or any
     * exception from the query all give false, so a failing service leaves items unmarked.
     */
    private static boolean isMaliciousApp(String packageName) {
        HsmSecurityProxy.MaliciousAppInfo maliciousAppInfo = null;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            maliciousAppInfo = HsmSecurityProxy.getMaliciousAppInfo(packageName, 1);
        } catch (IllegalStateException ise) {
            Logger.warn("MaliciousAppHelper ", "getMaliciousAppInfo IllegalStateException. "
                    + ise.getMessage());
        } catch (Exception e) {
            Logger.warn("MaliciousAppHelper ", "getMaliciousAppInfo Exception.");
        }

        if (maliciousAppInfo == null) {
            return false;
        } else {
            return maliciousAppInfo.isRestricted;
        }
    }

    /**
     * The package is added to the list when flagged but is never removed here when clear; only
     * updateMaliciousStatusWithPkgName removes names.
     */
    public static void addMaliciousMarkIfNeeded(ShortcutInfo appInfo) {
        if (appInfo == null) {
            return;
        }

        String packageName = getPackageName(appInfo);
        boolean isMalicious = isMaliciousApp(packageName);
        appInfo.mIsMaliciousApp = isMalicious;
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(appInfo,
                "add_malicious_mark_flag");

        if (isMalicious) {
            addMaliciousApp(packageName);
        }
    }

    /**
     * True only for app-icon items of exactly this package: item type 6 is rejected, the intent
     * must be an app icon, and the policy must accept the item as an app icon unless it is a clone
     * app.
     */
    public static boolean checkMaliciousApp(ShortcutInfo info, String packageName) {
        if (info == null || packageName == null) {
            Logger.warn("MaliciousAppHelper ", "checkMaliciousApp. Null param.");
            return false;
        }

        if (info.mItemType == 6) {
            return false;
        }

        return packageName.equals(getPackageName(info)) && Utilities.isAppIcon(info.mIntent)
                && (LauncherApplication.getLauncherPolicy().isAppIconInfo(info, false)
                || info.isCloneApp);
    }

    /**
     * If no active instance exists the loader returns null, the field stays null and the next call
     * retries.
     */
    private static Bitmap getMaliciousBadge() {
        if (sMaliciousBadge == null) {
            sMaliciousBadge = MarkBitmapUtils
                    .getIconForMarkContainer(LauncherApplication.getActiveInstance(),
                            R.drawable.ic_malicious_badge);
        }

        return sMaliciousBadge;
    }

    private static Bitmap getMaliciousBadgeWith() {
        if (sMaliciousBadgeWith == null) {
            sMaliciousBadgeWith = MarkBitmapUtils
                    .getIconForMarkContainer(LauncherApplication.getActiveInstance(),
                            R.drawable.ic_malicious_badge_with);
        }

        return sMaliciousBadgeWith;
    }

    /**
     * compoundMarkContainerBitmap passes true when the item holds more than one mark, for example
     * malicious plus clone.
     */
    public static Bitmap getMaliciousBadgeBitmap(boolean isNeedsWith) {
        if (isNeedsWith) {
            return getMaliciousBadgeWith();
        } else {
            return getMaliciousBadge();
        }
    }

    /**
     * An already recycled bitmap is only cleared; nulling both fields makes the next getter
     * rebuild the badge.
     */
    public static void clearMaliciousBitmapData() {
        if (sMaliciousBadge != null) {
            Logger.info("MaliciousAppHelper ", "clearMaliciousBitmapData "
                    + "sMaliciousBadge recycle()");
            if (!sMaliciousBadge.isRecycled()) {
                sMaliciousBadge.recycle();
            }
            sMaliciousBadge = null;
        }
        if (sMaliciousBadgeWith != null) {
            Logger.info("MaliciousAppHelper ", "clearMaliciousBitmapData "
                    + "sMaliciousBadgeWith recycle()");
            if (!sMaliciousBadgeWith.isRecycled()) {
                sMaliciousBadgeWith.recycle();
            }
            sMaliciousBadgeWith = null;
        }
    }

    /**
     * Candidates are all app data plus, for launcher type 4, all shortcut infos; matches get the
     * new flag and a redrawn mark, then the package list is brought in line.
     */
    public static void updateMaliciousStatusWithPkgName(
            LauncherModel launcherModel, String pkgName, boolean isMalicious) {
        if (launcherModel == null || TextUtils.isEmpty(pkgName)) {
            return;
        }

        List<ShortcutInfo> itemsList = new ArrayList<ShortcutInfo>(8);
        itemsList.addAll(launcherModel.getAllAppData());
        int mLauncherSytleType =
                LauncherApplication.getLauncherPolicy().getLauncherType();
        if (mLauncherSytleType == 4) {
            itemsList.addAll(launcherModel.getAllShortcutInfos());
        }
        for (ShortcutInfo info : itemsList) {
            if (checkMaliciousApp(info, pkgName)) {
                info.mIsMaliciousApp = isMalicious;
                MarkBitmapUtils.addOrRemoveMarkIconInContainer(info,
                        "add_malicious_mark_flag");
            }
        }

        if (isMalicious) {
            addMaliciousApp(pkgName);
        } else {
            removeMaliciousApp(pkgName);
        }
    }

    /**
     * Returns the list object itself, so the caller sees later changes.
     */
    public static List<String> getMaliciousApps() {
        return sMaliciousApps;
    }

}
