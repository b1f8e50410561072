/*
 * Supplies the service-center card list. It walks the set returned by
 * AppInfoUtils.getAllFreeAppMap and keeps each name that is present in the pool's all-data map, up
 * to a threshold read from a system property (default 3). Which names win therefore depends on the
 * iteration order of that set.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datasource;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.BaseDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.RecommendCardsDataPool;
import com.huawei.android.launcher.abilityformmanager.utils.AppInfoUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 优享生活数据源
 */
public class ServiceCenterDatasource extends BaseDatasource {
    private final int mThreshold;

    private ServiceCenterDatasource() {
        super();
        mThreshold = SystemPropertiesEx.getInt("hw_mc.launcher.service_center_card_count_limit", 3);
    }

    public static synchronized ServiceCenterDatasource getInstance() {
        return ServiceCenterDatasource.SingletonHolder.INSTANCE;
    }

    @Override
    protected List<LauncherAbilityFormInfo> getInitDataList() {
        Map<String, LauncherAbilityFormInfo> allAppList = RecommendCardsDataPool.getInstance().getAllDataMap();
        Set<String> allFreeAppList = AppInfoUtils.getAllFreeAppMap();
        List<LauncherAbilityFormInfo> tmpList = new ArrayList<>(8);
        for (String freeAppName : allFreeAppList) {
            // There is no break: the loop visits every name but adds nothing once the threshold is
            // reached. Example: with a threshold of 3 and five free apps that are all known, the
            // first three in set order are kept.
            if (allAppList.get(freeAppName) != null && tmpList.size() < getThreshold()) {
                    tmpList.add(allAppList.get(freeAppName));
            }
        }
        return tmpList;
    }

    @Override
    public String getName() {
        return "ServiceCenterDatasource";
    }

    @Override
    public int getThreshold() {
        return mThreshold;
    }

    private static class SingletonHolder {
        private static final ServiceCenterDatasource INSTANCE = new ServiceCenterDatasource();
    }
}
