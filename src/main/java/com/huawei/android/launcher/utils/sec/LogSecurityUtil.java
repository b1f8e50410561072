/*
 * Holds privacy helpers for logging and display. A package list, read once from resources when the
 * class loads, says which apps must have their titles hidden, and a string helper masks a chosen
 * range of a message.
 */
package com.huawei.android.launcher.utils.sec;

import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Log security util
 */

public class LogSecurityUtil {
    private static List<String> sNeedHideTitlePackages = new ArrayList<>(8);

    static {
        // Loading the class needs either an active application or the provider context for
        // resources; a missing array resource leaves the list empty.
        Application application = LauncherApplication.getActiveInstance();
        final Resources resources = application != null ? application.getResources() :
                LauncherProvider.getProviderContext().getResources();
        String[] packages = new String[0];
        try {
            packages = resources.getStringArray(R.array.need_hide_title_packages);
        } catch (Resources.NotFoundException exception) {
            Logger.err("LogSecurityUtil ", "NotFoundException resources not found");
        }
        sNeedHideTitlePackages.addAll(Arrays.asList(packages));
    }

    /**
     * check whether the package is in the list of packages whose title must be hidden
     *
     * @param pkg package name
     * @return true t:hide title
     */
    public static boolean isNeedHideTitleApp(String pkg) {
        // Matching is exact and case-sensitive; a null or empty name is logged and never hidden.
        if (TextUtils.isEmpty(pkg)) {
            Logger.err("LogSecurityUtil ", "isNeedHideTitleApp package name is null");
            return false;
        }
        for (String pckName : sNeedHideTitlePackages) {
            if (pkg.equals(pckName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps both indices into 0..length and swaps them when reversed, then replaces that range.
     * For example, "abcdef" with start 4, end 1 and replacement "*" becomes "a*ef". A null or
     * empty message is returned unchanged.
     */
    public static String anonymizeString(String message, int start, int end, String replacement) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        final StringBuilder stringBuilder = new StringBuilder(message);
        final int stringLength = message.length();
        final int startLength = Math.max(0, Math.min(start, stringLength));
        final int endLength = Math.min(Math.max(0, end), stringLength);
        if (startLength > endLength) {
            stringBuilder.replace(endLength, startLength, replacement);
        } else {
            stringBuilder.replace(startLength, endLength, replacement);
        }
        return stringBuilder.toString();
    }
}
