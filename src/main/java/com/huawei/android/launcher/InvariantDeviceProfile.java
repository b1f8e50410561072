package com.huawei.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;

import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.ConfigMonitor;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for device profile
 */
public class InvariantDeviceProfile {
    /**
     * The shared instance uses the private constructor, the only one that registers the config and
     * overlay monitors.
     */
    public static final MainThreadInitializedObject<InvariantDeviceProfile> INSTANCE
        = new MainThreadInitializedObject<InvariantDeviceProfile>(InvariantDeviceProfile::new);

    /**
     * Listener for IDP change changes.
     */
    public interface OnIdpChangeListener {
    }

    /**
     * mChangeListeners
     */
    private final List<OnIdpChangeListener> mChangeListeners = new ArrayList<>(8);
    /**
     * mConfigMonitor
     */
    private ConfigMonitor mConfigMonitor;

    /**
     * mOverlayMonitor
     */
    private OverlayMonitor mOverlayMonitor;
    /**
     * iconSize
     */
    private float iconSize;
    /**
     * iconTextSize
     */
    private float iconTextSize;
    /**
     * numRows
     */
    private int numRows;
    /**
     * numColumns
     */
    private int numColumns;
    /**
     * landscapeIconSize
     */
    private float landscapeIconSize;
    /**
     * mLandscapeProfile
     */
    private DeviceProfile mLandscapeProfile;
    /**
     * mPortraitProfile
     */
    private DeviceProfile mPortraitProfile;
    /**
     * numHotseatIcons
     */
    private int numHotseatIcons;
    /**
     * mHwLauncherLayoutConfig
     */
    private LayoutConfig mHwLauncherLayoutConfig;
    /**
     * mScreenSize
     */
    private Point mScreenSize;

    /**
     * constructor
     *
     * @param context context
     */
    private InvariantDeviceProfile(Context context) {
        // initGrid runs first and hands this object to the new DeviceProfiles before the grid
        // members below are filled.
        initGrid(context, null, -1, -1);
        mConfigMonitor = new ConfigMonitor(context, this::onConfigChanged);
        mOverlayMonitor = new OverlayMonitor(context);
        initMemberFromLayoutConfig(context, -1, -1);
    }

    /**
     * constructor
     *
     * @param context context
     * @param name name
     * @param screenWidth screenWidth
     * @param screenHeight screenHeight
     */
    public InvariantDeviceProfile(Context context, String name, int screenWidth, int screenHeight) {
        // This constructor registers no monitors; it only sizes the profiles and reads the layout
        // config.
        initGrid(context, name, screenWidth, screenHeight);
        initMemberFromLayoutConfig(context, screenWidth, screenHeight);
    }

    // Initialize the grid and icon members from the current layout config.
    private void initMemberFromLayoutConfig(Context context, int screenWidth, int screenHeight) {
        mHwLauncherLayoutConfig = LayoutConfigFactory.readCurrentConfig(context, screenWidth, screenHeight);
        numRows = mHwLauncherLayoutConfig.getCellNumY();
        numColumns = mHwLauncherLayoutConfig.getCellNumX();
        iconSize = mHwLauncherLayoutConfig.getIconSize();
        // Landscape uses the same config icon size as portrait.
        landscapeIconSize = mHwLauncherLayoutConfig.getIconSize();
        iconTextSize = mHwLauncherLayoutConfig.getIconFontSize();
        // The hotseat count comes from the launcher policy, not the layout config.
        numHotseatIcons = LauncherApplication.getLauncherPolicy().getDockCellNum();
    }

