/*
 * Supplies at most one card, the entry keyed by com.huawei.ohos.suggestion in the pool's shared
 * all-data map. It is returned in a new list, which is empty when that entry is absent.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datasource;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.BaseDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.RecommendCardsDataPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 小艺看点数据源
 */
public class XiaoyiCardDatasource extends BaseDatasource {
    private XiaoyiCardDatasource() {
        super();
    }

    public static synchronized XiaoyiCardDatasource getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected List<LauncherAbilityFormInfo> getInitDataList() {
        Map<String, LauncherAbilityFormInfo> allDataMap = RecommendCardsDataPool.getInstance().getAllDataMap();
        LauncherAbilityFormInfo xiaoyiCard = allDataMap.get("com.huawei.ohos.suggestion");
        List<LauncherAbilityFormInfo> tmpList = new ArrayList<>(8);
        if (xiaoyiCard == null) {
            // An empty list, never null, is returned when the suggestion card is not in the pool.
            return tmpList;
        }
        tmpList.add(xiaoyiCard);
        return tmpList;
    }

    @Override
    public String getName() {
        return "XiaoyiCardDatasource";
    }

    @Override
    public int getThreshold() {
        // Fixed at 1, matching the single card that getInitDataList can return.
        return 1;
    }

    private static class SingletonHolder {
        private static final XiaoyiCardDatasource INSTANCE = new XiaoyiCardDatasource();
    }
}
