/*
 * Labels a database file with security level "S1" through HwSfpPolicyManager, and skips the write
 * when that label is already present. setSecurityLevel checks isSecurityLevelSet first. Both
 * methods return early on a null context, an empty path or a missing policy manager. Exceptions
 * from the manager are logged rather than passed to the caller.
 */
package com.huawei.android.launcher.common.storage.db;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.fileprotect.HwSfpPolicyManager;

import java.util.Locale;

/**
 * This is the util class to set security level label for database
 */
public class HwSfpPolicyUtil {
    public static void setSecurityLevel(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            Logger.warn("HwSfpPolicyUtils", "setSecurityLevel, param is null.");
            return;
        }

        // getDefault() can return null, and in that case no label is written.
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (policyManager == null) {
            Logger.warn("HwSfpPolicyUtils", "setSecurityLevel, policyManager is null.");
            return;
        }
        try {
            // Reading first avoids rewriting a label that is already S1. A failed read returns
            // false, so a write is still attempted.
            if (isSecurityLevelSet(context, filePath)) {
                Logger.info("HwSfpPolicyUtils",
                        String.format(Locale.ENGLISH, "setSecurityLevel has been set, filePath: %s", filePath));
                return;
            }
            int result = policyManager.setLabel(context, filePath, "SecurityLevel", "S1", 0);

            // A non-zero result is only logged. The caller gets no signal that the label was not
            // applied.
            if (result != 0) {
                Logger.warn("HwSfpPolicyUtils", String.format(Locale.ENGLISH, "setSecurityLevel error. result is %d",
                        result));
            }
        } catch (Exception e) {
            Logger.warn("HwSfpPolicyUtils", "setSecurityLevel occurred an exception");
        }
    }

    public static boolean isSecurityLevelSet(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            Logger.warn("HwSfpPolicyUtils", "isSecurityLevelSet, param is null.");
            return false;
        }

        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (policyManager == null) {
            Logger.warn("HwSfpPolicyUtils", "isSecurityLevelSet, policyManager is null.");
            return false;
        }

        // Despite its name, this holds true when the label already equals S1, which means no write
        // is needed. Its false default makes read errors look like "not set".
        boolean needSetSecurityLevel = false;
        try {
            needSetSecurityLevel = "S1".equals(policyManager.getLabel(
                    context, filePath, "SecurityLevel"));
        } catch (Exception e) {
            Logger.warn("HwSfpPolicyUtils", "isSecurityLevelSet occurred an exception");
        }
        return needSetSecurityLevel;
    }
}
