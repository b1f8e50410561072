package com.huawei.launcher.cust;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Customisation for the docomo carrier build: the wallpaper is set through the carrier's own
 * picker when one is installed.
 */
public final class DocomoCust {
    private static final String DOCOMO_PACKAGE_PREFIX = "com.nttdocomo.";

    private DocomoCust() {
    }

    /**
     * On a docomo build, points the intent at the carrier's wallpaper picker.
     *
     * @param context context
     * @param intent intent to fill
     * @return true when the intent now opens the carrier's picker
     */
    public static boolean composeGalleryIntent(Context context, Intent intent) {
        if (context == null || intent == null || !CustUtils.isCustAppInfo()) {
            return false;
        }
        Intent pick = new Intent(Intent.ACTION_SET_WALLPAPER);
        List<ResolveInfo> pickers = context.getPackageManager().queryIntentActivities(pick, 0);
        for (ResolveInfo info : pickers) {
            if (info.activityInfo != null && info.activityInfo.packageName.startsWith(DOCOMO_PACKAGE_PREFIX)) {
                intent.setAction(Intent.ACTION_SET_WALLPAPER);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return true;
            }
        }
        return false;
    }
}
