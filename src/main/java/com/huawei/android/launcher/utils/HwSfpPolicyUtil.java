/*
 * Labels a file with the SecurityLevel value S1 through HwSfpPolicyManager and checks whether that
 * label is already present. setSecurityLevel calls isSecurityLevelSet first, so a file that
 * already reads S1 is not labelled again. Both methods log a warning and return quietly on a null
 * context, an empty path, a missing manager or any exception; the check returns false in those
 * cases.
 */
package com.huawei.android.launcher.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.fileprotect.HwSfpPolicyManager;

/**
 * util class with huawei sfp policy manager
 */
public class HwSfpPolicyUtil {

    /**
     * Label key used for both getLabel and setLabel; the value read and written under it is the S1
     * constant below.
     */
    private static final String HW_SFP_FILE_LABEL_SECURITY_LEVEL = "SecurityLevel";

    private static final String HW_SFP_FILE_LABEL_SECURITY_LEVEL_S1 = "S1";

    private static String TAG = "HwSfpPolicyUtils";

    /**
     * set file security level to S1
     *
     * @param context  context
     * @param filePath file path
     */
    public static void setSecurityLevel(Context context, final String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            Logger.warn(TAG, "setSecurityLevel, param is null.");
            return;
        }
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (policyManager == null) {
            Logger.warn(TAG, "setSecurityLevel, policyManager is null.");
            return;
        }
        try {
            // The write is skipped only when the label already reads S1; any other value, or a
            // failed read, goes on to setLabel.
            if (isSecurityLevelSet(context, filePath)) {
                Logger.info(TAG, "setSecurityLevel has been set, filePath:" + filePath);
                return;
            }
            // A non-zero result is only logged, so the caller gets no signal that labelling
            // failed.
            int result = policyManager.setLabel(context, filePath,
                    HW_SFP_FILE_LABEL_SECURITY_LEVEL,
                    HW_SFP_FILE_LABEL_SECURITY_LEVEL_S1,
                    0);
            if (result != 0) {
                Logger.warn(TAG, "setSecurityLevel error. result is " + result);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "setSecurityLevel occurred an exception");
        }
    }

    /**
     * check whether the file level has been set
     *
     * @param context  context
     * @param filePath file path
     * @return the file security level to be set or not
     */
    public static boolean isSecurityLevelSet(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            Logger.warn(TAG, "isSecurityLevelSet, param is null.");
            return false;
        }
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (policyManager == null) {
            Logger.warn(TAG, "isSecurityLevelSet, policyManager is null.");
            return false;
        }
        boolean isSet = false;
        try {
            String label = policyManager.getLabel(context, filePath, HW_SFP_FILE_LABEL_SECURITY_LEVEL);
            // Calling equals on the constant keeps a null label from throwing and counts it as not
            // set.
            isSet = HW_SFP_FILE_LABEL_SECURITY_LEVEL_S1.equals(label);
        } catch (Exception e) {
            Logger.warn(TAG, "isSecurityLevelSet occurred an exception");
        }
        return isSet;
    }

}
