package com.huawei.android.launcher.abilityformmanager.recommend.datapool;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * basic data source
 *
 */
public abstract class BaseDatasource {
    /**
     * mDataList
     */
    protected List<LauncherAbilityFormInfo> mDataList = new ArrayList<>(8);

    /**
     * get info
     *
     * @return List<LauncherAbilityFormInfo> List<LauncherAbilityFormInfo>
     */
    public List<LauncherAbilityFormInfo> getDataList() {
        // Reloads on every call. A null result becomes an empty mutable list, so callers never see
        // null and may remove items from what they get.
        List<LauncherAbilityFormInfo> dataList = getInitDataList();
        if (dataList == null) {
            dataList = new LinkedList<>();
        }
        // Caches the same list object that is returned. Removals made by the pool therefore change
        // this source's data, and clearDataList empties that same list.
        this.mDataList = dataList;
        return dataList;
    }

    /**
     * init dataList
     *
     * @return List<LauncherAbilityFormInfo> dataList
     */
    protected abstract List<LauncherAbilityFormInfo> getInitDataList();

    /**
     * get sourceName
     *
     * @return String name
     */
    public abstract String getName();

    /**
     * get threshold
     *
     * @return int threshold
     */
    public abstract int getThreshold();

    /**
     * clear data list
     */
    public void clearDataList() {
        if (mDataList != null && mDataList.size() > 0) {
            mDataList.clear();
        }
    }
}
