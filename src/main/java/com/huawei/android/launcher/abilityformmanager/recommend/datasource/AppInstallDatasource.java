/*
 * Holds the single incremental data source for newly installed apps, whose threshold is read from
 * the system property hw_mc.launcher.new_install_app_count (default 5) when the nested holder
 * class first builds the instance.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datasource;

import com.huawei.android.launcher.abilityformmanager.recommend.datapool.IncrementDatasource;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * 新安装数据源
 */
public class AppInstallDatasource extends IncrementDatasource {
    /**
     * Set once in the constructor, so a later change to the property does not reach the running
     * instance.
     */
    private final int mThreshold;

    private AppInstallDatasource() {
        super();
        mThreshold = SystemPropertiesEx.getInt("hw_mc.launcher.new_install_app_count", 5);
    }

    public static synchronized AppInstallDatasource getInstance() {
        // The JVM initialises the holder class on first access, which builds the instance exactly
        // once.
        return AppInstallDatasource.SingletonHolder.INSTANCE;
    }

    @Override
    public String getName() {
        return "AppInstallDatasource";
    }

    @Override
    public String getSpKey() {
        return "sp_update_ability_form";
    }

    @Override
    public int getThreshold() {
        return mThreshold;
    }

    private static class SingletonHolder {
        private static final AppInstallDatasource INSTANCE = new AppInstallDatasource();
    }
}
