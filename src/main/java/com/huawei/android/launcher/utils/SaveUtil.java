package com.huawei.android.launcher.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;

/**
 * Checks before the launcher calls into another app's provider.
 */
public final class SaveUtil {
    private static final String TAG = "SaveUtil";

    private SaveUtil() {
    }

    /**
     * Whether the uri's provider is installed and belongs to a system app, so that no other app
     * can stand in for it.
     */
    public static boolean isValid(Context context, Uri uri) {
        if (context == null || uri == null || uri.getAuthority() == null) {
            return false;
        }
        ProviderInfo provider = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        if (provider == null || provider.applicationInfo == null) {
            Logger.info(TAG, "isValid: no provider for " + uri.getAuthority());
            return false;
        }
        return (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
