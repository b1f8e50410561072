/*
 * Wraps a form's metadata and exposes its names, with one override: the related bundle name can be
 * replaced by a value from the form's customize data. The customize map is read once at
 * construction and kept, while the other getters read through to the wrapped info on each call.
 */
package com.huawei.android.launcher.common.ui.component.fa.model;

import android.text.TextUtils;

import com.huawei.ohos.localability.FormInfo;

import java.util.Map;

/**
 * Form information wrapper.
 */
public class FormInfoWrapper {
    private FormInfo mFormInfo;
    private Map<String, String> mCustData;

    /**
     * The info must not be null, because the constructor calls methods on it right away.
     */
    public FormInfoWrapper(FormInfo formInfo) {
        mFormInfo = formInfo;
        formInfo.getDefaultDimension();
        formInfo.isDefaultForm();
        mCustData = formInfo.getCustomizeDatas();
    }

    public String getFormName() {
        return mFormInfo.getFormName();
    }

    public String getAbilityName() {
        return mFormInfo.getAbilityName();
    }

    public String getModuleName() {
        return mFormInfo.getModuleName();
    }

    public String getBundleName() {
        return mFormInfo.getBundleName();
    }

    /**
     * Get the customized related bundle name if exist;
     * otherwise get the related bundle name of the form info.
     */
    public String getRelatedBundleName() {
        if (mCustData != null) {
            // A null or empty custom value falls through, so a map holding an empty string for
            // this key still returns the form's own related bundle name.
            String bundleName = mCustData.get("customizeRelatedBundleName");
            if (!TextUtils.isEmpty(bundleName)) {
                return bundleName;
            }
        }
        return mFormInfo.getRelatedBundleName();
    }

    public String getOriginalBundleName() {
        return mFormInfo.getOriginalBundleName();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        // The related bundle name logged here is the form's own and not the customized one, so it
        // can differ from what getRelatedBundleName returns.
        sb.append("bundleName:").append(getBundleName())
                .append(" abilityName:").append(getAbilityName())
                .append(" moduleName:").append(getModuleName())
                .append(" formName:").append(getFormName())
                .append(" original name:").append(mFormInfo.getOriginalBundleName())
                .append(" related bundle name:").append(mFormInfo.getRelatedBundleName())
                .append(" customizeData:").append(mFormInfo.getCustomizeDatas());
        return sb.toString();
    }
}
