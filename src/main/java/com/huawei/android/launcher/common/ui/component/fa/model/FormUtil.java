/*
 * Static helpers that query the form service and turn any failure into a neutral result: an empty
 * list of forms, or not ready.
 */
package com.huawei.android.launcher.common.ui.component.fa.model;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.ohos.localability.AbilityFormUtils;
import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormInfo;

import java.util.Collections;
import java.util.List;

/**
 * Ability form utilities.
 */
public class FormUtil {

    /**
     * query all form info.
     *
     * @return all form info list
     */
    public static List<FormInfo> getAllFormsInfo() {
        List<FormInfo> allFormsInfo;
        try {
            allFormsInfo = AbilityFormUtils.getAllFormsInfo();
        } catch (FormException e) {
            allFormsInfo = null;
            Logger.warn("FormUtil", "getAllFormsInfo meets formException");
        } catch (Exception e) {
            allFormsInfo = null;
            Logger.warn("FormUtil", "getAllFormsInfo meets exception");
        }
        // Callers never receive null: a thrown exception and a null answer both give the immutable
        // empty list.
        return allFormsInfo == null ? Collections.emptyList() : allFormsInfo;
    }

    /**
     * query ability form status.
     *
     * @return true represent ability form is ready.
     */
    public static boolean isAbilityFormReady() {
        boolean isAbilityFormReady = false;
        try {
            // Any exception is logged at info level and reported as false, so callers cannot tell
            // a failure apart from a plain not-ready answer.
            isAbilityFormReady = AbilityFormUtils.checkFMSReady();
        } catch (Exception e) {
            Logger.info("FormUtil", "ability form not ready.");
        }
        return isAbilityFormReady;
    }
}
