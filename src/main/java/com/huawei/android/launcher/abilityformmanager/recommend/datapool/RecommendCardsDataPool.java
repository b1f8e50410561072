/*
 * One shared pool of recommended cards that, on top of the windowing in CardsDataPool, keeps
 * mAllDataMap. For each form name from the launcher's form data provider that is not already on
 * the desktop, that map holds the form info picked by RecommendUtils.getRecommendAbility.
 * initAllDataMap fills the map, and clear() empties it together with the pool map and each
 * registered source's list.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datapool;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.abilityformmanager.utils.RecommendUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RecommendCardsDataPool
 *
 */
public class RecommendCardsDataPool extends CardsDataPool {
    /**
     * RECOMMEND_CARD_LINE
     */
    private int mLineThreshold =
            SystemPropertiesEx.getInt("hw_mc.launcher.recommend_card_line_num", 3);

    /**
     * collection of all data
     */
    private Map<String, LauncherAbilityFormInfo> mAllDataMap = new HashMap<>(8);

    /**
     * Private, so getInstance is the only way to obtain the pool.
     */
    private RecommendCardsDataPool() {
    }

    /**
     * get instance
     *
     * @return RecommendCardsDataPool
     */
    public static synchronized RecommendCardsDataPool getInstance() {
        // The holder class is initialised on the first call, so the JVM's class initialisation
        // creates the instance lazily and exactly once. The synchronized keyword adds a lock to
        // every call on top of that.
        return SingletonHolder.INSTANCE;
    }

    /**
     * initAllDataMap
     */
    public void initAllDataMap() {
        AbilityFormDataProvider dataProvider = LauncherApplication.getActiveInstance().getModel().getAbilityFormDataProvider();
        Launcher launcher = Launcher.getLauncher();
        // Nothing is loaded unless the provider, the launcher and its form host all exist. In that
        // case the map keeps what it already held.
        if (dataProvider == null || launcher == null || launcher.getAbilityFormHost() == null) {
            return;
        }
        ConcurrentHashMap<String, List<FormInfoWrapper>> abilityFormInfoMap = dataProvider.getAbilityFormInfoMap();
        // Desktop cards are identified by package name, and these names are compared with the
        // provider map's keys.
        Set<String> desktopSet = getFormSet(launcher.getAbilityFormHost().getViews());
        if (abilityFormInfoMap == null) {
            return;
        }
        for (Map.Entry<String, List<FormInfoWrapper>> entry : abilityFormInfoMap.entrySet()) {
            // filter data already on desktop
            String formName = entry.getKey();
            if (desktopSet.contains(formName)) {
                continue;
            }
            List<FormInfoWrapper> formInfos = entry.getValue();
            // Entries are only added or overwritten here, never removed. A form placed on the
            // desktop after an earlier call therefore stays in the map until clear() runs.
            RecommendUtils.getRecommendAbility(formInfos).ifPresent(info -> this.mAllDataMap.put(formName, info));
        }
    }

    /**
     * get desktop info package
     *
     * @param desktopDataList AbilityFormHost getViews
     * @return Set<String> formSet
     */
    private Set<String> getFormSet(
            ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> desktopDataList) {
        Set<String> formSet = new HashSet<>(8);
        // A null view map gives an empty set, so no form is filtered out.
        if (desktopDataList == null) {
            return formSet;
        }
        for (LauncherAbilityFormInfo formInfo : desktopDataList.keySet()) {
            formSet.add(formInfo.getInfoPackageName());
        }
        return formSet;
    }

    /**
     * clear data mAllDataMap and mPoolDataMap, datasource cache data.
     */
    public void clear() {
        // clear cache
        if (mDatasourceMap != null && mDatasourceMap.size() > 0) {
            for (Map.Entry<String, BaseDatasource> entry : mDatasourceMap.entrySet()) {
                // With BaseDatasource.getDataList, each source's list is the same list
                // mPoolDataMap holds, so clearing it also empties the pool's lists. The sources
                // stay registered and the window indexes are not reset.
                entry.getValue().clearDataList();
            }
        }
        // clear mAllDataMap Map
        if (mAllDataMap != null && mAllDataMap.size() > 0) {
            mAllDataMap.clear();
        }
        // clear mPoolDataMap Map
        if (mPoolDataMap != null && mPoolDataMap.size() > 0) {
            mPoolDataMap.clear();
        }
    }

    /**
     * get AllData Map
     *
     * @return Map<String, LauncherAbilityFormInfo> collection of all data
     */
    public Map<String, LauncherAbilityFormInfo> getAllDataMap() {
        // Returns the field itself rather than a copy, so callers see later additions, and clear()
        // empties what they hold.
        return mAllDataMap;
    }

    private static class SingletonHolder {
        private static final RecommendCardsDataPool INSTANCE = new RecommendCardsDataPool();
    }
}
