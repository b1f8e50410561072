/*
 * Supplies the big-data recommendation list. It walks bundle names from
 * RecommendUtils.getBigDataSourceList in their given order and maps each through
 * PackageChangedUtil.packageNameTranslate. It then looks the translated name up in the pool's
 * shared all-data map and keeps the matches until the threshold is reached. The threshold comes
 * from a system property that is read once when the class is loaded, with a default of 6.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datasource;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.BaseDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.RecommendCardsDataPool;
import com.huawei.android.launcher.abilityformmanager.utils.RecommendUtils;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 大数据数据源
 */
public class BigDataDatasource extends BaseDatasource {
    /**
     * Static, so it is read at class initialisation and shared by the single instance.
     */
    private static final int DEFAULT_THRESHOLD = SystemPropertiesEx.getInt("hw_mc.launcher.big_data_source_threshold",
            6);

    private BigDataDatasource() {
        super();
    }

    public static synchronized BigDataDatasource getInstance() {
        return BigDataDatasource.SingletonHolder.INSTANCE;
    }

    @Override
    protected List<LauncherAbilityFormInfo> getInitDataList() {
        Map<String, LauncherAbilityFormInfo> allAppList = RecommendCardsDataPool.getInstance().getAllDataMap();
        List<String> bigDataBundleNames = RecommendUtils.getBigDataSourceList();
        List<LauncherAbilityFormInfo> tmpList = new ArrayList<>(8);
        PackageChangedUtil packageChangedUtil = PackageChangedUtil.getInstance(Launcher.getLauncher());
        for (String name : bigDataBundleNames) {
            // The map is keyed by translated names, so the raw bundle name is converted before the
            // lookup.
            LauncherAbilityFormInfo info = allAppList.get(packageChangedUtil.packageNameTranslate(name));
            // The size is checked before adding, so the list stops at exactly getThreshold()
            // entries, and names missing from the map do not use up a slot. Example: with a
            // threshold of 6 and ten names of which eight are known, the result is the first six
            // known names in list order.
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
        return "BigDataDatasource";
    }

    @Override
    public int getThreshold() {
        return DEFAULT_THRESHOLD;
    }

    private static class SingletonHolder {
        private static final BigDataDatasource INSTANCE = new BigDataDatasource();
    }
}
