/*
 * Sets up the launcher activity for the new simple UI mode. Before the shared launcher setup runs,
 * onCreate installs NewSimpleLauncherPolicy as the model policy and caps the dock at three icons.
 * After that setup, and again on every view-state update, it resizes the hotseat. It also changes
 * when the navigation bar is refreshed and when hotseat titles are shown, and turns off card
 * management.
 */
package com.huawei.android.launcher.newsimpleui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.interact.GestureUtil;

/**
 * Launcher for the new simple UI mode.
 */
public class NewSimpleLauncher extends HwLauncher {
    /**
     * Static, so one value is shared by every instance of this launcher. It starts true and is
     * written here only through setIsFirstAddOtherFolder.
     */
    private static boolean mIsFirstAddOtherFolder = true;
    /**
     * Looked up again on each resetHotseatSize call, so it holds the view from the most recent
     * lookup.
     */
    private Hotseat mHotseat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the application must be set before setLauncher returns the model, and
        // the policy and the three-icon dock limit are in place before super.onCreate starts the
        // shared setup.
        mApp = (LauncherApplication) (application = getApplication());
        mModel = mApp.setLauncher(this);
        // The instanceof check keeps a policy that is already installed, for example when the
        // activity is recreated, instead of replacing it each time.
        if (!(ModelWriter.getLauncherPolicy() instanceof NewSimpleLauncherPolicy)) {
            ModelWriter.setLauncherPolicy(new NewSimpleLauncherPolicy());
        }
        LauncherApplication.setDockMaxIconNum(3);
        super.onCreate(savedInstanceState);
        // resetHotseatSize needs the hotseat view to exist, so it is called only after
        // super.onCreate.
        resetHotseatSize();
    }

    /**
     * Sets two heights: the inner cell layout gets a fixed dimension resource, and the outer
     * hotseat gets the device profile's dock height.
     */
    private void resetHotseatSize() {
        final Resources res = LauncherApplication.getActiveInstance().getResources();
        mHotseat = (Hotseat) findViewById(R.id.hotseat);
        final View layout = (CellLayout) mHotseat.findViewById(R.id.layout);
        ViewGroup.LayoutParams layout_params = layout.getLayoutParams();
        layout_params.height = res.getDimensionPixelSize(R.dimen.newsimpleui_hotseat_cell_height);
        layout.setLayoutParams(layout_params);
        layout.invalidate();
        // the hotseat itself takes the dock height of the device profile
        layout_params = mHotseat.getLayoutParams();
        // The float dock height is truncated by the int cast, so 210.7 becomes 210 pixels.
        layout_params.height = (int) getDeviceProfile().getDeviceResource().getDockHeight();
        mHotseat.setLayoutParams(layout_params);
        mHotseat.invalidate();
    }

    /**
     * resize the hotseat before updating the views
     */
    @Override
    protected void updateViewsState() {
        // This also runs on every view-state update, not only in onCreate, so the heights follow
        // the current device profile.
        resetHotseatSize();
        super.updateViewsState();
    }

    /**
     * whether the navigation bar needs to be refreshed
     * @param configuration Configuration
     * @return true if a refresh is needed
     */
    @Override
    protected boolean isNeedRefreshNavigationBar(Configuration configuration) {
        boolean needRefresh = false;
        if (configuration == null) {
            return needRefresh;
        }
        // canRefresh is true when the minimal navigation bar is off. In portrait only, gesture
        // navigation also allows it, for example portrait with the minimal bar on and gesture
        // navigation on.
        boolean canRefresh;
        if (DisplayRotationListener.isPortrait()) {
            canRefresh = !getMinNavigationBar() || GestureUtil.isGestureNav();
        } else {
            canRefresh = !getMinNavigationBar();
        }
        // A refresh is needed only for a landscape-to-portrait change: the last recorded
        // orientation must be landscape and the new one portrait.
        if (canRefresh && mRefreshNavigationBarOrientation != -1
                && mRefreshNavigationBarOrientation == Configuration.ORIENTATION_LANDSCAPE
                && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            needRefresh = true;
        }
        return needRefresh;
    }

    @Override
    public void setWorkspaceShowHotseatTitle() {
        // If titles are already shown, it returns at once, so this method never hides them.
        if (mIsShowHotseatTitle) {
            return;
        }
        // Titles are turned on or off here. For example, with rotation enabled in landscape and
        // the productivity dock off, they are turned on; with the productivity dock enabled, they
        // are turned off.
        toogleHotseatTitle(((Settings.getLauncherRotate() && isLand()) || (!GestureUtil.isGestureNav() && getMinNavigationBar()))
                        && !Settings.isProductivityDockEnable());
    }

    public static void setIsFirstAddOtherFolder(boolean isFirstAddOtherFolder) {
        mIsFirstAddOtherFolder = isFirstAddOtherFolder;
    }

    @Override
    public int getAppWidgetHostId() {
        return 1028;
    }

    @Override
    public boolean isSupportCardManagement() {
        return false;
    }
}
