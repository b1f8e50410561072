/*
 * Default customization hooks for the launcher, all inert: each method either only logs its own
 * name at verbose level, returns false, or returns an empty string. launchVdfStartOne does nothing
 * at all. Callers therefore get a fixed answer whatever they pass in.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

public class HwCustLauncher {
    private static final String TAG = "HwCustLauncher";

    public HwCustLauncher(Context context) {
        Logger.verbose(TAG, "HwCustLauncher");
    }

    public void flagDeleteWorkspaceDb(Context context) {
        Logger.verbose(TAG, "flagDeleteWorkspaceDb");
    }

    public void launchVdfStartOne(Context context) {

    }

    public void handleHidingOfCustApps() {
        Logger.verbose(TAG, "handleHidingOfCustApps");
    }

    public void updateForUninstallation(String packageName) {
        Logger.verbose(TAG, "updateForUninstallation");
    }

    public boolean showPermissonDialog() {
        return false;
    }

    /**
     * Returns an empty string instead of echoing the given package name.
     */
    public String getCustPackageName(String packageName) {
        return "";
    }

    /**
     * Ignores every argument and returns false.
     */
    public boolean showAppDisableMessage(ItemInfo info, Launcher launcher,
            HatDropTargetBar hatMoveTarget, int uninstallType,
            DropTarget.DragObject d) {
        return false;
    }

    public boolean needToShowAfterUninstall(String pkgName) {
        return false;
    }

    public void loadListOfInstalledPackages() {
        Logger.verbose(TAG, "loadListOfInstalledPackages");
    }

    public boolean needToHideCustApp(ComponentName cn) {
        return false;
    }

    public void startReload(LauncherModel model) {
        Logger.verbose(TAG, "startReload");
    }

    public boolean isNeedReload() {
        return false;
    }

    public void openDeviceAdminSettings(Context context) {
        Logger.verbose(TAG, "openDeviceAdminSettings");
    }

    public boolean isOpenDeviceAdminSettings() {
        return false;
    }

    public boolean canAppBeDisabled(String pkgName) {
        return false;
    }
}
