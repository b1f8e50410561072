/*
 * Caches the form info wrappers, grouped under a bundle name, rebuilding the whole cache from the
 * platform's full list of forms. On construction the singleton registers with the singletons
 * manager, whose release call clears the map. Refreshes are serialized on a private lock. Each
 * refresh fills a separate map first and then clears the shared map and copies the new entries in.
 * If forms are not ready, a refresh returns without touching the previous contents.
 */
package com.huawei.android.launcher.common.ui.component.fa.cache;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.common.ui.component.fa.model.FormUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.ohos.localability.FormInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 卡片相关信息缓存
 *
 */
public class FormInfoWrapperCache implements ISingleton {
    private static final String TAG = "FormInfoWrapperCache";

    private static final FormInfoWrapperCache INSTANCE = new FormInfoWrapperCache();

    /**
     * Makes concurrent refresh calls run one at a time, so two rebuilds never interleave their
     * clear and copy steps.
     */
    private final Object mLock = new Object();

    private final ConcurrentHashMap<String, List<FormInfoWrapper>> mFormInfos;

    private FormInfoWrapperCache() {
        mFormInfos = new ConcurrentHashMap<>(8);
        SingletonsManager.getInstance().register(this);
    }

    public static FormInfoWrapperCache getInstance() {
        return INSTANCE;
    }

    /**
     * 根据目前所有生效中的配置文件，重新刷新加载FormInfoWrapper列表缓存
     */
    public void refreshFormInfoMap() {
        synchronized (mLock) {
            Map<String, List<FormInfoWrapper>> formInfoMap = new ConcurrentHashMap<>(8);
            // When the form service is not ready, the cached entries are left as they were rather
            // than being emptied.
            if (!FormUtil.isAbilityFormReady()) {
                Logger.info(TAG, "form not enable now, return");
                return;
            }
            List<FormInfo> formInfos = FormUtil.getAllFormsInfo();
            Logger.info(TAG, "all forms info size:" + formInfos.size());
            for (FormInfo info : formInfos) {
                FormInfoWrapper formInfoWrapper = new FormInfoWrapper(info);
                String taskName;
                // The related bundle name is the preferred key, with the original bundle name as
                // the fallback: related "" and original "a" gives key "a", while related "b" gives
                // "b" whatever the original is.
                if (TextUtils.isEmpty(formInfoWrapper.getRelatedBundleName())) {
                    taskName = formInfoWrapper.getOriginalBundleName();
                } else {
                    taskName = formInfoWrapper.getRelatedBundleName();
                }
                // A form with no usable bundle name at all is dropped from the cache.
                if (TextUtils.isEmpty(taskName)) {
                    continue;
                }
                List<FormInfoWrapper> formInfoList = formInfoMap.get(taskName);
                // Creates the list the first time a key is seen; later forms with the same key
                // append to that list.
                if (CollectionUtil.isListEmpty(formInfoList)) {
                    formInfoList = new ArrayList<>(8);
                }
                formInfoList.add(formInfoWrapper);
                formInfoMap.put(taskName, formInfoList);
            }
            // The new contents are copied in only after the loop finishes, so the shared map never
            // holds a partly built grouping.
            mFormInfos.clear();
            mFormInfos.putAll(formInfoMap);

            // 打印
            for (Map.Entry<String, List<FormInfoWrapper>> entry : mFormInfos.entrySet()) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "support ability form, package name:%s, "
                        + "form info list:%s", entry.getKey(), entry.getValue()));
            }
        }
    }

    @Override
    public void releaseResource(Context context) {
        // Clears without taking the refresh lock, so a refresh running at the same moment may fill
        // the map again afterwards.
        mFormInfos.clear();
    }
}
