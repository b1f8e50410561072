/*
 * Handles an incoming call that asks to remove one recommender card from the launcher. It accepts
 * the request only when the bundle name and the form name match exactly. It then looks up the card
 * by form id among the forms the launcher's AbilityFormHost currently holds. Depending on the
 * direct_remove flag, it either deletes the card and clears blank screens, or posts a confirmation
 * dialog to the main executor. The returned Bundle is always empty, so the caller cannot tell
 * whether anything was removed.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.popup.PopupContainerHeader;
import com.huawei.android.launcher.popup.PopupDeleteAbilityFormHelper;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 删除小艺推荐器卡片处理类
 *
 */
public class RemoveAbilityFormImp implements ICallMethodTask {
    private static final String TAG = "RemoveAbilityFormImp";

    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams callParams) {
        // The same empty Bundle is returned on every path: bad parameters, a wrong card, a card
        // that was not found, and success.
        Bundle result = new Bundle();
        Bundle extras = callParams.getExtras();
        if (context == null || extras == null) {
            Logger.warn(TAG, "doBusiness param is null");
            return result;
        }
        // 检验是不是小艺推荐器
        String bundleName = extras.getString("bundleName");
        // Both values must match exactly, so a null or missing key fails the check and the call is
        // ignored.
        String formName = extras.getString("ohos.extra.param.key.form_name");
        if (!"com.huawei.ohos.suggestion".equals(bundleName)
                || !"Xiaoyi Recommender".equals(formName)) {
            Logger.warn(TAG, "doBusiness it's not a suggestion card");
            return result;
        }
        // A missing formId becomes -1. A missing direct_remove becomes true, so a caller that
        // omits the flag gets the card deleted without a dialog.
        long formId = extras.getLong("formId", -1L);
        boolean directRemove = extras.getBoolean("direct_remove", true);
        handleSuggestionRequest(formId, directRemove);
        // Logged even when handleSuggestionRequest found no card, because that method reports
        // nothing back.
        Logger.info(TAG, " remove ability form, formID:" + formId);
        return result;
    }

    private void handleSuggestionRequest(long formId, boolean directRemove) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "handleSuggestionRequest launcher is null");
            return;
        }
        // Returns empty when the host, its view map, or a matching valid id is missing. In each of
        // these cases the request ends here with only a warning.
        Optional<LauncherAbilityFormInfo> first = findSuggestionItemInfoByFormId(launcher, formId);
        if (!first.isPresent()) {
            Logger.warn(TAG, "handleSuggestionRequest can't find suggestion itemInfo");
            return;
        }
        if (directRemove) {
            removeAbilityForm(launcher, first.get());
        } else {
            showRemoveDialog(launcher, first.get());
        }
    }

    /**
     * Posts the dialog creation to MAIN_EXECUTOR, so this method returns before the dialog exists.
     * The deletion itself then depends on the user's answer in that dialog.
     */
    private void showRemoveDialog(Launcher launcher, LauncherAbilityFormInfo itemInfo) {
        // 在主线程弹出删除确认框
        Executors.MAIN_EXECUTOR.execute(() -> new PopupDeleteAbilityFormHelper<>().createDialog(launcher, itemInfo));
    }

    /**
     * If the host is null, the form is not deleted, but blank screens are still cleared.
     * getAbilityFormHost is called twice, so a host that became null between the two calls would
     * throw.
     */
    private void removeAbilityForm(Launcher launcher, LauncherAbilityFormInfo itemInfo) {
        // 移除卡片并清理空白屏
        if (launcher.getAbilityFormHost() != null) {
            launcher.getAbilityFormHost().deleteAbilityFormByClick(launcher, itemInfo);
        }
        PopupContainerHeader.findAndRemoveBlankScreens(launcher);
    }

    /**
     * A linear scan over the keys of the host's view map. Null keys and ids that
     * AbilityFormUtil.isFormIdAvailability rejects are skipped before the comparison.
     */
    private Optional<LauncherAbilityFormInfo> findSuggestionItemInfoByFormId(Launcher launcher, long formId) {
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return Optional.empty();
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> views = abilityFormHost.getViews();
        if (views == null || views.isEmpty()) {
            return Optional.empty();
        }
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> item : views.entrySet()) {
            LauncherAbilityFormInfo itemInfo = item.getKey();
            if (itemInfo == null) {
                continue;
            }
            long localFormId = itemInfo.getFormId();
            if (!AbilityFormUtil.isFormIdAvailability(localFormId)) {
                continue;
            }
            // The first matching entry wins. The map's iteration order is not defined, so if two
            // infos share an id, the one returned is arbitrary.
            if (localFormId == formId) {
                return Optional.of(itemInfo);
            }
        }
        return Optional.empty();
    }
}
