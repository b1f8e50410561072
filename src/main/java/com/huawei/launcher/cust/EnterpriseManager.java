package com.huawei.launcher.cust;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.MutilSelectedIcons;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Gives support for enterprise apk uninstall.
 */
public class EnterpriseManager {
    private static final String LOG_TAG = "EnterpriseManager";

    /**
     * determine the AppIcon is or not enterprise child of enterprise uninstall apk
     *
     * @param info app info
     * @param context the context used to read the secure settings
     * @return isInBlockList true or false
     */
    public static boolean isEnterpriseDisallowUninstallApk(ShortcutInfo info, Context context) {
        // Any missing piece (info, context, intent, component or package name) gives false, so
        // uninstall is not blocked.
        if (info == null) {
            return false;
        }
        if (context == null) {
            return false;
        }
        Intent intent = info.getIntent();
        if (intent == null) {
            return false;
        }
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return false;
        }
        String pkgName = componentName.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // The secure setting holds package names separated by ";". A package matches only when it
        // equals an entry exactly, so "a.b;c.d" blocks "c.d" but not "c" or " c.d".
        String disallowUninstallPkgList = Settings.Secure.getString(context.getContentResolver(),
            "enterprise_disallow_uninstall_apklist");
        Logger.info(LOG_TAG, "isEnterpriseDisallowUninstallApk disallowUninstallPkgList : " + disallowUninstallPkgList);
        // An unset or whitespace-only setting means no package is blocked.
        if (disallowUninstallPkgList == null || "".equals(disallowUninstallPkgList.trim())) {
            return false;
        } else {
            // Empty entries such as the one in "a;;b" never match, because pkgName was checked as
            // non-empty above.
            String[] pkgNames = disallowUninstallPkgList.split(";");
            for (String blockedPkgName : pkgNames) {
                if (pkgName.equals(blockedPkgName)) {
                    Logger.info(LOG_TAG, pkgName + " is in the enterprise Disallow UninstallApk block list!");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * determine the AppIcon is or not enterprise child of enterprise uninstall apk
     *
     * @param info app info
     * @param context the context used to read the secure settings
     * @param selectedIcons an instance of MutilSelectedIcons
     * @return isInBlockList true or false
     */
    public static boolean isEnterpriseDisallowUninstallApk(ShortcutInfo info, Context context,
        MutilSelectedIcons selectedIcons) {
        // Outside multi-select mode, or when hasSelectedMoreIcons is false, the block list is not
        // consulted and the result is false.
        if (selectedIcons == null || !selectedIcons.isInMutilSelectMode()
            || !selectedIcons.hasSelectedMoreIcons()) {
            return false;
        }
        return isEnterpriseDisallowUninstallApk(info, context);
    }

    /**
     * get the industry_enterprise_name dialog message
     *
     * @param context the context used to read resources and secure settings
     * @return industryEnterpriseTxt
     */
    public static String getIndustryEnterpriseTxt(Context context) {
        if (context == null) {
            return "";
        }
        final Resources res = context.getResources();
        String industryEnterpriseName = Settings.Secure.getString(context.getContentResolver(),
            "industry_enterprise_name");
        String industryTxt;
        // Without an enterprise name, the generic message is used. Otherwise the name is filled
        // into the second message string.
        if (TextUtils.isEmpty(industryEnterpriseName)) {
            int contentResId = R.string.enterprise_uninstall_apk_content;
            industryTxt = res.getString(contentResId);
        } else {
            int contentResId = R.string.enterprise_uninstall_apk_content1;
            industryTxt = String.format(Locale.ROOT, res.getString(contentResId), industryEnterpriseName);
        }
        return industryTxt;
    }
}
