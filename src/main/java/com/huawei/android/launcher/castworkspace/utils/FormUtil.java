/*
 * Wraps the ability-form calls for acquiring, refreshing, deleting and releasing forms, and turns
 * a FormException into a logged false result. acquireForm tags the request intent with the
 * launcher package before acquiring. It also passes any exception's error code to the caller's
 * callback. getFormItemInfo builds a FormItemInfo from cast metadata and adds a form density extra
 * to its intent.
 */
package com.huawei.android.launcher.castworkspace.utils;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.abilityform.utils.AbilityFormCustomizeParamsUtils;
import com.huawei.android.launcher.castworkspace.component.fa.model.FormAcquiredCallback;
import com.huawei.android.launcher.castworkspace.component.fa.model.FormItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.ohos.localability.AbilityFormUtils;
import com.huawei.ohos.localability.FormException;

import java.util.Locale;
import java.util.Optional;

public class FormUtil {

    /**
     * Returns false right away, without calling the callback, when any argument is null.
     */
    public static boolean acquireForm(Context context, Intent formItemInfo, FormAcquiredCallback formAcquiredCallback) {
        if (context == null || formItemInfo == null || formAcquiredCallback == null) {
            Logger.warn("FormUtil", " acquireForm method parameter invalid");
            return false;
        }
        boolean isSuccess = false;
        // Writes the calling package into the caller's intent itself before the acquire request is
        // sent.
        addFormItemInfoEx(formItemInfo);
        try {
            isSuccess = AbilityFormUtils.acquireForm(context, formItemInfo, formAcquiredCallback);
        } catch (FormException error) {
            Logger.err("FormUtil", "acquireForm meets formException");
            // Only the exception path reports its error code to the callback; a plain false result
            // from the library does not call the callback.
            formAcquiredCallback.onAcquiredFailed(error.getErrorCode());
        }
        return isSuccess;
    }

    private static void addFormItemInfoEx(Intent formItemInfo) {
        AbilityFormCustomizeParamsUtils.putString(formItemInfo, "calling_package_name", "com.huawei.android.launcher");
    }

    /**
     * requestForm
     *
     * @param formId formId
     * @return {@code true} if success
     */
    public static boolean requestForm(long formId) {
        // Ids of zero or less are rejected without contacting the form service.
        if (formId <= 0) {
            Logger.warn("FormUtil", " requestForm method parameter invalid");
            return false;
        }
        boolean isSuccess = false;
        try {
            isSuccess = AbilityFormUtils.requestForm(formId);
        } catch (FormException error) {
            Logger.err("FormUtil", "requestForm meets formException");
        }

        return isSuccess;
    }

    /**
     * deleteForms
     *
     * @param formId formId
     * @return {@code true} if success
     */
    public static boolean deleteForms(long formId) {
        Logger.info("FormUtil", String.format(Locale.ENGLISH, "deleteForms start, formId = %d", formId));
        boolean isSuccess = false;
        try {
            // The id is passed through unchecked; exceptions are logged and turn into false.
            isSuccess = AbilityFormUtils.deleteForm(formId);
        } catch (FormException error) {
            Logger.err("FormUtil", "deleteForms meets formException");
        }
        Logger.info("FormUtil", String
                .format(Locale.ENGLISH, "deleteForms end, formId = %d, isSuccess = %s", formId, isSuccess));
        return isSuccess;
    }

    /**
     * release forms
     *
     * @param formId formId
     * @param needCacheData needCacheData
     * @return true if success
     */
    public static boolean releaseForms(long formId, boolean needCacheData) {
        Logger.info("FormUtil", String.format(Locale.ENGLISH, "releaseForms formId = %d", formId));
        boolean isSuccess = false;
        try {
            // needCacheData is forwarded unchanged to the library's release call.
            isSuccess = AbilityFormUtils.releaseForm(formId, needCacheData);
        } catch (FormException error) {
            Logger.err("FormUtil", "releaseForms meets formException");
        }

        return isSuccess;
    }

    /**
     * Empty if the metadata is null or the resulting item has no intent.
     */
    public static Optional<FormItemInfo> getFormItemInfo(Context context, CastMetaData castMetaData) {
        if (castMetaData == null) {
            Logger.warn("FormUtil", "get form item info with null cast metadata");
            return Optional.empty();
        }
        // Changes the caller's metadata object before building the item from it.
        castMetaData.setItemType(2);
        FormItemInfo formItemInfo = new FormItemInfo(castMetaData);
        formItemInfo.setBusinessType(4);
        if (formItemInfo.getIntent() == null) {
            return Optional.empty();
        }
        // Adds the density reported by CastUtil so the form can render at the right scale.
        formItemInfo.getIntent().putExtra("ohos.extra.param.key.form_density", CastUtil.getFormDensity(context));
        return Optional.of(formItemInfo);
    }
}
