/*
 * Builds the view for a single form described by cast metadata. The metadata is first resolved to
 * a FormItemInfo. A FormView is then either filled from a FormWrapper already held in
 * FormViewCache or handed to an asynchronous request for the form's data. That request runs on the
 * FA helper executor, and its result arrives through a FormAcquiredCallback bound to the item and
 * the view.
 */
package com.huawei.android.launcher.castworkspace.component.fa;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.castworkspace.component.fa.model.FormAcquiredCallback;
import com.huawei.android.launcher.castworkspace.component.fa.model.FormItemInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.castworkspace.utils.FormUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;
import java.util.Optional;

/**
 * Form manager
 *
 */
public class FormManager {
    private Context mContext;

    public FormManager(Context context) {
        mContext = context;
    }

    /**
     * create form view
     * @param metaData metaData
     * @param useCache useCache
     * @return form view
     */
    public final Optional<FormView> createFormView(CastMetaData metaData, boolean useCache) {
        if (metaData == null) {
            Logger.warn("FormManager", "createFormView with invalid form metaData");
            return Optional.empty();
        }

        // Metadata that cannot be resolved to form item info yields an empty result, and no view
        // is created.
        final FormItemInfo formItem = FormUtil.getFormItemInfo(mContext, metaData).orElse(null);
        if (formItem == null) {
            Logger.warn("FormManager", "createFormView with invalid form item info");
            return Optional.empty();
        }
        // 创建formView
        FormView formView = new FormView(mContext, useCache);
        FormWrapper formWrapper = FormViewCache.getInstance().getFormWrapper(formItem).orElse(null);
        if (formWrapper == null) {
            // 拿取FA信息
            acquiredFormInfoSync(formItem, formView, false);
        } else {
            // 使用已经获取到的FA信息
            formView.refreshFormView(formItem, formWrapper);
        }
        return Optional.of(formView);
    }

    /**
     * acquiredFormInfoSync
     * @param formItemInfo formItemInfo
     * @param formView formView
     * @param isUpdate isUpdate
     */
    public final void acquiredFormInfoSync(FormItemInfo formItemInfo, FormView formView, boolean isUpdate) {
        if (formItemInfo == null) {
            return;
        }
        final Intent intent = formItemInfo.getIntent();
        if (intent == null) {
            Logger.warn("FormManager", "acquiredFormInfoSync intent is null");
            return;
        }
        Logger.info("FormManager", String.format(Locale.ENGLISH, "acquiredFormInfoSync start, intent:%s",
                intent.toUri(0)));
        // 非主动刷新，则只有首次获取
        if (formItemInfo.getCallback() != null && !isUpdate) {
            Logger.warn("FormManager", "acquiredFormInfoSync has been acquire form and can not acquire again");
            return;
        }
        // A new callback is created for every request and ties this item to this view for the
        // result.
        FormAcquiredCallback callback = new FormAcquiredCallback(formItemInfo, formView);
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            // The application context is used so that the queued task does not hold on to the
            // caller's context.
            FormUtil.acquireForm(mContext.getApplicationContext(), intent, callback);
            Logger.info("FormManager", " acquiredFormInfoSync end");
        });
    }
}
