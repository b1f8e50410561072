/*
 * Handles an incoming call that refreshes the recommender's combined card. It copies five string
 * extras into a CeliaSuggestionCardData and converts it with DataConverter into a list of
 * ComposedAbilitiesInfo. IllustrationResCache then prepares the illustration resources and hands
 * the resulting list to a callback. The callback either sends the whole list as a batch command,
 * or sends a refresh for the first item, caches the list and saves or deletes the persisted data.
 * refreshCeliaSuggestionCard is public, so it can be called again with isRefresh true, which skips
 * the batch path and persistence.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.abilityform.composite.IllustrationResCache;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.DataConverter;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.abilityform.external.entity.CeliaSuggestionCardData;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 刷新小艺推荐卡片处理类
 *
 */
public class UpdateParentAbilityFormImp implements ICallMethodTask {
    private static final String TAG = "UpdateParentAbilityFormImp";

    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams callParams) {
        Bundle result = new Bundle();
        Bundle extras = callParams.getExtras();
        if (context == null || extras == null) {
            Logger.warn(TAG, "doBusiness param is null");
            return result;
        }
        // Missing extras are stored as null fields, and DataConverter decides whether such data
        // converts.
        CeliaSuggestionCardData composedData = new CeliaSuggestionCardData();
        composedData.setMenuInfo(extras.getString("menuInfo"));
        composedData.setComposedAbilities(extras.getString("composedAbilities"));
        composedData.setComposedAbilitiesFold(extras.getString("composedAbilitiesFold"));
        composedData.setComposedAbilitiesLand(extras.getString("composedAbilitiesLand"));
        composedData.setComposedData(extras.getString("composedData"));
        // External calls always pass isRefresh = false, so the scene-stack check and persistence
        // below both apply.
        return refreshCeliaSuggestionCard(composedData, false);
    }

    /**
     * 刷新小艺卡片
     *
     * @param composedData composedData
     * @param isRefresh    isRefresh
     * @return Bundle
     */
    public Bundle refreshCeliaSuggestionCard(
        CeliaSuggestionCardData composedData, boolean isRefresh) {
        // This Bundle is returned empty on every path. The real work happens in the callback, and
        // its outcome never reaches the caller.
        Bundle result = new Bundle();
        if (composedData == null) {
            return result;
        }
        // An empty or null conversion result stops here, before any resources are prepared or any
        // command is sent.
        List<ComposedAbilitiesInfo> rawInfos = new DataConverter().convertData(composedData);
        if (CollectionUtil.isListEmpty(rawInfos)) {
            Logger.warn(TAG, "convert data error");
            return result;
        }
        // The callback's list may differ in size from rawInfos; both sizes are logged below.
        IllustrationResCache.getInstance().prepareAllIllustrationRes(rawInfos, composedInfos -> {
            if (CollectionUtil.isListEmpty(composedInfos)) {
                Logger.warn(TAG, "info list invalid");
                return;
            }
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "raw=%d,result=%d", rawInfos.size(), composedInfos.size()));
            // When any item has an operateType other than -1, the whole list goes out as batch
            // command 4. The single-refresh, cache and persistence steps are then skipped.
            if (!isRefresh && isSceneCardStack(composedInfos)) {
                ParentAbilityRefreshManager.getInstance().deliverBatchRefreshCmd(4, composedInfos);
                return;
            }
            // deliver refresh cmd
            ComposedAbilitiesInfo composedAbilitiesInfo = composedInfos.get(0);
            // Only the first item is sent as the refresh, and its parentAbilityFormId keys both
            // the cache and the persisted data for the whole list.
            long parentAbilityFormId = composedAbilitiesInfo.getParentAbilityFormId();
            Logger.info(TAG, "refreshCeliaSuggestionCard parentAbilityFormId = " + parentAbilityFormId);
            ParentAbilityRefreshManager.getInstance().deliverRefreshCmdFromCall(composedAbilitiesInfo, isRefresh);

            // 缓存刷新数据
            ParentAbilityRefreshManager.getInstance().cacheRefreshDataFromCall(parentAbilityFormId, composedInfos);

            // 持久化数据
            boolean hasSceneCard = composedInfos.size() > 1
                && composedInfos.stream().anyMatch(item -> item.getSceneInfo() != null);
            // hasSceneCard needs more than one item. For example, a single item with scene info
            // gives false, and the data is saved. Two items where one has scene info give true,
            // and the stored copy is deleted instead.
            if (!isRefresh) {
                if (!hasSceneCard) {
                    // Saves the original composedData serialized to JSON, not the converted list,
                    // so a later reload starts from the raw data.
                    ParentAbilityRefreshManager.getInstance()
                            .saveCeliaSuggestionCardData(parentAbilityFormId, DataConverter.toJson(composedData));
                } else {
                    Logger.info(TAG, "refreshCeliaSuggestionCard has scene info, delete cache");
                    ParentAbilityRefreshManager.getInstance().deleteCacheCardData(parentAbilityFormId);
                }
            }
        });
        return result;
    }

    /**
     * Null entries are ignored. Any non-null entry whose operateType differs from -1 makes the
     * list count as a scene stack.
     */
    private boolean isSceneCardStack(List<ComposedAbilitiesInfo> infoList) {
        if (CollectionUtil.isListEmpty(infoList)) {
            return false;
        } else {
            return infoList.stream()
                .filter(Objects::nonNull)
                .anyMatch(info -> info.getOperateType() != -1);
        }
    }
}
