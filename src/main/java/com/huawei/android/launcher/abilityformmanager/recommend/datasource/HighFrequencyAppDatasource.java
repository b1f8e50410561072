/*
 * Builds the high-frequency app list. Usage weights from WeightUtil are copied and sorted with
 * WeightUtil.WEIGHT_LONG_COMPARATOR into an insertion-ordered map. That order is then walked
 * against the pool's all-data map, keeping entries that are present up to a threshold taken from a
 * system property (default 8). When there are no weights, getInitDataList returns null rather than
 * an empty list.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datasource;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.BaseDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.RecommendCardsDataPool;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 高频应用热点
 */
public class HighFrequencyAppDatasource extends BaseDatasource {
    private final int mThreshold;

    private HighFrequencyAppDatasource() {
        super();
        mThreshold = SystemPropertiesEx.getInt("hw_mc.launcher.high_frequency_app_count", 8);
    }

    public static synchronized HighFrequencyAppDatasource getInstance() {
        return HighFrequencyAppDatasource.SingletonHolder.INSTANCE;
    }

    @Override
    protected List<LauncherAbilityFormInfo> getInitDataList() {
        Map<String, LauncherAbilityFormInfo> allDataMap = RecommendCardsDataPool.getInstance().getAllDataMap();
        // The key order of this map sets the priority, so the entries kept are the first known
        // names in sorted-weight order.
        Map<String, Long> usageWeight = getSortedWeightMap();
        if (usageWeight == null || usageWeight.isEmpty()) {
            // Null, not an empty list, reaches the caller here, both when the weights are null and
            // when they are empty.
            return null;
        }
        List<LauncherAbilityFormInfo> tmpList = new ArrayList<>(8);
        for (String pName : usageWeight.keySet()) {
            LauncherAbilityFormInfo info = allDataMap.get(pName);
            // The cutoff is checked before adding, so the list never exceeds the threshold.
            // Packages that have no card in the pool are skipped without using a slot.
            if (tmpList.size() == getThreshold()) {
                break;
            } else if (info == null) {
                continue;
            } else {
                tmpList.add(info);
            }
        }
        return tmpList;
    }

    @Override
    public String getName() {
        return "HighFrequencyAppDatasource";
    }

    @Override
    public int getThreshold() {
        return mThreshold;
    }

    private static class SingletonHolder {
        private static final HighFrequencyAppDatasource INSTANCE = new HighFrequencyAppDatasource();
    }

    /**
     * If the weights are null or empty, the WeightUtil map is returned as is, so the caller's
     * single null-or-empty check covers both cases.
     */
    private Map<String, Long> getSortedWeightMap() {
        Map<String, Long> usageWeight = WeightUtil.getUsageWeight();
        if (usageWeight == null || usageWeight.isEmpty()) {
            Logger.warn("HighFrequencyAppDatasource ", "getSortedWeightMap is null");
            return usageWeight;
        }
        Logger.warn("HighFrequencyAppDatasource ", "getSortedWeightMap:" + usageWeight.size());
        // Entries are ordered by their Long weights through WeightUtil's comparator, which alone
        // decides whether the order is ascending or descending.
        Comparator<Map.Entry<String, Long>> comparator = (entry1, entry2) -> {
            if (entry1 == null || entry2 == null) {
                return -1;
            }
            return WeightUtil.WEIGHT_LONG_COMPARATOR.compare(entry1.getValue(), entry2.getValue());
        };
        // 复制usageWeight的数据
        Map<String, Long> executionMap = new HashMap<>(usageWeight);
        // Sorting a list built from a HashMap copy leaves WeightUtil's map untouched.
        // Collections.sort is stable, but equal weights keep the HashMap's iteration order, which
        // is not defined.
        List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(executionMap.entrySet());
        // 根据comparator对map排序
        Collections.sort(list, comparator);
        // 按排序后的顺序保存结果
        Map<String, Long> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : list) {
            // A LinkedHashMap preserves this sorted insertion order when the caller iterates over
            // keySet.
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
}
