package com.huawei.android.launcher.layout;

import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.layout.policy.AdaptFormReactLayoutPolicy;
import com.huawei.android.launcher.layout.policy.DynamicReactLayoutPolicy;
import com.huawei.android.launcher.layout.policy.LayoutPolicy;
import com.huawei.android.launcher.layout.policy.ReactLayoutPolicy;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;

/**
 * A manager for manage current layout info.
 */
public class LauncherLayoutManager {
    /**
     * switch
     */
    public static final boolean ENABLE_DEBUG =
            SystemPropertiesEx.getBoolean("ro.config.hw_launcher_layout_log", false);

    private static final String LAUNCHER_LAYOUT_LOG = "LL.LauncherLayout";

    private LayoutPolicy mGridPolicy;

    /**
     * Null until the first model is built.
     */
    private LauncherLayoutInfo mCurrentModel = null;

    private LayoutConfig mCurrentConfig = new LayoutConfig();

    private LauncherLayoutManager() {
    }

    /**
     * The holder class creates the single instance on the first getInstance call.
     */
    private static class LauncherLayoutManagerHolder {
        static LauncherLayoutManager launcherLayoutManager = new LauncherLayoutManager();
    }

    public static synchronized LauncherLayoutManager getInstance() {
        return LauncherLayoutManagerHolder.launcherLayoutManager;
    }

    /**
     * Switch to layout model according current config.
     *
     * @param config current layout config.
     * @param context context
     * @param deviceInfo device about param
     * @return the new layout model
     */
    public LauncherLayoutInfo switch2LayoutModel(final LayoutConfig config, final Context context,
                                                 final DeviceInfo deviceInfo) {
        // Without a context the previous model is returned unchanged, which is null before the
        // first switch.
        if (context == null) {
            Logger.warn(LAUNCHER_LAYOUT_LOG, "Context is null when switch layout model.");
            return mCurrentModel;
        }

        // initLayoutModel already stores both the config and the model; the assignments below
        // then store the passed config, when there is one, and the same model again.
        LauncherLayoutInfo layoutInfo = initLayoutModel(config, context, deviceInfo);
        if (ENABLE_DEBUG) {
            Logger.info(LAUNCHER_LAYOUT_LOG, "Switch to layout model.");
            Logger.info(LAUNCHER_LAYOUT_LOG, String.format(Locale.ENGLISH, "Config:%s", config));
            Logger.info(LAUNCHER_LAYOUT_LOG, String.format(Locale.ENGLISH, "Model:%s", layoutInfo));
        }
        if (config != null) {
            mCurrentConfig = config;
        }
        mCurrentModel = layoutInfo;
        return mCurrentModel;
    }

    /**
     * Refresh hot seat of current.
     *
     * @param context the activity context
     */
    public void refreshHotseat(Context context) {
        if (ENABLE_DEBUG) {
            Logger.info(LAUNCHER_LAYOUT_LOG, "Refresh hotseat layout model.");
        }
        if (context == null) {
            Logger.warn(LAUNCHER_LAYOUT_LOG, "Context is null when refresh hotseat.");
            return;
        }

        // Hotseat refresh needs a model from an earlier switch2LayoutModel.
        if (mCurrentModel == null || mCurrentConfig == null) {
            Logger.warn(LAUNCHER_LAYOUT_LOG, "Model or config is null when refresh hotseat.");
            return;
        }

        getGridPolicy().refreshHotseatModel(mCurrentModel, mCurrentConfig, context);
    }

    /**
     * A new policy is built on every call, so the choice always follows current launcher state; an
     * adapt-form grid picks the dynamic policy when dynamic layout is on.
     */
    private synchronized LayoutPolicy getGridPolicy() {
        if (AdaptFormReactLayoutPolicy
                .isApplyAdaptFormGrid(Launcher.getLauncher())) {
            if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
                Logger.info(LAUNCHER_LAYOUT_LOG, "DynamicReactLayout is enabled.");
                mGridPolicy = new DynamicReactLayoutPolicy();
            } else {
                Logger.info(LAUNCHER_LAYOUT_LOG, "AdaptFormReactLayout is enabled.");
                mGridPolicy = new AdaptFormReactLayoutPolicy();
            }
        } else {
            Logger.info(LAUNCHER_LAYOUT_LOG, "ReactLayout is enabled.");
            mGridPolicy = new ReactLayoutPolicy();
        }
        return mGridPolicy;
    }

    private LauncherLayoutInfo initLayoutModel(LayoutConfig config, Context context,
                                               final DeviceInfo deviceInfo) {
        Logger.info(LAUNCHER_LAYOUT_LOG, "Init layout model.");
        // A null config re-reads the current config, which also refreshes font settings.
        if (config != null) {
            mCurrentConfig = config;
        } else {
            mCurrentConfig = getCurrentConfig(context, true);
        }

        mCurrentModel = getGridPolicy().calcLayoutModel(mCurrentConfig, context, deviceInfo);
        if (ENABLE_DEBUG) {
            // The exception is never thrown; it only carries the call stack into the log.
            Logger.warn(LAUNCHER_LAYOUT_LOG,
                    String.format(Locale.ENGLISH, "initLayoutModel.call stack:%s", mCurrentModel),
                    new Exception());
        }
        return mCurrentModel;
    }

    /**
     * Get current layout config.
     *
     * @param context the context
     * @param refreshConfig true if refresh current config
     * @return current config
     */
    public LayoutConfig getCurrentConfig(final Context context, boolean refreshConfig) {
        Logger.info(LAUNCHER_LAYOUT_LOG, String.format(Locale.ENGLISH,
            "Get current layout config. refreshConfig:%s", refreshConfig));
        // A refresh or a missing config re-reads it from LayoutConfigFactory, and every such
        // re-read also refreshes the font sizes.
        if (refreshConfig || mCurrentConfig == null) {
            mCurrentConfig = LayoutConfigFactory.readCurrentConfig(context, -1, -1);
            Logger.dbg(LAUNCHER_LAYOUT_LOG, "Refresh font config.");
            Settings.refreshFontSize2LayoutConfig();
        }
        return mCurrentConfig;
    }

    /**
     * Width of a hotseat cell in the current layout.
     *
     * @param launcher launcher
     * @return cell width in pixels
     */
    public float getHotSeatCellWidth(Launcher launcher) {
        return mCurrentModel != null ? mCurrentModel.getDocker().getCellWidth()
                : CellNumCalculator.getInstance(launcher).getDockCellWidth();
    }

    /**
     * Height of a hotseat cell in the current layout.
     *
     * @param launcher launcher
     * @return cell height in pixels
     */
    public float getHotSeatCellHeight(Launcher launcher) {
        return mCurrentModel != null ? mCurrentModel.getDocker().getCellHeight()
                : CellNumCalculator.getInstance(launcher).getDockCellHeight();
    }

    /**
     * Get current used config.
     *
     * @return current config
     */
    public LayoutConfig getCurrentUsedConfig() {
        // Never returns null; an empty config is built when none is set.
        return mCurrentConfig == null ? LayoutConfigFactory.buildEmptyConfig() : mCurrentConfig;
    }

    /**
     * Get current layout model.
     *
     * @return current layout model
     */
    public LauncherLayoutInfo getCurrentLayoutModel() {
        return mCurrentModel;
    }

    /**
     * Dump current layout for debug.
     */
    public void dump() {
        // The tag is joined to the value with no separator.
        Logger.info(LAUNCHER_LAYOUT_LOG + mCurrentConfig);
        Logger.info(LAUNCHER_LAYOUT_LOG + mCurrentModel);
    }
}
