/*
 * Opens a help page for the launcher feature in one of two tips apps on the device.
 * jumpToTipsDetailSuperLauncher first checks, through isAppInstalled, the package that EmuiManual
 * picks from the device region, and if it is usable opens a detail page by URI. If that package is
 * absent or disabled, it tries the SmartSuggestion package with an explicit intent, and if neither
 * is usable nothing opens. Both jumps pass the same feature id and type constants, and launch
 * failures are only logged.
 */
package com.huawei.android.launcher.superlauncher.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;

/**
 * Helper to jump to the tips app.
 */
public class TipsJumpHelper {
    private static final String TAG = "TipsJumpHelper";

    private static final String TIPS_PACKAGE_NAME_CHINA = "com.huawei.android.tips";

    private static final String TIPS_PACKAGE_NAME_OVERSEA = "com.huawei.tipsove";

    private static final String SF_10639246 = "SF-10639246_f001";

    private static final String TYPE_69 = "69";

    /**
     * jump to tips detail super launcher
     *
     * @param context Context
     */
    public static void jumpToTipsDetailSuperLauncher(Context context) {
        if (context == null) {
            return;
        }
        // The region-chosen package is tried first, so when both apps are present the URI path is
        // used.
        if (isAppInstalled(context, EmuiManual.getTipsPackageName())) {
            EmuiManual.jumpToTipsDetail(context, SF_10639246, TYPE_69, true);
        } else if (isAppInstalled(context, SmartSuggestion.PACKAGE_NAME_TIPS)) {
            SmartSuggestion.jumpToTips(context, SF_10639246, TYPE_69, null);
        }
    }

    private static boolean isAppInstalled(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            Logger.warn(TAG, "isAppInstalled: invalid args");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.warn(TAG, "isAppInstalled: package manager is null");
            return false;
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(name, 0);
            // Returns the enabled flag, so a package that is installed but disabled counts as not
            // installed.
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err(TAG, "isAppInstalled: not found " + name);
        } catch (Exception e) {
            Logger.err(TAG, "isAppInstalled: error " + name);
        }
        return false;
    }

    private static class SmartSuggestion {
        private static final String PACKAGE_NAME_TIPS = "com.huawei.tips";

        private static void jumpToTips(
                Context context, String featureId, String recommendType, String bizCategory) {
            // The package is fixed, so only that app can receive the intent, and the caller extra
            // carries this app's own package name. The only caller passes bizCategory as null.
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
            Intent intent = new Intent("com.huawei.tips.JUMP_TO_TIPS").setPackage("com.huawei.tips")
                    .putExtra("caller", context.getPackageName())
                    .putExtra("featureID", featureId)
                    .putExtra("recommendType", recommendType)
                    .putExtra("bizCategory", bizCategory)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.err(TAG, "jumpToTips: activity not found");
            } catch (SecurityException e) {
                Logger.err(TAG, "jumpToTips: security error");
            } catch (Exception e) {
                Logger.err(TAG, "jumpToTips: error");
            }
        }
    }

    private static class EmuiManual {
        private static void jumpToTipsDetail(
                Context context, String funNum, String type, boolean newTask) {
            try {
                Uri.Builder uriBuilder = new Uri.Builder().scheme("hwtips")
                        .authority("tips.page").path("detail")
                        .appendQueryParameter("funNum", funNum)
                        .appendQueryParameter("type", type);
                Intent tipsIntent =
                        new Intent("android.intent.action.VIEW", uriBuilder.build());
                // With newTask, the target starts in a new task and CLEAR_TASK empties any task it
                // already has, so the page opens without older screens behind it.
                if (newTask) {
                    tipsIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                context.startActivity(tipsIntent);
            } catch (ActivityNotFoundException e) {
                Logger.err(TAG, "jumpToTipsDetail ActivityNotFoundException");
            } catch (Exception e) {
                Logger.err(TAG, "jumpToTipsDetail Exception");
            }
        }

        private static String getTipsPackageName() {
            return isOversea() ? TIPS_PACKAGE_NAME_OVERSEA : TIPS_PACKAGE_NAME_CHINA;
        }

        private static boolean isOversea() {
            String region = SystemPropertiesEx.get("ro.product.locale.region");
            // Any region other than the China locale's country code, compared case-insensitively,
            // counts as oversea. A missing or empty value also fails the match and counts as
            // oversea.
            return !Locale.CHINA.getCountry().equalsIgnoreCase(region);
        }
    }
}
