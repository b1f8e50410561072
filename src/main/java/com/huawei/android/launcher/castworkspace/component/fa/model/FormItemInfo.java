/*
 * Holds the launcher item data for one cast workspace form, together with the parameters used to
 * acquire it. The constructor reads these parameters from the item's MetaData intent and builds a
 * separate acquire intent, which then replaces the MetaData's intent. FormAcquiredCallback later
 * overwrites the parameter fields with what the acquired form reports. The form id that the intent
 * originally carried is kept as the phone form id, and isSameFormContent compares that id.
 */
package com.huawei.android.launcher.castworkspace.component.fa.model;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.storage.db.MetaData;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.utils.IntentUtils;

/**
 * Form item info
 *
 */
public class FormItemInfo extends BaseItemInfo {
    private static final String TAG = "FormItemInfo";

    // Params for form acquire
    private String mFormName;

    private String mModuleName;

    private String mBundleName;

    private String mAbilityName;

    private String mFormDeepLink;

    private String mOriginalBundleName;

    private String mRelatedBundleName;

    private int mFormDimension = 0;

    private Intent mIntent;

    /**
     * Id of the acquired form; stays 0 until FormAcquiredCallback sets it.
     */
    private long mFormId = 0;

    /**
     * Form id read from the incoming intent; it is 0 when the extra is absent or when the item
     * never reaches initFormIntent.
     */
    private long mPhoneFormId = 0;
    private String mTitle;

    private FormAcquiredCallback mCallback;

    /**
     * Creates the form item info from the given metaData.
     *
     * @param metaData Metadata
     */
    public FormItemInfo(MetaData metaData) {
        // Each early return leaves mIntent null, which the retry handlers in FormAcquiredCallback
        // check before using it.
        if (metaData == null) {
            Logger.warn(TAG, "init FormItemInfo with null Metadata");
            return;
        }
        setMetaData(metaData);

        Intent intent = metaData.getIntent();
        if (intent == null) {
            Logger.warn(TAG, "init FormItemInfo with null Metadata intent");
            return;
        }
        mTitle = metaData.getTitle();
        if (mTitle == null) {
            mTitle = "";
        }
        // only form items carry form params
        if (metaData.getItemType() != 2) {
            return;
        }

        initFormIntent(intent);
    }

    /**
     * The Intent copy constructor already carries the original extras over, so the puts below
     * mainly replace missing keys with their defaults and zero the identity. Each assignment
     * inside putExtra also stores the value in its field.
     */
    private void initFormIntent(Intent intent) {
        Intent formIntent = new Intent(intent);
        mPhoneFormId =
                IntentUtils.getIntentLongExtra(intent, "ohos.extra.param.key.form_identity", 0L);
        // The copy carries form id 0 while the original id is kept in mPhoneFormId; for example,
        // an intent with identity 42 yields mPhoneFormId 42 and a copy holding 0.
        formIntent.putExtra("ohos.extra.param.key.form_identity", 0L);
        // Dimension defaults to 2 when the extra is missing; the field's initial 0 remains only
        // for items that never reach this method.
        formIntent.putExtra("ohos.extra.param.key.form_dimension",
                mFormDimension = IntentUtils.getIntentIntExtra(intent,
                        "ohos.extra.param.key.form_dimension", 2));
        formIntent.putExtra("ohos.extra.param.key.form_name",
                mFormName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", ""));
        formIntent.putExtra("ohos.extra.param.key.module_name",
                mModuleName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", ""));
        formIntent.putExtra("ohos.extra.param.key.bundle_name",
                mBundleName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.bundle_name", ""));
        formIntent.putExtra("ohos.extra.param.key.ability_name",
                mAbilityName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.ability_name", ""));
        formIntent.putExtra("deepLink",
                mFormDeepLink = IntentUtils.getIntentStringExtra(intent, "deepLink", ""));

        formIntent.putExtra("original_bundle_name",
                mOriginalBundleName =
                        IntentUtils.getIntentStringExtra(intent, "original_bundle_name", ""));
        formIntent.putExtra("related_bundle_name",
                mRelatedBundleName =
                        IntentUtils.getIntentStringExtra(intent, "related_bundle_name", ""));

        Bundle bundle = IntentUtils.getIntentBundleExtra(intent, "ohos.extra.param.key.form_customize");
        if (bundle != null) {
            formIntent.putExtra("ohos.extra.param.key.form_customize", bundle);
        }

        // The copy becomes both this item's intent and the MetaData's intent, so readers of either
        // see the zeroed identity.
        mIntent = formIntent;
        getMetaData().setIntent(formIntent);
    }

    public void setCallback(FormAcquiredCallback callback) {
        mCallback = callback;
    }

    public FormAcquiredCallback getCallback() {
        return mCallback;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public long getFormId() {
        return mFormId;
    }

    public long getPhoneFormId() {
        return mPhoneFormId;
    }

    public int getFormDimension() {
        return mFormDimension;
    }

    public void setFormId(long formId) {
        mFormId = formId;
    }

    public void setBundleName(String bundleName) {
        mBundleName = bundleName;
    }

    public void setAbilityName(String abilityName) {
        mAbilityName = abilityName;
    }

    public void setFormName(String formName) {
        mFormName = formName;
    }

    public void setOriginalBundleName(String originalBundleName) {
        mOriginalBundleName = originalBundleName;
    }

    public void setRelatedBundleName(String relatedBundleName) {
        mRelatedBundleName = relatedBundleName;
    }

    public void setFormDimension(int dimension) {
        mFormDimension = dimension;
    }

    public void setModuleName(String moduleName) {
        mModuleName = moduleName;
    }

    /**
     * is the same form content
     *
     * @param formItemInfo form item info
     * @return true if the form content is the same, false otherwise
     */
    public boolean isSameFormContent(FormItemInfo formItemInfo) {
        // Two items without a form identity extra, or items not of form type, both have phone form
        // id 0 and therefore compare as the same content.
        if (formItemInfo == null) {
            return false;
        }
        return getPhoneFormId() == formItemInfo.getPhoneFormId();
    }
}
