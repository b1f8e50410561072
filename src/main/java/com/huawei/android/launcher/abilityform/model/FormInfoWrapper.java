/*
 * Wraps a FormInfo that describes an ability form and adds lookups over its customize data. The
 * constructor reads the default dimension, the default-form flag and the customize data map once
 * and keeps them; the other getters ask the FormInfo each time. Flags in the customize data are
 * strings matched against the exact text "true" or "false", with a fixed default when the key is
 * missing.
 */
package com.huawei.android.launcher.abilityform.model;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.ohos.localability.FormInfo;

import java.util.List;
import java.util.Map;

/**
 * 关于FormInfo的包装信息
 *
 */
@SuppressWarnings("PMD.ExcessivePublicCount")
public class FormInfoWrapper {
    /**
     * Read once in the constructor; every customize-data check uses this map, while
     * getCustomizeDatas and toString read the FormInfo again.
     */
    private Map<String, String> mCustomizeData;
    private FormInfo mFormInfo;
    private int mDefaultDimension;
    private boolean mIsDefaultForm;

    /**
     * form must not be null, because it is dereferenced at once.
     */
    public FormInfoWrapper(FormInfo form) {
        mFormInfo = form;
        mDefaultDimension = mFormInfo.getDefaultDimension();
        mIsDefaultForm = mFormInfo.isDefaultForm();
        mCustomizeData = mFormInfo.getCustomizeDatas();
    }

    public String getModuleName() {
        return mFormInfo.getModuleName();
    }

    public String getBundleName() {
        return mFormInfo.getBundleName();
    }

    public String getAbilityName() {
        return mFormInfo.getAbilityName();
    }

    public boolean isDefaultForm() {
        return mIsDefaultForm;
    }

    public String getFormName() {
        return mFormInfo.getFormName();
    }

    public List<Integer> getSupportDimensions() {
        return mFormInfo.getSupportDimensions();
    }

    public int getDefaultDimension() {
        return mDefaultDimension;
    }

    public String getDescription(Context context) {
        // A null context gives an empty string instead of calling into FormInfo.
        if (context == null) {
            return "";
        }
        return mFormInfo.getDescription(context);
    }

    public ComponentName getComponentName() {
        // Builds a new ComponentName on each call from the bundle and ability names.
        return new ComponentName(this.getBundleName(), this.getAbilityName());
    }

    public FormInfo.FormType getType() {
        return mFormInfo.getType();
    }

    public String getFormConfigAbility() {
        return mFormInfo.getFormConfigAbility();
    }

    public String getOriginalBundleName() {
        return mFormInfo.getOriginalBundleName();
    }

    public String getRelatedBundleName() {
        // A non-empty customizeRelatedBundleName entry wins. Otherwise, including when the key is
        // missing, FormInfo's own related bundle name is returned.
        String str = getCustomizeRelatedBundleName();
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        return mFormInfo.getRelatedBundleName();
    }

    public Map<String, String> getCustomizeDatas() {
        return mFormInfo.getCustomizeDatas();
    }

    public String getCustomizeRelatedBundleName() {
        // Returns an empty string, never null, for a null or empty map or for a missing or null
        // entry.
        if (mCustomizeData == null || mCustomizeData.size() == 0) {
            return "";
        }
        String str = mCustomizeData.get("customizeRelatedBundleName");
        if (str != null) {
            return str;
        }
        return "";
    }

    /**
     * 判断卡片是否配置了桌面模糊背景
     *
     * @return 配置为true时返回true
     */
    public boolean isBlurBackground() {
        if (mCustomizeData == null || mCustomizeData.size() == 0 || !mCustomizeData
                .containsKey("needBlurBackgroundForLauncher")) {
            return false;
        }
        String isBlurBackgroundStr = mCustomizeData.get("needBlurBackgroundForLauncher");
        // Case-sensitive: only the exact string "true" enables blur, so "TRUE" or "1" give false.
        return "true".equals(isBlurBackgroundStr);
    }

    /**
     * 判断当前添加的卡片是否为超级卡片
     *
     * @return 配置为true时返回true
     */
    public boolean isVersatileCard() {
        if (mCustomizeData == null
                || mCustomizeData.size() == 0
                || !mCustomizeData.containsKey("isVersatileCard")) {
            return false;
        }
        String isVersatileCardStr = mCustomizeData.get("isVersatileCard");
        // Same exact-match rule as isBlurBackground, keyed by isVersatileCard.
        return "true".equals(isVersatileCardStr);
    }

    /**
     * 判断该卡片是否支持进场动画
     *
     * @return 默认支持，若形态配置信息配置了该卡片不支持，则不支持
     */
    public boolean isSupportEnterAnimation() {
        // Defaults to true and turns false only when the key holds exactly "false". Example: a
        // missing key or the value "no" give true, while "false" gives false.
        return mCustomizeData == null
                || mCustomizeData.size() == 0
                || !mCustomizeData.containsKey("enterAnimation")
                || !TextUtils.equals("false",
                        mCustomizeData.get("enterAnimation"));
    }

    public boolean isSupportReleaseForm() {
        // Same default-true rule as enter animation, keyed by supportRelease: only the exact value
        // "false" makes this return false.
        return mCustomizeData == null
            || mCustomizeData.size() == 0
            || !mCustomizeData.containsKey("supportRelease")
            || !TextUtils.equals("false",
            mCustomizeData.get("supportRelease"));
    }

    /**
     * 判断当前卡片是否为Ohos HTML Form类型的卡
     *
     * @return 类型与UI语法均为JS时返回true
     */
    public boolean isJsForm() {
        // The form type and the UI syntax must both equal FormType.JS; either one alone is not
        // enough.
        return mFormInfo.getType() == FormInfo.FormType.JS &&
                mFormInfo.getUiSyntax() == FormInfo.FormType.JS;
    }

    @Override
    public String toString() {
        // 256 is only the builder's starting capacity.
        StringBuilder result = new StringBuilder(256);
        result.append("bundleName:").append(getBundleName()).append(" abilityName:")
                .append(getAbilityName()).append(" moduleName:").append(getModuleName())
                .append(" formName:").append(getFormName())
                .append(" original name:").append(mFormInfo.getOriginalBundleName())
                .append(" related bundle name:").append(mFormInfo.getRelatedBundleName())
                .append(" customizeData:").append(mFormInfo.getCustomizeDatas());
        return result.toString();

    }
}