    /**
     * initGrid
     *
     * @param context context
     * @param name name
     * @param width width
     * @param height height
     * @return String
     */
    public final String initGrid(Context context, String name, int width, int height) {
        if (context == null) {
            Logger.warn("Launcher.IDP ", "initGrid. Context is null.");
            // A null context leaves both profiles unchanged, so they stay null if this is the
            // first call.
            return name;
        }

        mScreenSize = LayoutUtil.getTargetWindowSize(context, width, height, true);
        // Max and min make the sizes orientation-independent. A 1080x2340 window gives a 2340x1080
        // landscape profile and a 1080x2340 portrait profile.
        int maxScreenSize = DataProcessUtil.getMaxValue(mScreenSize.x, mScreenSize.y);
        int minScreenSize = DataProcessUtil.getMinValue(mScreenSize.x, mScreenSize.y);
        boolean isUseTwoPanels = FoldDeviceManager.isTwoPanels();
        Logger.info("Launcher.IDP ", String.format(Locale.ENGLISH,
            "initGrid screen size:%s, maxScreenSize:%d, minScreenSize:%d, isUseTwoPanels:%b",
            mScreenSize, maxScreenSize, minScreenSize, isUseTwoPanels));

        // change landscape
        if (mLandscapeProfile == null || (mLandscapeProfile.getWidthPx() != maxScreenSize
            || mLandscapeProfile.getHeightPx() != minScreenSize)) {
            // A profile is rebuilt only when missing or when its size differs; otherwise the
            // existing object is kept.
            mLandscapeProfile = new DeviceProfile(context, this, mScreenSize, mScreenSize, maxScreenSize,
                minScreenSize, true, false, isUseTwoPanels);
        }
        // change port gird
        if (mPortraitProfile == null || (mPortraitProfile.getWidthPx() != minScreenSize
            || mPortraitProfile.getHeightPx() != maxScreenSize)) {
            mPortraitProfile = new DeviceProfile(
                context, this, mScreenSize, mScreenSize, minScreenSize, maxScreenSize,
                false, false, isUseTwoPanels);
        }
        // The two-panel flag is set even on kept profiles, so a panel change without a size change
        // still applies.
        mLandscapeProfile.setIsTwoPanels(isUseTwoPanels);
        mPortraitProfile.setIsTwoPanels(isUseTwoPanels);

        Logger.info(
            "Launcher.IDP ", " LandscapeDP:" + mLandscapeProfile);
        Logger.info(
            "Launcher.IDP ", " PortDP:" + mPortraitProfile);

        // The live profile and dynamic icons are touched only when the context is the Launcher
        // with a workspace.
        if (context instanceof Launcher) {
            Launcher launcher = (Launcher) context;
            if (launcher.getWorkspace() != null) {
                if (launcher.getDeviceProfile() != null) {
                    launcher.getDeviceProfile().setIsTwoPanels(isUseTwoPanels);
                }
                DynamicIconManager.resumeUpdateDynamicIcon(context, launcher.getWorkspace().getCurrentPage());
            }
        }
        return name;
    }

    /**
     * <p> Determine if the screen size changed
     *
     * @param context context
     * @return  true if screen size changed false otherwise
     */
    public boolean isScreenSizeChanged(Context context) {
        if (context == null) {
            return false;
        }
        // Having no recorded size counts as a change.
        if (null == mScreenSize) {
            return true;
        }
        // Max and min are compared, so a 90-degree swap such as 1080x2340 to 2340x1080 also
        // reports no change.
        Point currentSize = LayoutUtil.getScreenSize(context, true, true);
        // when change rotating 180 degrees, screen size will not changed
        if (Math.max(mScreenSize.x, mScreenSize.y) != Math.max(currentSize.x, currentSize.y)
            || Math.min(mScreenSize.x, mScreenSize.y) != Math.min(currentSize.x, currentSize.y)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get Device Profile by context
     *
     * @param context context
     * @return  device profile
     */
    public DeviceProfile getDeviceProfile(Context context) {
        // A null context or any orientation other than landscape yields the portrait profile.
        return context != null && context.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE ? mLandscapeProfile : mPortraitProfile;
    }

    /**
     * <p> Adds a listener for the IDP change.
     *
     * @param listener on IDP change listener
     */
    public void addOnChangeListener(OnIdpChangeListener listener) {
        // Duplicates are not filtered; the same listener can be added twice.
        mChangeListeners.add(listener);
    }

    /**
     * on config changed
     *
     * @param context context
     */
    private void onConfigChanged(Context context) {
        // The monitor tells one change (a fold, a density): a new one waits for the next, and the
        // grid is sized for the display now.
        mConfigMonitor = new ConfigMonitor(context, this::onConfigChanged);
        initGrid(context, null, -1, -1);
        initMemberFromLayoutConfig(context, -1, -1);
    }

    @Override
    public String toString() {
        StringBuilder inv = new StringBuilder(128);
        inv.append("IDP:")
           .append("[NumRows:" + getNumRows() + ",NumColumns:" + getNumColumns() + ']')
           .append("[IconSize:" + getIconSize() + ",IconTextSize:" + getIconTextSize() + ']');
        return inv.toString();
    }

    /**
     * OverlayMonitor
     */
    private class OverlayMonitor extends BroadcastReceiver {

        /**
         * constructor
         *
         * @param context context
         */
        OverlayMonitor(Context context) {
            // Listens only for OVERLAY_CHANGED from the "android" package, starting at
            // construction.
            context.registerReceiver(this,
                PackageManagerHelper.getPackageFilter("android", "android.intent.action.OVERLAY_CHANGED"),
                "System", null);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            onConfigChanged(context);
        }
    }

    /**
     * <return the iconSize>
     */
    public final float getIconSize() {
        return iconSize;
    }

    /**
     * <return the iconTextSize>
     */
    public final float getIconTextSize() {
        return iconTextSize;
    }

    /**
     * <return the landscape profile>
     */
    public final DeviceProfile getLandscapeProfile() {
        return mLandscapeProfile;
    }

    /**
     * <return the num of column>
     */
    public final int getNumColumns() {
        return numColumns;
    }

    /**
     * <return the num of row>
     */
    public final int getNumRows() {
        return numRows;
    }

    /**
     * <return the portrait profile>
     */
    public final DeviceProfile getPortraitProfile() {
        return mPortraitProfile;
    }


}
