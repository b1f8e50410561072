/*
 * Receives the outcome of a form acquire request for one form item and its view. On success,
 * onAcquired copies the returned form's identity and parameters into the shared FormItemInfo. It
 * then caches a FormWrapper for the form in FormViewCache and has the FormView redraw. On failure,
 * onAcquiredFailed shows the default view and then, depending on the error kind, either removes
 * the view from its cell container or re-acquires the form without its stored form id. Both
 * retrying errors share one retry count, so each callback allows a single retry in total.
 */
package com.huawei.android.launcher.castworkspace.component.fa.model;

import android.content.Intent;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castworkspace.component.fa.FormView;
import com.huawei.android.launcher.castworkspace.component.fa.FormViewCache;
import com.huawei.android.launcher.castworkspace.utils.FormUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.celllayout.CellViewContainer;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.ohos.localability.Form;
import com.huawei.ohos.localability.FormCallback;
import com.huawei.ohos.localability.FormException;

import java.util.Locale;
import com.huawei.android.launcher.abilityform.model.FormWrapper;

/**
 * Callback for form acquired
 *
 */
public class FormAcquiredCallback implements FormCallback {
    private static final String TAG = "FormAcquiredCallback";

    private final FormItemInfo mFormItemInfo;

    private FormView mFormView;

    /**
     * Shared by the FORM_ID_NOT_EXIST and FORM_DUPLICATE_ADDED handlers; once it is 1, the next
     * error of either kind removes the view instead of retrying.
     */
    private int mTryReacquiredCount = 0;

    /**
     * FormAcquiredCallback constructor
     *
     * @param formItemInfo form item info
     * @param formView form view
     */
    public FormAcquiredCallback(FormItemInfo formItemInfo, FormView formView) {
        mFormItemInfo = formItemInfo;
        mFormView = formView;
        // Registers this callback on the item so it can be fetched back through getCallback.
        mFormItemInfo.setCallback(this);
    }

    /**
     * Returns early once removeFormView has cleared mFormView, so a late result cannot refresh a
     * detached view. The item info is updated before caching and refreshing because both calls
     * receive mFormItemInfo.
     */
    @Override
    public void onAcquired(int result, Form form) {
        if (form == null || mFormView == null) {
            Logger.warn(TAG, "onAcquired form is null");
            return;
        }

        // a non-zero result means the form was not acquired
        if (result != 0) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "onAcquired result = %d, not to refresh!", result));
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH,
                "formItemInfo acquired success. form id = %d form name = %s , formItemInfoId = %d ",
                form.getId(), form.getFormName(), mFormItemInfo.getFormId()));

        // Overwrites the acquire parameters with the values the form reports; the item's stored
        // intent is not touched by these setters.
        mFormItemInfo.setFormId(form.getId());
        mFormItemInfo.setFormDimension(form.getDimension());
        mFormItemInfo.setFormName(form.getFormName());
        mFormItemInfo.setAbilityName(form.getAbilityName());
        mFormItemInfo.setBundleName(form.getBundleName());
        mFormItemInfo.setOriginalBundleName(form.getOriginalBundleName());
        mFormItemInfo.setRelatedBundleName(form.getRelatedBundleName());
        mFormItemInfo.setModuleName(form.getModuleName());
        FormWrapper formWrapper = new FormWrapper(form);
        FormViewCache.getInstance().addFormView(mFormItemInfo, formWrapper);
        mFormView.refreshFormView(mFormItemInfo, formWrapper);
    }

    @Override
    public void onFormUninstalled(int result) {
        Logger.warn(TAG, String.format(Locale.ENGLISH, "form acquired onFormUninstalled, result = %d", result));
    }

    @Override
    public void onFormUninstalled(long formId) {
        Logger.warn(TAG, String.format(Locale.ENGLISH, "form acquired onFormUninstalled, result = %d", formId));
    }

    public void onAcquiredFailed(FormException.FormError error) {
        handleFormError(error);
    }

    /**
     * Every error first shows the default view for the item; the switch then picks the follow-up,
     * and any error other than the three listed stops there.
     */
    private void handleFormError(FormException.FormError error) {
        Logger.warn(TAG, String.format(Locale.ENGLISH, "onAcquiredFailed error:%s", error));
        mFormView.showDefaultView(mFormItemInfo);
        switch (error) {
            case EXCEED_MAX_FORMS_PER_CLIENT:
                handleReachedLimit();
                break;
            case FORM_ID_NOT_EXIST:
                if (!handleFormIdNotExits()) {
                    return;
                }
                break;
            case FORM_DUPLICATE_ADDED:
                if (!handleFormDuplicateAdd()) {
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Detaches only when the parent is a CellViewContainer, and mFormView is cleared only in that
     * case.
     */
    private void removeFormView() {
        if (mFormView != null && mFormView.getParent() instanceof CellViewContainer) {
            ((CellViewContainer) mFormView.getParent()).removeView(mFormView);
            mFormView = null;
        }
    }

    private void handleReachedLimit() {
        Logger.warn(TAG, "onAcquiredFailed error with EXCEED_MAX_FORMS_PER_CLIENT");
        removeFormView();
    }

    /**
     * On the first call this only raises the retry count and returns true, whether or not the
     * intent carries a form id; on a later call it removes the view and returns false.
     */
    private boolean handleFormDuplicateAdd() {
        if (mTryReacquiredCount > 0) {
            Logger.info(TAG, "handleFormError DUPLICATE error has retried, not retry again");
            removeFormView();
            return false;
        }
        mTryReacquiredCount++;
        if (mFormItemInfo == null || mFormItemInfo.getIntent() == null) {
            Logger.err(TAG, "handleFormDuplicateAdd mFormItemInfo is null or intent is null, return!");
            return true;
        }
        long formId =
                IntentUtils.getIntentLongExtra(mFormItemInfo.getIntent(), "ohos.extra.param.key.form_identity", -1L);
        if (formId == -1L) {
            Logger.err(TAG, "handleFormDuplicateAdd intent has no form id, return!");
            return true;
        }
        return true;
    }

    /**
     * For example, two FORM_ID_NOT_EXIST errors in a row give one re-acquire followed by a
     * removal; the re-acquire is skipped if the item has no intent or no cast proxy manager is
     * available.
     */
    private boolean handleFormIdNotExits() {
        if (mTryReacquiredCount > 0) {
            Logger.info(TAG, "handleFormError id not exist error has retried, not retry again");
            removeFormView();
            return false;
        }
        mTryReacquiredCount++;
        if (mFormItemInfo == null || mFormItemInfo.getIntent() == null) {
            Logger.err(TAG, "handleFormDuplicateAdd mFormItemInfo is null or intent is null, return!");
            return true;
        }

        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager == null) {
            Logger.warn(TAG, "handleFormIdNotExits castProxyManager is null.");
            return true;
        }
        // acquire the form again without the stale form id
        Intent intent = mFormItemInfo.getIntent();
        // The identity is removed from the item's own intent, so this request and any later use of
        // that intent no longer name the missing id; this object is passed again as the callback.
        intent.removeExtra("ohos.extra.param.key.form_identity");
        FormUtil.acquireForm(castProxyManager.getApplication(), intent, this);
        return true;
    }
}
