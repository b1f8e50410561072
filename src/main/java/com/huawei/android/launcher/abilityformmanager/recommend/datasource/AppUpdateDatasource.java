/*
 * Holds the single incremental data source for app updates, with a threshold read from the system
 * property hw_mc.launcher.update_ability_form_num (default 5) when the nested holder class first
 * builds the instance.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datasource;

import com.huawei.android.launcher.abilityformmanager.recommend.datapool.IncrementDatasource;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * 应用更新数据源
 */
public class AppUpdateDatasource extends IncrementDatasource {
    /**
     * Set once in the constructor, so a later change to the property does not reach the running
     * instance.
     */
    private final int mThresholdLine;

    private AppUpdateDatasource() {
        super();
        mThresholdLine = SystemPropertiesEx.getInt("hw_mc.launcher.update_ability_form_num", 5);
    }

    public static synchronized AppUpdateDatasource getInstance() {
        // The JVM initialises the holder class on first access, which builds the instance exactly
        // once.
        return AppUpdateDatasource.SingletonHolder.INSTANCE;
    }

    @Override
    public String getName() {
        return "AppUpdateDatasource";
    }

    @Override
    public String getSpKey() {
        return "sp_new_install_ability_form";
    }

    @Override
    public int getThreshold() {
        return mThresholdLine;
    }

    private static class SingletonHolder {
        private static final AppUpdateDatasource INSTANCE = new AppUpdateDatasource();
    }
}
