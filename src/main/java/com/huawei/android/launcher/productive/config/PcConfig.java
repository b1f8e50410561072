/*
 * Holds the display settings and launcher state for one launcher. It builds both when it is
 * constructed, hands them out through getters, and drops them in releaseResourcesOnDestroy.
 */
package com.huawei.android.launcher.productive.config;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.config.configs.PcDisplayConfig;
import com.huawei.android.launcher.productive.config.configs.PcHomeLauncherState;

public class PcConfig {
    private PcHomeLauncher mLauncher = null;
    private PcDisplayConfig mDisplayConfig = null;
    private PcHomeLauncherState mLauncherState = null;

    public PcConfig(PcHomeLauncher launcher) {
        this.mLauncher = launcher;
        init();
    }

    /**
     * The display lookup runs inside the PcDisplayConfig constructor, so the screen size is
     * resolved once for each PcConfig.
     */
    private void init() {
        mDisplayConfig = new PcDisplayConfig(mLauncher);
        mLauncherState = new PcHomeLauncherState(mLauncher);
    }

    /**
     * 获取PC显示相关配置
     *
     * @return PC显示相关配置
     */
    public PcDisplayConfig getDisplayConfig() {
        return mDisplayConfig;
    }

    /**
     * 获取PC Launcher状态信息
     *
     * @return PC Launcher状态信息
     */
    public PcHomeLauncherState getLauncherState() {
        return mLauncherState;
    }

    /**
     * 销毁时调用，释放相关资源
     */
    public void releaseResourcesOnDestroy() {
        // After this call both getters return null, which reInitDockLayout checks before it reads
        // the screen size.
        mDisplayConfig = null;
        mLauncherState = null;
    }
}
