/*
 * Keeps one process-wide map from form data to the rendered form wrapper, so a form rendered once
 * can be found again by content and deleted when its workspace item goes away. Lookups scan the
 * map and match by content rather than by key equality. Deleting the underlying forms through
 * FormUtil always runs on a helper executor. The map itself is changed either in that same task,
 * for a single deletion, or at once, in releaseResource.
 */
package com.huawei.android.launcher.castworkspace.component.fa;

import com.huawei.android.launcher.castworkspace.component.fa.model.FormItemInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.castworkspace.utils.FormUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class FormViewCache {
    private static final String TAG = "FormViewCache";

    /**
     * Item type that marks a workspace item as a form; deleteFormWrapper ignores items of any
     * other type.
     */
    private static final int APPWIDGET_TYPE = 9;

    /**
     * Intent extra holding the phone-side form id of a workspace item.
     */
    private static final String EXTRA_KEY_FORM_ID = "ohos.extra.param.key.form_identity";

    // 缓存卡片渲染View
    private final ConcurrentHashMap<FormItemInfo, FormWrapper> mFormViews = new ConcurrentHashMap<>(8);

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile FormViewCache sInstance;

    private FormViewCache() {
    }

    public static FormViewCache getInstance() {
        if (sInstance == null) {
            synchronized (FormViewCache.class) {
                if (sInstance == null) {
                    sInstance = new FormViewCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加卡片缓存
     *
     * @param formItemInfo 卡片数据
     * @param formWrapper 渲染卡片
     */
    public void addFormView(FormItemInfo formItemInfo, FormWrapper formWrapper) {
        // The map rejects null keys and values, so both are checked before put; putting an equal
        // key again replaces its wrapper.
        if (formItemInfo == null || formWrapper == null) {
            Logger.warn(TAG, "addFormView with invalid formItemInfo or formWrapper");
            return;
        }
        mFormViews.put(formItemInfo, formWrapper);
    }

    /**
     * 根据卡片数据获取卡片渲染FaCard
     *
     * @param formItemInfo 卡片数据
     * @return 渲染卡片
     */
    public Optional<FormWrapper> getFormWrapper(FormItemInfo formItemInfo) {
        if (formItemInfo == null) {
            return Optional.empty();
        }
        // Returns the first entry whose key has the same form content as the argument, so a
        // different instance describing the same form still matches. The map's iteration order is
        // not defined, so with several matches any one of them may be returned.
        for (Map.Entry<FormItemInfo, FormWrapper> entry : mFormViews.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (formItemInfo.isSameFormContent(entry.getKey())) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * 根据卡片数据为依据，删除卡片
     *
     * @param itemInfo 卡片数据
     */
    public void deleteFormWrapper(BaseItemInfo itemInfo) {
        // Only workspace items with cast metadata of the form item type can own a cached form.
        if (itemInfo == null || !(itemInfo.getMetaData() instanceof CastMetaData)
                || itemInfo.getMetaData().getItemType() != APPWIDGET_TYPE) {
            return;
        }

        // A missing extra yields the default 0, which the next check treats as no form.
        long rebuildFormId = IntentUtils.getIntentLongExtra(itemInfo.getMetaData().getIntent(),
                EXTRA_KEY_FORM_ID, 0L);
        if (rebuildFormId <= 0) {
            return;
        }

        for (Map.Entry<FormItemInfo, FormWrapper> entry : mFormViews.entrySet()) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null) {
                continue;
            }

            // Matching uses the phone form id carried by the workspace item, while deletion uses
            // the cached key's own form id.
            if (rebuildFormId == entry.getKey().getPhoneFormId()) {
                // Deleting the form and removing its entry happen together on the helper executor,
                // so the entry stays visible to lookups until that task runs.
                Executors.FA_HELPER_EXECUTOR.execute(() -> {
                    // 删除卡片
                    Logger.info(TAG, String.format(Locale.ENGLISH, "deleteFormWrapper: start delete form, form id= %s",
                            entry.getKey().getFormId()));
                    FormUtil.deleteForms(entry.getKey().getFormId());
                    mFormViews.remove(entry.getKey());
                });
                // Stops after scheduling the first match, so each call deletes at most one form.
                return;
            }
        }
    }

    /**
     * 获取所有由卡片容器渲染的卡片View
     *
     * @return 所有卡片View
     */
    public Collection<FormWrapper> getAllFormWrappers() {
        // Returns the map's live values view, not a copy, so later cache changes show through it.
        return mFormViews.values();
    }

    /**
     * 删除所有卡片
     */
    public void releaseResource() {
        List<Long> removeList = new ArrayList<Long>(32);
        for (FormWrapper formWrapper : getAllFormWrappers()) {
            removeList.add(formWrapper.getFormId());
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "releaseResource, list:%s", removeList));
        // Deletion is only scheduled here, but the map is cleared right away, so the cache is
        // empty before the forms are actually deleted.
        deleteForms(removeList);
        mFormViews.clear();
    }

    /**
     * 删除指定的卡片
     *
     * @param list 需要删除的卡片ids
     */
    public void deleteForms(List<Long> list) {
        deleteOrReleaseForms(list, true, false);
    }

    /**
     * 删除或释放卡片内存
     *
     * @param list 卡片ids
     * @param isDelete 是否删除
     * @param isCacheData 是否缓存
     */
    private void deleteOrReleaseForms(List<Long> list, boolean isDelete, boolean isCacheData) {
        // A null or empty list schedules nothing; otherwise all ids are handled in list order
        // inside one executor task.
        if (list == null || list.size() == 0) {
            return;
        }
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            for (Long formId : list) {
                if (isDelete) {
                    // 删除卡片
                    FormUtil.deleteForms(formId);
                } else {
                    // 释放卡片
                    FormUtil.releaseForms(formId, isCacheData);
                }
            }
        });
    }

}
