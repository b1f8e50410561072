/*
 * Static entry points for form-host operations, each handing its arguments to the single instance
 * returned by AbilityFormProxy.getInstance() and passing back that call's result or exception.
 * Only acquireForm and acquirePreview add work of their own: they open a named trace section
 * around the proxy call and close it in a finally block. Several methods map to proxy methods with
 * different names, so a maintainer tracing behaviour should follow the proxy method actually
 * called, not the name exposed here. The class holds no state apart from the public
 * PARAM_FORM_ID_KEY field.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.os.TraceEx;

import java.util.List;

public class AbilityFormUtils {
    public static boolean acquireForm(Context formContext, Intent want, FormCallback callback) throws FormException {
        try {
            // The trace section ends in the finally block, so it is closed whether the proxy
            // returns normally or throws FormException.
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "acquireForm");
            return AbilityFormProxy.getInstance().acquireForm(formContext, want, callback);
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    public static boolean acquirePreview(Context formContext, Intent want, FormCallback callback) throws FormException {
        try {
            TraceEx.traceBegin(TraceEx.getTraceTagView(), "acquirePreview");
            return AbilityFormProxy.getInstance().acquirePreview(formContext, want, callback);
        } finally {
            TraceEx.traceEnd(TraceEx.getTraceTagView());
        }
    }

    public static int checkAndDeleteInvalidForms(List<Long> invalidForms) throws FormException {
        return AbilityFormProxy.getInstance().checkAndDeleteInvalidForms(invalidForms);
    }

    public static boolean checkFMSReady() {
        // The argument 2 is passed through to the proxy unchanged; its handling lives in
        // checkFmsReady.
        return AbilityFormProxy.getInstance().checkFmsReady(2);
    }

    public static boolean deleteForm(long formId) throws FormException {
        return AbilityFormProxy.getInstance().deleteForm(formId);
    }

    public static void enableJsFormCache(Context context) {
        AbilityFormProxy.getInstance().enableJsFormCache(context);
    }

    public static List<FormInfo> getAllFormsInfo() throws FormException {
        return AbilityFormProxy.getInstance().getAllFormsInfo();
    }

    public static List<FormInfo> getFormsInfoByApp(String bundleName) throws FormException {
        return AbilityFormProxy.getInstance().getFormsInfoByBundle(bundleName);
    }

    public static void notifyFormsUpdateEnabled(List<Long> formIds, boolean enabled) throws FormException {
        AbilityFormProxy.getInstance().notifyFormsUpdateEnabled(formIds, enabled);
    }

    public static void notifyFormsVisible(List<Long> formIds, boolean isVisible) throws FormException {
        AbilityFormProxy.getInstance().notifyFormsVisible(formIds, isVisible);
    }

    /**
     * Differs from notifyVisibleForms only in the code passed to notifyWhetherVisibleForm, 2 here
     * and 1 there.
     */
    public static void notifyInvisibleForms(List<Long> formIds) throws FormException {
        AbilityFormProxy.getInstance().notifyWhetherVisibleForm(formIds, 2);
    }

    public static void notifyVisibleForms(List<Long> formIds) throws FormException {
        AbilityFormProxy.getInstance().notifyWhetherVisibleForm(formIds, 1);
    }

    public static boolean registerFormHostCallback(IFormHostCallback callback) throws FormException {
        return AbilityFormProxy.getInstance().registerFormHostCallback(callback);
    }

    /**
     * This overload calls requestFormDelete, while the two-argument overload calls deleteFormById,
     * so the two take different proxy paths.
     */
    public static boolean releaseForm(long formId) throws FormException {
        return AbilityFormProxy.getInstance().requestFormDelete(formId);
    }

    public static boolean releaseForm(long formId, boolean isReleaseCache) throws FormException {
        return AbilityFormProxy.getInstance().deleteFormById(formId, isReleaseCache);
    }

    public static boolean releaseFormView(long formId) throws FormException {
        return AbilityFormProxy.getInstance().releaseFormRender(formId);
    }

    /**
     * Supplies a new empty Intent, so the result matches calling the deprecated overload with no
     * extras.
     */
    public static boolean requestForm(long formId) throws FormException {
        return AbilityFormProxy.getInstance().requestForm(formId, new Intent());
    }

    @Deprecated
    public static boolean requestForm(long formId, Intent intent) throws FormException {
        return AbilityFormProxy.getInstance().requestForm(formId, intent);
    }

    public static boolean unRegisterFormHostCallback(IFormHostCallback callback) throws FormException {
        return AbilityFormProxy.getInstance().unregisterFormHostCallback(callback);
    }

    /**
     * Public, static and not final, so any caller can reassign this key for every user of the
     * class.
     */
    @Deprecated
    public static String PARAM_FORM_ID_KEY = "ohos.extra.param.key.form_id";
}
