/*
 * Holds the PC launcher's grid size and icon sizes, read from the current all-apps layout config,
 * together with landscape and portrait device profiles built from the screen size. The constructor
 * runs initGrid first and then reads the layout config. One shared instance is reached through
 * INSTANCE. getDeviceProfile returns only the landscape profile. Listeners added with
 * addOnChangeListener are only stored.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores invariant device-level properties which affect the icon position in
 * the grid.
 */
public class PcInvariantDeviceProfile {
    /**
     * Rebuilt by initGrid only when its pixel width or height no longer matches the screen's
     * largest and smallest dimensions.
     */
    private PcDeviceProfile mLandscapeProfile;
    private PcDeviceProfile mPortraitProfile;
    private static final String TAG = "Launcher.IDP ";

    // Device properties
    private int numRows;
    private int numColumns;

    private LayoutConfig mHwLauncherLayoutConfig;
    private float iconSize;
    private float iconTextSize;

    /**
     * Registered listeners are only kept in this list. OnIdpChangeListener declares no methods, so
     * nothing is called on them here.
     */
    private final List<OnIdpChangeListener> mChangeListeners = new ArrayList<>(8);

    /**
     * Listener for getting notifications on IDP change.
     */
    public interface OnIdpChangeListener {
    }

    private PcInvariantDeviceProfile(Context context) {
        // Build the landscape and portrait profiles for the current screen size.
        initGrid(context, null);

        // Read grid and icon values from the current layout config
        initMemberFromLayoutConfig(context);
    }

    private void initMemberFromLayoutConfig(Context context) {
        mHwLauncherLayoutConfig = PcUtils.readAllAppsCurrentConfig(context);
        numRows = mHwLauncherLayoutConfig.getCellNumY();
        numColumns = mHwLauncherLayoutConfig.getCellNumX();
        iconSize = mHwLauncherLayoutConfig.getIconSize();
        iconTextSize = mHwLauncherLayoutConfig.getIconFontSize();
        LauncherApplication.getLauncherPolicy().getDockCellNum();
    }

    /**
     * Number of rows in grid
     */
    public final int getNumRows() {
        return numRows;
    }

    /**
     * Number of columns in grid
     */
    public final int getNumColumns() {
        return numColumns;
    }

    public final float getIconSize() {
        return iconSize;
    }

    /**
     * @return text height
     */
    public final float getIconTextSize() {
        return iconTextSize;
    }

    /**
     * Returns oldGridName0 unchanged on every path, including a null context. Its only effect is
     * on the two cached profiles.
     */
    public final String initGrid(Context context, String oldGridName0) {
        if (context == null) {
            Logger.warn(TAG, "initGrid. Context is null.");
            return oldGridName0;
        }

        // For example, a 1080x1920 screen gives largest 1920 and smallest 1080. The landscape
        // profile is then 1920 wide by 1080 high and the portrait profile the reverse, whatever
        // the current orientation.
        Point boundsSize = LayoutUtil.getScreenSize(context, true, true);
        int largestSize = DataProcessUtil.getMaxValue(boundsSize.x, boundsSize.y);
        int smallestSize = DataProcessUtil.getMinValue(boundsSize.x, boundsSize.y);

        // Check to see if the landscape profile can be reused.
        if (mLandscapeProfile == null
            || mLandscapeProfile.getWidthPx() != largestSize
            || mLandscapeProfile.getHeightPx() != smallestSize) {

            // Both profiles receive boundsSize unchanged as their two Point arguments. Only width,
            // height and the landscape flag differ between them.
            mLandscapeProfile = new PcDeviceProfile(context, this, boundsSize, boundsSize,
                largestSize, smallestSize, true /* isLandscape */,
                false /* isMultiWindowMode */);
        }

        // Check to see if the portrait profile can be reused.
        if (mPortraitProfile == null
            || mPortraitProfile.getWidthPx() != smallestSize
            || mPortraitProfile.getHeightPx() != largestSize) {

            mPortraitProfile = new PcDeviceProfile(context, this, boundsSize, boundsSize,
                smallestSize, largestSize, false /* isLandscape */,
                false /* isMultiWindowMode */);
        }

        Logger.info(TAG, " LandscapeDP:" + mLandscapeProfile);
        Logger.info(TAG, " PortDP:" + mPortraitProfile);
        return oldGridName0;
    }

    /**
     * Orientation is worked out only for the log message. The landscape profile is returned even
     * for a null context.
     */
    public PcDeviceProfile getDeviceProfile(Context context) {
        // Only the landscape profile is returned, whatever the orientation
        Logger.err("Launcher.IDP  kws getDeviceProfile isLand: " + (context != null
            && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        return mLandscapeProfile;
    }

    public final PcDeviceProfile getPortraitProfile() {
        return mPortraitProfile;
    }

    public void addOnChangeListener(OnIdpChangeListener listener) {
        mChangeListeners.add(listener);
    }

    @Override
    public String toString() {
        return new StringBuilder(128)
            .append("IDP:")
            .append("[NumRows:").append(getNumRows())
            .append(",NumColumns:").append(getNumColumns()).append(']')
            .append("[IconSize:").append(getIconSize())
            .append(",IconTextSize:").append(getIconTextSize()).append(']')
            .toString();
    }

    /**
     * The private constructor serves as the factory, so obtaining the instance is what runs
     * initGrid and the layout config read.
     */
    public static final MainThreadInitializedObject<PcInvariantDeviceProfile> INSTANCE =
        new MainThreadInitializedObject<>(PcInvariantDeviceProfile::new);
}
