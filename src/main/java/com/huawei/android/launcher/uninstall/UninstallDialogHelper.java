/*
 * Supports the launcher's uninstall flow with static helpers that share no state. One helper
 * closes every uninstall-related dialog from a fixed list of dialog ids. Another adds up a
 * package's data bytes over every storage volume, for one user or for all users when none is
 * given. The last turns the state of the dialog's checkbox into a yes/no answer. A dialog or
 * volume that fails is logged and skipped, and the remaining ones are still handled.
 */
package com.huawei.android.launcher.uninstall;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class UninstallDialogHelper {

    /**
     * Dismiss the AllApps uninstall dialog or workspace uninstall dialog
     *
     * @param launcher instance of Launcher
     */
    public static void dismissUninstallDialog (BaseActivity launcher) {
        if (launcher == null) {
            Logger.warn("UninstallDialogHelper ", "dismissUninstallDialog return by invalid launcher");
            return;
        }
        // Each id is tried on its own. A dialog that was never shown makes the overload below
        // catch and log its error, so the later ids are still dismissed.
        dismissUninstallDialog(launcher, 1);
        dismissUninstallDialog(launcher, 7);
        dismissUninstallDialog(launcher, 4);
        dismissUninstallDialog(launcher, 5);
        dismissUninstallDialog(launcher, 6);
        dismissUninstallDialog(launcher, 10);
        dismissUninstallDialog(launcher, 11);
        dismissUninstallDialog(launcher, 12);
    }

    private static void dismissUninstallDialog (BaseActivity launcher, int id) {
        if (launcher == null) {
            Logger.warn("UninstallDialogHelper ", "dismissUninstallDialog will invalid launcher");
            return;
        }
        try {
            launcher.dismissDialog(id);
            Logger.verbose("UninstallDialogHelper ", "dismissUninstallDialog id = " + id);
        } catch (IllegalArgumentException e) {
            Logger.dbg("UninstallDialogHelper ", "dismissUninstallDialog " + e.getMessage());
        }
    }

    /**
     * Get size of the application
     *
     * @param context instance of context
     * @param packagename package name of application
     * @param userHandle userHandle of application
     * @return size of the application
     */
    private static long getAppDataSizeForUser(Context context, String packagename, UserHandle userHandle) {
        // With no context, no size can be queried, so the result is zero.
        if (context == null) {
            return 0L;
        }
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        StorageStatsManager storageStatsManager = context.getSystemService(StorageStatsManager.class);
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        long appDataSize = 0;
        // The count stays 0 when the volume list is reported empty, so the loop is skipped and the
        // result is 0.
        int storageVolumeSize = 0;
        if (!CollectionUtil.isListEmpty(storageVolumes)) {
            storageVolumeSize = storageVolumes.size();
        }
        for (int index = 0; index < storageVolumeSize; ++index) {
            try {
                StorageVolume storageVolume = storageVolumes.get(index);
                if (storageVolume == null) {
                    continue;
                }
                String uuid = storageVolume.getUuid();
                // An empty UUID denotes the default internal volume and maps to
                // StorageManager.UUID_DEFAULT. Any other value is parsed, and a malformed string
                // throws IllegalArgumentException, which is caught below.
                StorageStats storageStats = storageStatsManager.queryStatsForPackage(
                        TextUtils.isEmpty(uuid) ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid),
                        packagename, userHandle);
                // Only getDataBytes is added, so the app's code size is not counted.
                appDataSize = appDataSize + storageStats.getDataBytes();
            } catch (PackageManager.NameNotFoundException | IOException | IllegalArgumentException
                    | SecurityException e) {
                // A failing volume adds nothing but does not stop the loop. For example, if volume
                // A reports 100 bytes and volume B throws, the method returns 100.
                Logger.err("UninstallDialogHelper ", "Cannot determine amount of app data for "
                        + packagename + " on " + storageVolumes.get(index) + " (user " + userHandle + ")");
            } catch (Exception e) {
                Logger.err("UninstallDialogHelper ", "Common throw Exception");
            }
        }
        return appDataSize;
    }

    /**
     * Get app data size of the specified package
     *
     * @param context Context
     * @param packageName package name
     * @param userHandle userHandle
     * @return totalDataSize data size of the package
     */
    public static long getAppDataSize(Context context, String packageName, UserHandle userHandle) {
        long totalDataSize = 0;
        // A null context or an empty package name returns 0 without any query.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return totalDataSize;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        // A null handle means all users. For example, 300 bytes for user 0 plus 50 for user 10
        // gives 350.
        if (userHandle == null) {
            List<UserInfoEx> allUsers = UserManagerEx.getUsers(userManager);
            int allUserSize = allUsers.size();
            for (int museIndex = 0; museIndex < allUserSize; ++museIndex) {
                totalDataSize += getAppDataSizeForUser(context, packageName,
                        UserHandleEx.of(allUsers.get(museIndex).getUserInfoId()));
            }
        } else {
            totalDataSize = getAppDataSizeForUser(context, packageName, userHandle);
        }
        Logger.info("UninstallDialogHelper ", " getAppDataSize for package : "
                + packageName + " is : "+ totalDataSize);
        return totalDataSize;
    }

    /**
     * Check if an checkbox is checked when user initiate an uninstall operation of application
     *
     * @param checkBox instance of CheckBox
     * @return true if checkbox is checked and displayed on screen
     * return true if no checkbox is displayed on screen
     */
    public static boolean getCheckBoxStatus(CheckBox checkBox) {
        // No checkbox counts as consent, the same as a hidden one.
        if (checkBox == null) {
            return true;
        }
        // Because && binds tighter than ||, this is true when the box is visible and checked, or
        // when it is GONE. An INVISIBLE box always gives false, even if it is checked.
        return checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked()
                || checkBox.getVisibility() == View.GONE;
    }
}
