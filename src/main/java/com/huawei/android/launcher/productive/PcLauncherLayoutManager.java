/*
 * Singleton that holds the PC launcher's current layout config and the layout model computed from
 * it. switch2LayoutModel picks a config, either the one given or, when null, a freshly read
 * all-apps config. It runs PcReactLayoutPolicy on that config and caches both the config and the
 * model. getCurrentConfig rereads the config on request or when none is cached, then refreshes
 * font sizes.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.LayoutPolicy;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Launcher Layout管理类
 */
public class PcLauncherLayoutManager {
    /**
     * Read once when the class loads. When true, switch2LayoutModel logs the config and the model.
     */
    public static final boolean ENABLE_DEBUG = SystemPropertiesEx.getBoolean(
        "ro.config.hw_launcher_layout_log", false);
    private LauncherLayoutInfo mCurrentModel = null;
    private LayoutPolicy mGridPolicy = null;
    private LayoutConfig mCurrentConfig = null;

    private PcLauncherLayoutManager() {
        mGridPolicy = new PcReactLayoutPolicy();
        mCurrentConfig = new PcLayoutConfig();
    }

    /**
     * Lazy-holder idiom: the instance is created when getInstance first touches this class.
     */
    private static class LauncherLayoutManagerHolder {
        static PcLauncherLayoutManager launcherLayoutManager = new PcLauncherLayoutManager();
    }

    public static synchronized PcLauncherLayoutManager getInstance() {
        return LauncherLayoutManagerHolder.launcherLayoutManager;
    }

    /**
     * 切换Layout配置并计算模型
     *
     * @param config  需要切换的布局配置对象
     * @param context 上下文
     * @return 布局模型
     */
    public LauncherLayoutInfo switch2LayoutModel(LayoutConfig config, Context context) {
        // With no context no model is computed, and the previous model is returned. That model is
        // null before the first successful switch.
        if (context == null) {
            Logger.warn("LL.LauncherLayout Context is null when switch layout model.");
            return mCurrentModel;
        }

        LauncherLayoutInfo model = initLayoutModel(config, context);
        if (ENABLE_DEBUG) {
            Logger.info("LL.LauncherLayout Switch to layout model.");
            Logger.info("LL.LauncherLayout Config:" + mCurrentConfig);
            Logger.info("LL.LauncherLayout Model:" + model.toString());
        }

        // initLayoutModel has already set both fields, so these assignments keep the same values.
        // With a null config, the freshly read config stays in place.
        mCurrentConfig = config == null ? mCurrentConfig : config;
        mCurrentModel = model;
        return mCurrentModel;
    }

    /**
     * 计算布局模型
     */
    private LauncherLayoutInfo initLayoutModel(LayoutConfig config, Context context) {
        Logger.info("LL.LauncherLayout Init layout model.");
        if (config != null) {
            mCurrentConfig = config;
        } else {
            // 重新读取当前布局配置
            mCurrentConfig = getCurrentConfig(context, true);
        }
        mCurrentModel = mGridPolicy.calcLayoutModel(mCurrentConfig, context, null);
        return mCurrentModel;
    }

    /**
     * 获取当前布局配置
     *
     * @param refreshConfig 是否重新读取布局参数
     * @return 布局参数
     */
    public LayoutConfig getCurrentConfig(Context context, boolean refreshConfig) {
        Logger.info("LL.LauncherLayout Get current layout config. refreshConfig:" + refreshConfig);

        // Font sizes are pushed into the layout config only when the config is reread.
        if (refreshConfig || mCurrentConfig == null) {
            mCurrentConfig = PcUtils.readAllAppsCurrentConfig(context);

            Logger.dbg("LL.LauncherLayout Refresh font config.");
            Settings.refreshFontSize2LayoutConfig();
        }

        return mCurrentConfig;
    }

    public LayoutConfig getCurrentUsedConfig() {
        // Never returns null. Without a cached config, a new default PcLayoutConfig is returned
        // but not stored.
        return mCurrentConfig == null ? new PcLayoutConfig() : mCurrentConfig;
    }

    public LauncherLayoutInfo getCurrentLayoutModel() {
        return mCurrentModel;
    }

    /**
     * 输出当前Layout Config和Layout Model
     */
    public void dump() {
        Logger.info("LL.LauncherLayout " + mCurrentConfig);
        Logger.info("LL.LauncherLayout " + mCurrentModel);
    }

}
