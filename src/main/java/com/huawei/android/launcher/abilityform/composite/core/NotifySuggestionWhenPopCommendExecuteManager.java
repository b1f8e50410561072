/*
 * Reports user actions on recommendation cards to the suggestion provider through a provider call
 * with method notifyUserActions, using one shared instance. For a command on a card, work on the
 * shared thread pool finds the service id from the clicked child view's tag. It then builds a
 * Bundle of the composed card's recommendation and portfolio fields, sends it, and reports a child
 * event. On delete, handleEventWhenDeleteSuggestion sends a DELETE bundle only when the bundle
 * name and module name match the recommender; for infoType 1 cards it also drops the parent form's
 * refresh data and releases the child ability resources.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Optional;

/**
 * 将用户在推荐卡片上的操作通知到建议服务
 *
 */
public class NotifySuggestionWhenPopCommendExecuteManager {
    /**
     * The holder class is initialized by the JVM on the first call, so the instance is created
     * once without explicit locking.
     */
    public static NotifySuggestionWhenPopCommendExecuteManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns right after queueing: all checks, the provider call and the report run later on a
     * pool thread. opType is copied into the bundle as given, and only "PIN" also adds a pinAction
     * value.
     */
    public void notifySuggestionOnCommandExecute(ItemInfo itemInfo, String opType) {
        try {
            // The catch clauses below cover only handing the task to the executor; anything thrown
            // while the task runs happens on the pool thread, outside this try block.
            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
                if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
                    Logger.warn("NotifySuggestionWhenPopCommendExecuteManager",
                        "notifySuggestionWhenDislike itemInfo is not abilityForm");
                    return;
                }
                LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
                ComposedAbilitiesInfo composedAbilitiesInfo = launcherAbilityFormInfo.getComposedInfo();
                // The launcher is needed below for its application context, so the task stops here
                // without sending anything when it is absent.
                if (composedAbilitiesInfo == null || Launcher.getLauncher() == null) {
                    Logger.ii("NotifySuggestionWhenPopCommendExecuteManager",
                        "notifySuggestionWhenDislike composedAbilitiesInfo or launcher is null");
                    return;
                }
                // A missing click child view or tag gives a null tag, which matches neither type
                // below and leaves serviceId empty. For example, a RecommendAppInfo tag gives its
                // own service id, and a LauncherAbilityFormInfo tag gives that form's service id.
                Object tag = Optional.ofNullable(composedAbilitiesInfo.getClickChildView()).map(View::getTag)
                        .orElse(null);
                String serviceId = "";
                if (tag instanceof RecommendAppInfo) {
                    serviceId = ((RecommendAppInfo) tag).getServiceId();
                }
                if (tag instanceof LauncherAbilityFormInfo) {
                    LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
                    serviceId = info.getServiceId();
                }
                Bundle extrasInfo = buildExtrasInfo(opType, composedAbilitiesInfo, serviceId);
                // pinAction is added after the common bundle is built, so other op types send no
                // pinAction key.
                if ("PIN".equals(opType)) {
                    extrasInfo.putInt("pinAction", DropActionHelper.getPinStatus(launcherAbilityFormInfo));
                }
                // 将二级操作的处理结果通知到建议服务
                ProviderCallUtils.providerCall(Launcher.getLauncher().getApplicationContext(), Uri.parse(
                    "dataability://com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecommenderDataAbility"),
                    "notifyUserActions", null, extrasInfo);
                // 二级操作 结果上报
                AbilityFormReporterUtil.reportChildEvent(launcherAbilityFormInfo, 4, true);
            }, "NotifySuggestionWhenPopCommendExecuteManager.notifySuggestionOnCommandExecute"));
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.info("NotifySuggestionWhenPopCommendExecuteManager",
                "notifySuggestionWhenDislike illegalArgumentException or securityException happens");
        } catch (Exception e) {
            Logger.info("NotifySuggestionWhenPopCommendExecuteManager",
                "notifySuggestionWhenDislike exception happens");
        }
    }

    /**
     * Expects non-null composed info, which the caller has already checked. It adds the service id
     * resolved by the caller and the coexisting scene card ids that ParentAbilityRefreshManager
     * holds for the same parent form.
     */
    private Bundle buildExtrasInfo(String opType, ComposedAbilitiesInfo composedAbilitiesInfo, String serviceId) {
        Bundle extrasInfo = new Bundle();
        long parentAbilityFormId = composedAbilitiesInfo.getParentAbilityFormId();
        String recId = composedAbilitiesInfo.getRecId();
        int subRecId = composedAbilitiesInfo.getSubRecId();
        String portfolioId = composedAbilitiesInfo.getPortfolioId();
        String portfolioName = composedAbilitiesInfo.getPortfolioName();
        String mSceneCardIds = ParentAbilityRefreshManager.getInstance().getCoexistingSceneCardIds(
            parentAbilityFormId);
        extrasInfo.putString("opType", opType);
        extrasInfo.putLong("formId", parentAbilityFormId);
        extrasInfo.putString("serviceId", serviceId);
        extrasInfo.putString("recId", recId);
        extrasInfo.putInt("subRecId", subRecId);
        extrasInfo.putString("portfolioId", portfolioId);
        extrasInfo.putString("portfolioName", portfolioName);
        extrasInfo.putInt("portfolioState", composedAbilitiesInfo.getPortfolioState());
        extrasInfo.putString("coexistingSceneCardIds", mSceneCardIds);
        return extrasInfo;
    }

    private static class SingletonHolder {
        private static final NotifySuggestionWhenPopCommendExecuteManager INSTANCE =
            new NotifySuggestionWhenPopCommendExecuteManager();
    }

    /**
     * Unlike the command path, this puts operateType, takes portfolio name and id from the scene
     * info, and sends no serviceId or subRecId.
     */
    private void notifySuggestionWhenDelete(LauncherAbilityFormInfo itemInfo) {
        if (itemInfo == null) {
            Logger.warn("NotifySuggestionWhenPopCommendExecuteManager", "notifySuggestionWhenDelete itemInfo");
            return;
        }
        // The reason is logged before the early return, so skipped deletes still leave a log line.
        Logger.info("NotifySuggestionWhenPopCommendExecuteManager",
            "notifySuggestionWhenDelete deleteReason = %d",
            itemInfo.getDeleteReason());

        if (2 == itemInfo.getDeleteReason()) {
            // 删除原因为2时不通知
            return;
        }

        Bundle extrasInfo = new Bundle();
        // With no composed info the bundle carries only portfolioState and opType: no formId,
        // recId or scene ids.
        Optional.ofNullable(itemInfo.getComposedInfo()).ifPresent(composedInfo -> {
            long parentFormId = composedInfo.getParentAbilityFormId();
            extrasInfo.putLong("formId", parentFormId);
            extrasInfo.putString("coexistingSceneCardIds",
                ParentAbilityRefreshManager.getInstance().getCoexistingSceneCardIds(parentFormId));
            RefreshComposedPortfolioInputInfo sceneInfo = composedInfo.getSceneInfo();
            if (sceneInfo != null) {
                extrasInfo.putString("portfolioName", sceneInfo.getName());
                extrasInfo.putString("portfolioId", sceneInfo.getId());
            }
            int operateType = composedInfo.getOperateType();
            extrasInfo.putInt("operateType", operateType);
            Logger.info("NotifySuggestionWhenPopCommendExecuteManager", "notifySuggestionWhenDelete:" + operateType);
            extrasInfo.putString("recId", composedInfo.getRecId());
        });
        extrasInfo.putInt("portfolioState", itemInfo.getPortfolioState());
        extrasInfo.putString("opType", "DELETE");
        // The provider call is queued only after the bundle is fully filled, and the lambda
        // captures that bundle.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() ->
            ProviderCallUtils.providerCall(Launcher.getLauncher().getApplicationContext(),
                Uri.parse("dataability://com.huawei.ohos.suggestion.xiaoyirecommender.XiaoyiRecommenderDataAbility"),
                "notifyUserActions", null, extrasInfo),
            "NotifySuggestionWhenPopCommendExecuteManager.notifySuggestionWhenDelete"));
    }

    /**
     * 上推卡片被删除时通知建议服务，并释放组合卡片的刷新数据和子卡片资源
     *
     * @param itemInfo itemInfo
     */
    public void handleEventWhenDeleteSuggestion(LauncherAbilityFormInfo itemInfo) {
        // A null item ends the method after a warning, with no notification and no resource
        // release.
        try {
            if (itemInfo == null) {
                Logger.warn("NotifySuggestionWhenPopCommendExecuteManager",
                    "handleEventWhenDeleteSuggestion itemInfo is null");
                return;
            }
            // A missing intent or extra gives an empty module name, which fails the match below,
            // so no delete notification is sent.
            String moduleName = Optional.of(itemInfo).map(LauncherAbilityFormInfo::getIntent)
                .map(intent -> intent.getStringExtra("ohos.extra.param.key.module_name")).orElse("");
            if ("com.huawei.ohos.suggestion".equals(itemInfo.getBundleName())
                && "xiaoyi_recommender".equals(moduleName)) {
                notifySuggestionWhenDelete(itemInfo);
            }
            // This check does not depend on the recommender match above, so any infoType 1 card
            // releases its data. Without composed info the form id falls back to 0 and a null
            // child list is passed.
            if (itemInfo.getInfoType() == 1) {
                ComposedAbilitiesInfo info = itemInfo.getComposedInfo();
                long formId = info == null ? 0 : info.getParentAbilityFormId();
                ParentAbilityRefreshManager.getInstance().removeRefreshDataByFormId(formId);
                Utils.releaseChildAbilitiesResource(info, info == null ? null : info.getAllChildAbilityList(), true);
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.info("NotifySuggestionWhenPopCommendExecuteManager",
                "handleEventWhenDeleteSuggestion illegalArgumentException or securityException happens");
        } catch (Exception e) {
            Logger.info("NotifySuggestionWhenPopCommendExecuteManager",
                "handleEventWhenDeleteSuggestion exception happens");
        }
    }

}
