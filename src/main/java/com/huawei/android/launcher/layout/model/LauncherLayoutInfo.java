/*
 * Collects the computed layout results of one launcher screen into a single object. The
 * constructor builds the workspace, dock, icon and quick-navigation models from a LayoutConfig and
 * gives the workspace and dock their starting widths. Layout policies then fill in the remaining
 * sizes through the getters. Device info and dynamic layout info are not set by the constructor
 * and stay null until their setters are called.
 */
package com.huawei.android.launcher.layout.model;

import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;

/**
 * Desktop layout info.
 *
 */
public class LauncherLayoutInfo {
    private LayoutConfig mConfig;

    /** Responsible for the calculation results of the workspace. */
    private WorkspaceLayoutInfo mWorkspace;

    /** Responsible for the calculation results of the hotseat. */
    private HotseatLayoutInfo mDocker;

    /** Responsible for the calculation results of the icon. */
    private IconLayoutInfo mIcon;

    /** Responsible for the calculation results of the quick navigation. */
    private QuickNaviLayoutInfo mQuickNavi;

    /** Responsible for the calculation results of the dynamic layout. */
    private DynamicLayoutInfo mDynamicLayoutInfo;

    /** Information about the device. */
    private DeviceInfo mDeviceInfo;

    public LauncherLayoutInfo(LayoutConfig mConfig, Context context) {
        this.mConfig = mConfig;
        mWorkspace = new WorkspaceLayoutInfo(this.mConfig.getCellNumX(), this.mConfig.getCellNumY());
        // Each workspace cell layout gets only its share of the screen width, not the full width.
        mWorkspace.setWidth(getWorkspaceCellLayoutWidth(mConfig));

        // If the feature opens then return  the ProductivityHotseatLayoutInfo.
        // ProductivityHotseatLayoutInfo to adapt advanced Dock.
        mDocker = Settings.isPadProductivityDockEnable()
            ? new ProductivityHotseatLayoutInfo(mConfig, context)
            : new HotseatLayoutInfo(mConfig, context);
        // Unlike the workspace, the dock spans the whole screen regardless of panel count.
        mDocker.setWidth(mConfig.getDisplayInfo().getScreenWidth());
        mIcon = new IconLayoutInfo(context, mConfig.isMultiWindow());
        mQuickNavi = new QuickNaviLayoutInfo();
    }

    /**
     * Divides the screen width evenly among panels, using one panel when no Launcher instance
     * exists; for example, 2400 px over 2 panels gives 1200 px, and integer division drops any
     * remainder.
     */
    private int getWorkspaceCellLayoutWidth(LayoutConfig config) {
        final Launcher launcher = Launcher.getLauncher();
        final int panelCount = launcher != null ? launcher.getPanelCount() : 1;
        return config.getDisplayInfo().getScreenWidth() / panelCount;
    }

    @Override
    public String toString() {
        // Only the workspace, dock and icon models are printed; quick navigation, device and
        // dynamic info are left out.
        final String lineSeparator = System.getProperty("line.separator");
        return new StringBuilder(128)
               .append("Workspace:").append(mWorkspace.toString()).append(lineSeparator)
               .append("Docker:").append(mDocker.toString()).append(lineSeparator)
               .append("Icon:").append(mIcon.toString())
               .toString();
    }

    public LayoutConfig getConfig() {
        return mConfig;
    }

    public DeviceInfo getDeviceInfo() {
        // Returns null unless setDeviceInfo was called; calcLayoutModel in BaseLayoutPolicy sets
        // it right after construction.
        return mDeviceInfo;
    }

    public HotseatLayoutInfo getDocker() {
        return mDocker;
    }

    public DynamicLayoutInfo getDynamicLayoutInfo() {
        return mDynamicLayoutInfo;
    }

    public IconLayoutInfo getIcon() {
        return mIcon;
    }

    public QuickNaviLayoutInfo getQuickNavi() {
        return mQuickNavi;
    }

    public WorkspaceLayoutInfo getWorkspace() {
        return mWorkspace;
    }

    public void setDeviceInfo(DeviceInfo info) {
        this.mDeviceInfo = info;
    }

    /**
     * A null argument is ignored, so the icon model built in the constructor stays in place.
     */
    protected void setIconLayoutInfo(IconLayoutInfo mIconLayoutInfo) {
        if (mIconLayoutInfo == null) {
            return;
        }

        this.mIcon = mIconLayoutInfo;
    }

    public void setmDynamicLayoutInfo(DynamicLayoutInfo mDynamicLayoutInfo) {
        this.mDynamicLayoutInfo = mDynamicLayoutInfo;
    }
}
