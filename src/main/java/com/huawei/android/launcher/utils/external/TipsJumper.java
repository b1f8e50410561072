/*
 * Launches a Tips app screen for a feature through explicit or implicit intents and reports with a
 * boolean whether an activity was started. jump is the main entry: it rejects a null context,
 * prefers the package chosen by getTipsPackageName, and falls back to the "com.huawei.tips"
 * package with a different action and extras. Every launch adds FLAG_ACTIVITY_NEW_TASK and turns
 * ActivityNotFoundException or SecurityException into a logged false.
 */
package com.huawei.android.launcher.utils.external;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.huawei.android.launcher.utils.HwAnimationReflection;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.VersionUtil;

public class TipsJumper {
    /**
     * Sends the primary action to the package from getTipsPackageName with the caller, featureId
     * and type extras; the new-task flag lets a non-Activity context start the screen.
     */
    private static boolean jumpToTips(Context context, String featureId, String type) {
        Intent intent = new Intent("com.huawei.android.tips.ACTION_FEATURE_ID").setPackage(getTipsPackageName());
        intent.putExtra("caller", context.getPackageName());
        intent.putExtra("featureId", featureId);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // The transition override runs only after startActivity returned without throwing.
            new HwAnimationReflection(context).overrideTransition(1);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.err("TipsJumper", e.getClass().getName());
            return false;
        }
    }

    /**
     * Checks run in a fixed order: null context, then the primary package, then the fallback
     * package; false when neither is installed.
     */
    public static boolean jump(Context context, String featureId, String type) {
        Logger.info("TipsJumper", "featureId: " + featureId + ", type:" + type);
        if (context == null) {
            Logger.err("TipsJumper", "jump context is null");
            return false;
        } else if (PackageManagerHelper.isAppExist(context, getTipsPackageName())) {
            return jumpToTips(context, featureId, type);
        } else {
            if (PackageManagerHelper.isAppExist(context, "com.huawei.tips")) {
                // The fallback always sends recommendType "2" and a null bizCategory.
                return jumpTipsByFeatureAdvisor(context, featureId, "2", null);
            }
            return false;
        }
    }

    private static boolean jumpTipsByFeatureAdvisor(Context context, String featureId, String recommendType, String bizCategory) {
        // The extra key here is "featureID", not the "featureId" used by jumpToTips, so each
        // target gets its own key spelling.
        Intent intent = new Intent("com.huawei.tips.JUMP_TO_TIPS").setPackage("com.huawei.tips").putExtra("caller", context.getPackageName()).putExtra("featureID", featureId).putExtra("recommendType", recommendType).putExtra("bizCategory", bizCategory).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            new HwAnimationReflection(context).overrideTransition(1);
            return true;
        } catch (ActivityNotFoundException | SecurityException ex) {
            Log.e("TipsJumper", ex.getClass().getName());
            return false;
        }
    }

    /**
     * Opens the Tips detail page of a feature (funNum) at one of its entries (subFunNum); false
     * when no app opens it.
     */
    public static boolean jumpToTipsDetail(Context context, String funNum, String subFunNum, String type) {
        Uri uri = new Uri.Builder().scheme("hwtips").authority("tips.page").path("detail")
                .appendQueryParameter("funNum", funNum).appendQueryParameter("subFunNum", subFunNum)
                .appendQueryParameter("type", type).build();
        // No package is set, so any activity handling this URI may open it; context must be
        // non-null because, unlike jump, nothing checks it.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.err("TipsJumper", e.getClass().getName());
            return false;
        }
    }

    private static String getTipsPackageName() {
        return VersionUtil.isOversea() ? "com.huawei.tipsove" : "com.huawei.android.tips";
    }

    /**
     * Checks the fixed primary name and the fallback name, not the variant getTipsPackageName can
     * return.
     */
    public static boolean isTipsAppExist(Context context) {
        return PackageManagerHelper.isAppExist(context, "com.huawei.android.tips") || PackageManagerHelper.isAppExist(context, "com.huawei.tips");
    }
}
