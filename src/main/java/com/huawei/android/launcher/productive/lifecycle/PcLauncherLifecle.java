/*
 * Singleton observer that does the launcher's own setup and teardown at set lifecycle stages.
 * After create it registers the remote messenger and the shortcut listener. After binding items it
 * starts the dock's load task and listener. After resume it may show the dock. On destroy it
 * removes the dock and unregisters everything. Each method except onPostCreate fetches the
 * launcher when called and returns early if it or a needed part is null. All other stages use the
 * interface's empty defaults.
 */
package com.huawei.android.launcher.productive.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.dock.PcDockController;
import com.huawei.android.launcher.productive.remote.RemoteController;
import com.huawei.android.launcher.productive.shortcutkey.PcShortCutController;
import com.huawei.android.launcher.productive.utils.PcManagerExUtilities;
import com.huawei.android.launcher.utils.Logger;

/**
 * PcLauncherLifecle
 */
public class PcLauncherLifecle implements PcLifecycle {
    private static final PcLauncherLifecle INSTANCE = new PcLauncherLifecle();

    public static PcLauncherLifecle getInstance() {
        return INSTANCE;
    }

    private PcLauncherLifecle() {
    }

    /**
     * Unlike the other overrides this one does not check for a null launcher, because it uses only
     * the remote and shortcut singletons.
     */
    @Override
    public void onPostCreate(Context context, Bundle savedInstanceState) {
        Logger.info("PcLauncherLifecle ", "onPostCreate"
                + " context:" + context + " savedInstanceState:" + savedInstanceState);
        // register messenger with the productive multi window manager
        PcManagerExUtilities.registerProductiveMultiWindowMessenger(RemoteController.getInstance().getMessenger());
        PcShortCutController.getInstance().registerListener();
    }

    @Override
    public void onPostFinishBindingItems() {
        Logger.info("PcLauncherLifecle ", "onPostFinishBindingItems begin");
        PcHomeLauncher pcLauncher = PcHomeLauncher.getLauncher();
        // If either is missing, the dock load task and listener are not started, and this callback
        // makes no later attempt.
        if (pcLauncher == null || pcLauncher.getDockController() == null) {
            Logger.info("PcLauncherLifecle ", "onPostFinishBindingItems return by null");
            return;
        }
        PcDockController dockController = pcLauncher.getDockController();
        dockController.startLoadTask();
        dockController.registerListener();
        Logger.info("PcLauncherLifecle ", "onPostFinishBindingItems end");
    }

    @Override
    public void onPostResume(Context context) {
        Logger.info("PcLauncherLifecle ", "onPostResume begin");
        PcHomeLauncher pcLauncher = PcHomeLauncher.getLauncher();
        // Without a recent-overview panel the dock state is left unchanged.
        if (pcLauncher == null || pcLauncher.getRecentOverviewPanel() == null) {
            Logger.info("PcLauncherLifecle ", "onPostResume return by null");
            return;
        }
        // The dock is touched only while the recent-overview panel is not visible and a dock
        // controller exists.
        if (pcLauncher.getRecentOverviewPanel().getVisibility() != View.VISIBLE && pcLauncher.getDockController() != null) {
            boolean isProductiveImmersiveMode = PcManagerExUtilities.isProductiveImmersiveMode();
            Logger.info("PcLauncherLifecle ", "onPostResume change dock to show by pcLauncher resume:" + isProductiveImmersiveMode);
            // In productive immersive mode the dock's show status is left as it is.
            if (!isProductiveImmersiveMode) {
                pcLauncher.getDockController().changeDockShowStatus(1);
            }
        }
        Logger.info("PcLauncherLifecle ", "onPostResume end");
    }

    @Override
    public void onDestroy(Context context) {
        Logger.info("PcLauncherLifecle ", "onDestroy begin");
        PcHomeLauncher pcLauncher = PcHomeLauncher.getLauncher();
        // An early return here also skips the shortcut and remote teardown below, even though
        // those do not use the dock.
        if (pcLauncher == null || pcLauncher.getDockController() == null) {
            Logger.info("PcLauncherLifecle ", "onDestroy return by null");
            return;
        }
        PcDockController dockController = pcLauncher.getDockController();
        dockController.removeDockView();
        dockController.unRegisterListener();
        PcShortCutController.getInstance().unRegisterListener();
        RemoteController.getInstance().onDestroy();
        Logger.info("PcLauncherLifecle ", "onDestroy end");
    }
}
