/*
 * Turns integer action codes 0 through 12 into launcher command objects, each of which runs one
 * desktop-mode item action such as sharing, uninstalling, removing, pinning to the dock or
 * starting an app on the external display. The caller gets a fresh command from
 * getDropActionCommand and then calls one of the two doAction overloads. The base overloads do
 * nothing, so a command acts only through the overload it overrides: RemoveFolderIconCommand
 * handles FolderInfo, and the others handle ShortcutInfo. Each subclass constructor stores its own
 * code in mAction, so getAction returns the code that selected it. The private helper
 * dismissOtherWindows is shared and runs only after a successful share.
 */
package com.huawei.android.launcher.productive;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DeleteDropTarget;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderConstant;
import com.huawei.android.launcher.productive.dock.PcDockController;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIconManager;
import com.huawei.android.launcher.productive.report.PcReporter;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.launcher.cust.EnterpriseManager;

import java.io.File;
import java.util.List;

/**
 * Base of the command family; subclasses are static nested classes and hold no reference to an
 * enclosing instance.
 */
public abstract class PcDropActionCommand {
    private static final String TAG = "PcDropActionCommand ";

    /**
     * Set only by subclass constructors, to the same value the factory matched; for example new
     * CloneCommand() leaves 3 here.
     */
    protected int mAction;

    /**
     * getAction.
     *
     * @return mAction
     */
    public int getAction() {
        return mAction;
    }

    /**
     * getDropActionCommand.
     *
     * @param action action.
     * @return PcDropActionCommand
     */
    public static PcDropActionCommand getDropActionCommand(int action) {
        // Each call allocates a new command; nothing is cached or shared between calls. For
        // example, action 6 yields a DropScreenCommand whose getAction() returns 6. Any code
        // outside 0..12, negative values included, logs and returns null, so callers must check
        // the result before calling doAction.
        if (action == 0) {
            return new ShareCommand();
        } else if (action == 1) {
            return new UninstallCommand();
        } else if (action == 2) {
            return new RemoveCommand();
        } else if (action == 3) {
            return new CloneCommand();
        } else if (action == 4) {
            return new CloseCloneCommand();
        } else if (action == 5) {
            return new MultipleChoiceCommand();
        } else if (action == 6) {
            return new DropScreenCommand();
        } else if (action == 7) {
            return new RemoveWidgetCommand();
        } else if (action == 8) {
            return new RemoveFolderIconCommand();
        } else if (action == 9) {
            return new RemoveRecentIconCommand();
        } else if (action == 10) {
            return new OpenMultiWindowCommand();
        } else if (action == 11) {
            return new CloseRecentAppCommand();
        } else if (action == 12) {
            return new AddToDockCommand();
        } else {
            Logger.info(TAG, "No match action");
            return null;
        }
    }

    /**
     * doAction.
     *
     * @param launcher launcher
     * @param itemInfo itemInfo
     */
    public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {

    }

    /**
     * doAction.
     *
     * @param launcher   launcher
     * @param folderInfo folderInfo
     */
    public void doAction(PcHomeLauncher launcher, FolderInfo folderInfo) {

    }

    /**
     * Clears other desktop UI in a fixed order: the right-click menu singleton, the home dialog
     * (dismissed only if it is currently showing), app visibility through PcUtils, and finally the
     * dock status, which is set to 0. A null launcher only logs a warning.
     */
    private static void dismissOtherWindows(PcHomeLauncher launcher) {
        if (null == launcher) {
            Logger.warn(TAG, "dismissOtherWindows input param is null.");
            return;
        }

        PcRightMenuListener instance = PcRightMenuListener.getInstance();
        if (instance != null) {
            instance.dismissRightMenu();
        }
        PcHomeDialog pcHomeDialog = launcher.getPcHomeDialog();
        if (null != pcHomeDialog) {
            if (pcHomeDialog.isShowing()) {
                pcHomeDialog.dismiss();
            }
        }
        PcUtils.setAppInvisible();

        PcDockController dockController = launcher.getDockController();
        if (null != dockController) {
            dockController.changeDockShowStatus(0);
        }
    }

    public static class ShareCommand extends PcDropActionCommand {
        public ShareCommand() {
            mAction = 0;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            if (null == launcher || null == itemInfo) {
                Logger.warn(TAG, "doAction input param is null.");
                return;
            }

            // An empty or null package name skips the whole share silently, with no log and no
            // window changes.
            String pkgName = DropActionHelper.getPackageName(itemInfo);
            if (!TextUtils.isEmpty(pkgName)) {
                List<LauncherActivityInfoCompat> activities =
                        LauncherAppsCompat.getInstance(launcher).getActivityList(pkgName, itemInfo.getUser());
                // The activity list is queried for the item's own user, so the same package under
                // another profile gives a separate lookup; an empty list stops the share.
                if (activities.size() == 0) {
                    Logger.warn(TAG + " doAction activities size null ; packageName :" + pkgName
                            + " info.user :" + String.valueOf(itemInfo.getUser()));
                    return;
                }

                // All activities of one package share one ApplicationInfo, so the first entry is
                // enough to locate the installed APK file through sourceDir.
                File apk = new File(activities.get(0).getApplicationInfo().sourceDir);

                boolean result = PcUtils.share(launcher, apk,
                        launcher.getResources().getString(R.string.title_select_shortcut), pkgName);
                // Other windows are dismissed only when PcUtils.share reports true; on failure the
                // menu, dialog and dock stay as they were.
                if (result) {
                    PcDropActionCommand.dismissOtherWindows(launcher);
                }
            }
        }
    }

    public static class UninstallCommand extends PcDropActionCommand {
        public UninstallCommand() {
            mAction = 1;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            if (null == launcher || null == itemInfo) {
                Logger.warn(TAG, "doAction input param is null.");
                return;
            }
            // The checks run in a fixed order, and the first one that matches decides the dialog
            // code passed to showUninstallAppDialog. An item that meets several conditions
            // therefore gets the earliest code, for example the enterprise check before the
            // package-manager block. Only when no restriction matches does the plain dialog
            // appear, or the oversea variant when VersionUtil.isOversea() is true.
            if (EnterpriseManager.isEnterpriseDisallowUninstallApk(itemInfo, launcher)) {
                launcher.showUninstallAppDialog(itemInfo, 12);
            } else if (DeleteDropTarget.isDevicePackageManagerBlocked(itemInfo)) {
                launcher.showUninstallAppDialog(itemInfo, 10);
            } else if (DeleteDropTarget.isActiveAdmin(itemInfo)) {
                String pkgName = DropActionHelper.getPackageName(itemInfo);
                // The instanceof test runs before the typed getSystemService call; if it fails,
                // the active admin gets code 4. A device-owner app with a non-empty package name
                // gets code 10, the same code as the package-manager block, and any other active
                // admin gets 4.
                if (((Activity) launcher).getSystemService(Context.DEVICE_POLICY_SERVICE)
                        instanceof DevicePolicyManager) {
                    DevicePolicyManager devicePolicyManager =
                            ((Activity) launcher).getSystemService(DevicePolicyManager.class);
                    if (!TextUtils.isEmpty(pkgName) && devicePolicyManager != null
                            && devicePolicyManager.isDeviceOwnerApp(pkgName)) {
                        launcher.showUninstallAppDialog(itemInfo, 10);
                    } else {
                        launcher.showUninstallAppDialog(itemInfo, 4);
                    }
                } else {
                    launcher.showUninstallAppDialog(itemInfo, 4);
                }
            } else if (DeleteDropTarget.isUninstallBlocked(itemInfo)) {
                launcher.showUninstallAppDialog(itemInfo, 6);
            } else if (Utilities.hasUserRestriction(launcher, itemInfo)) {
                launcher.showUninstallAppDialog(itemInfo, 11);
            } else {
                if (VersionUtil.isOversea()) {
                    launcher.showUninstallAppdialogOversea(itemInfo);
                } else {
                    launcher.showUninstallAppDialog(itemInfo, 1);
                }
            }
        }
    }

    public static class RemoveCommand extends PcDropActionCommand {
        public RemoveCommand() {
            mAction = 2;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            if (null == launcher || null == itemInfo) {
                Logger.warn(TAG, "RemoveCommand. doAction. param is null.");
                return;
            }

            // The database row is deleted before any view work, and it is deleted even when no
            // cell layout is found for the item; in that case the command only logs the item.
            PcModelWriter.deleteItemFromDatabase(launcher, itemInfo);
            PcCellLayout cellLayout = launcher.getCellLayoutOfIcon(itemInfo);
            if (cellLayout != null) {
                // The view is looked up by the item's cell coordinates. If no child sits there,
                // the animated removal, rearrangement and folder cleanup are all skipped, but
                // widget cleanup, dynamic icon removal and the report below still run.
                View child = cellLayout.getChildAt(itemInfo.getCellX(), itemInfo.getCellY());
                if (child != null) {
                    // Removal runs as a chain of callbacks: the animation completes, then
                    // rearrangeAfterRemove shifts the remaining items, then the item is removed
                    // from its folder. Each step waits for the previous one to finish.
                    cellLayout.removeViewWithAnimation(child, itemInfo.getContainer(),
                            () -> rearrangeAfterRemove(cellLayout, itemInfo, launcher));
                }

                PcUtils.deleteOobeWidget(launcher, itemInfo);
                // Only items whose type is 1 have an entry removed from PcDynamicIconManager.
                if (itemInfo.getItemType() == 1) {
                    PcDynamicIconManager.removeById(itemInfo);
                }
                PcReporter.reportRemoveAppOutDock(
                        launcher, itemInfo, PcReporter.RemoveAppOutDockMode.RIGHT_MENU_CLICK);
            } else {
                Logger.info(TAG + "RemoveCommand info = " + itemInfo.toString());
            }
        }

        /**
         * Runs after the removal animation and passes the folder cleanup on as the completion
         * callback of the rearrangement, so the folder model changes only after the layout has
         * settled.
         */
        private void rearrangeAfterRemove(PcCellLayout cellLayout, ShortcutInfo info, PcHomeLauncher launcher) {
            cellLayout.rearrangeAfterRmItem(info.getCellX(), info.getCellY(), info.getContainer(),
                    () -> removeFromFolderIfInFolder(info, launcher));
        }

        private void removeFromFolderIfInFolder(ShortcutInfo info, PcHomeLauncher launcher) {
            // A positive container value is treated as a folder id; zero or negative containers
            // skip the folder step.
            if (info.getContainer() > 0) {
                removeFromFolderIfPossible(launcher, info);
            }
        }

        /**
         * Each lookup can end the cleanup silently: no workspace, no folder with that id, or a
         * folder whose workspace view is not a PcFolderIcon. In any of these cases the info stays
         * in the folder model.
         */
        private void removeFromFolderIfPossible(PcHomeLauncher launcher, ShortcutInfo info) {
            PcWorkspace workspace = launcher.getWorkspace();
            if (null == workspace) {
                return;
            }

            long containerId = info.getContainer();
            FolderInfo folderInfo = PcLauncherModel.findFolderById(containerId);
            if (folderInfo == null) {
                return;
            }

            View view = workspace.getViewForTag(folderInfo);
            if (null == view || !(view instanceof PcFolderIcon)) {
                return;
            }

            PcFolderManager folderManager = PcFolderManager.getInstance();
            // The shared PcFolderManager singleton has its need-empty-folder flag cleared before
            // the remove, so the removal runs with that flag false.
            folderManager.setNeedEmptyFolder(false);
            folderInfo.remove(info);
        }
    }

    public static class CloneCommand extends PcDropActionCommand {
        public CloneCommand() {
            mAction = 3;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            // Both arguments are ignored and no null check is made; the command only fires the
            // clone-app settings intent action through ActivityUtil.
            Intent intent = new Intent("android.settings.CLONE_APP_SETTINGS");
            ActivityUtil.startActivity(launcher, intent);
        }
    }

    public static class CloseCloneCommand extends PcDropActionCommand {
        public CloseCloneCommand() {
            mAction = 4;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            if (null == launcher || null == itemInfo) {
                return;
            }

            // Oversea builds open the system uninstall activity directly, and other builds show
            // the launcher's dialog with code 7.
            if (VersionUtil.isOversea()) {
                PcUtils.startApplicationUninstallActivity(launcher, itemInfo);
            } else {
                launcher.showUninstallAppDialog(itemInfo, 7);
            }
        }
    }

    public static class MultipleChoiceCommand extends PcDropActionCommand {
        public MultipleChoiceCommand() {
            mAction = 5;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
        }
    }

    public static class DropScreenCommand extends PcDropActionCommand {
        /**
         * Holds the most recently created runnable; each launchMK call replaces it.
         */
        private MKLauncher mRunnable = null;

        public DropScreenCommand() {
            mAction = 6;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            if (null == launcher || null == itemInfo) {
                Logger.warn(TAG, "doAction input param is null.");
                return;
            }

            // A title is required because it feeds both the confirmation dialog and the success
            // toast; without one the command only logs.
            if (itemInfo.getTitle() == null) {
                Logger.info(TAG + "What happened, no title?");
                return;
            }
            String appName = itemInfo.getTitle().toString();
            // When the confirmation dialog is enabled, the app starts only if the user confirms;
            // otherwise it starts at once. Both paths call startActivity and then launchMK in the
            // same order, and launchMK is scheduled even if startActivity showed the failure
            // toast.
            if (DropActionHelper.isDropScreenDialogEnabled(launcher)) {
                DropActionHelper.showDropScreenDialog(launcher, appName, (boolean confirm) -> {
                    if (confirm) {
                        startActivity(launcher, itemInfo.getIntent(), appName, itemInfo.getUser());
                        launchMK(launcher);
                    }
                });
            } else {
                startActivity(launcher, itemInfo.getIntent(), appName, itemInfo.getUser());
                launchMK(launcher);
            }
        }

        private void startActivity(Context context, Intent intent, String appName, UserHandleCompat user) {
            // A display id of zero or less is treated as no external display. That case, or a null
            // intent, shows the cannot-drop toast and starts nothing.
            int pcDisplayId = DropActionHelper.getPCDisplayId();
            if (pcDisplayId <= 0 || intent == null) {
                Logger.info(TAG + "startActivity pcDisplayId = " + pcDisplayId);
                LauncherApplication.showToast(R.string.can_not_drop_screen, Toast.LENGTH_SHORT);
                return;
            }

            try {
                // ActivityOptions.makeBasic with setLaunchDisplayId sends the activity to the
                // external display. FLAG_ACTIVITY_NEW_TASK lets it start in its own task from any
                // context, and the start runs as the item's user.
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setLaunchDisplayId(pcDisplayId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextEx.startActivityAsUser(context, intent, options.toBundle(), user.getUser());
                DropActionHelper.showDropScreenToast(context, appName);
            } catch (ActivityNotFoundException anf) {
                Logger.err("PcDropActionCommand startActivity failed.");
                LauncherApplication.showToast(R.string.can_not_drop_screen, Toast.LENGTH_SHORT);
            } catch (SecurityException se) {
                Logger.err("PcDropActionCommand startActivity failed for checking.");
                LauncherApplication.showToast(R.string.can_not_drop_screen, Toast.LENGTH_SHORT);
            } catch (Exception e) {
                Logger.err(TAG, "startActivity catch Exception");
                LauncherApplication.showToast(R.string.can_not_drop_screen, Toast.LENGTH_SHORT);
            }
        }

        private void launchMK(Context context) {
            // The runnable is posted to the launcher model's worker handler with a 1000 ms delay,
            // so the second activity starts about a second after the app launch request.
            Handler handler = LauncherModel.getWorker();
            mRunnable = new MKLauncher(context);
            handler.removeCallbacks(mRunnable);
            handler.postDelayed(mRunnable, 1000);
        }

        /**
         * Static, so it keeps only the context it was given and not the command that created it;
         * run does nothing if that context is null.
         */
        private static class MKLauncher implements Runnable {
            private Context mContext;

            MKLauncher(Context context) {
                mContext = context;
            }

            public void run() {
                Context context = mContext;
                if (null == context) {
                    return;
                }

                Logger.info("PcDropActionCommand launchMK todo start touchpad activiy");
                Intent intent = new Intent();
                // An explicit component in another package is targeted, so the start succeeds only
                // if that package and activity exist on the device.
                ComponentName component = new ComponentName("com.huawei.desktop.systemui",
                        "com.huawei.systemui.mk.activity.ImitateActivity");
                // NEW_TASK is required because the start comes from a worker-thread runnable with
                // an arbitrary context rather than from an activity's own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(component);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.warn(TAG + "launchMK todo start touchpad activiy:" + e.getMessage());
                }
            }
        }
    }

    public static class RemoveWidgetCommand extends PcDropActionCommand {
        public RemoveWidgetCommand() {
            mAction = 7;
        }
    }

    public static class RemoveFolderIconCommand extends PcDropActionCommand {
        public RemoveFolderIconCommand() {
            mAction = 8;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, FolderInfo itemInfo) {
            // The instanceof test also rejects null, so only PcFolderInfo instances go on. The
            // icon is removed, and the continuity folder type keyed by the folder's app id is
            // cleared, only when a home folder icon is attached.
            if (launcher == null || !(itemInfo instanceof PcFolderInfo)) {
                return;
            }

            PcFolderInfo pcFolderInfo = (PcFolderInfo) itemInfo;
            if (null != pcFolderInfo.getPcHomeFolderIcon()) {
                // 移除空文件夹图标
                launcher.removeEmptyFolderIcon(pcFolderInfo.getPcHomeFolderIcon());
                ContinuityFolderConstant.removeContinuityFolderType(itemInfo.getAppId());
            }
        }
    }

    public static class RemoveRecentIconCommand extends PcDropActionCommand {
        public RemoveRecentIconCommand() {
            mAction = 9;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            if (null == launcher || null == itemInfo) {
                return;
            }

            Logger.info(TAG, "doAction: remove icon from dock view" + itemInfo.getAppName());
            // Nothing happens unless the dock controller exists and holds an icon view for this
            // item.
            PcDockController dockController = launcher.getDockController();
            if (null != dockController) {
                BubbleTextView iconView = dockController.getIconByInfo(itemInfo);
                if (null != iconView) {
                    dockController.removeDockPinedIcon(iconView);

                    // The report uses the info taken from the dock icon view rather than the
                    // itemInfo argument, read after the pinned icon is removed.
                    ShortcutInfo clickedInfo = iconView.getInfo();
                    PcReporter.reportRemoveAppOutDock(
                            launcher, clickedInfo, PcReporter.RemoveAppOutDockMode.RIGHT_MENU_CLICK);
                }
            }
        }
    }

    public static class OpenMultiWindowCommand extends PcDropActionCommand {
        public OpenMultiWindowCommand() {
            mAction = 10;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
        }
    }

    public static class CloseRecentAppCommand extends PcDropActionCommand {
        public CloseRecentAppCommand() {
            mAction = 11;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            if (null == launcher || null == itemInfo) {
                return;
            }

            Logger.info(TAG, "doAction: need to close" + itemInfo.getAppName());
            // Closing works through the dock icon view: without a matching view, no tasks are
            // closed and nothing is reported.
            PcDockController dockController = launcher.getDockController();
            if (null != dockController) {
                BubbleTextView iconView = dockController.getIconByInfo(itemInfo);
                if (null != iconView) {
                    dockController.closeDockIconTasks(iconView);

                    // Unlike RemoveRecentIconCommand, this report passes the caller's itemInfo
                    // directly.
                    PcReporter.reportCloseAppByRightMenuClick(launcher, itemInfo);
                }
            }
        }
    }

    public static class AddToDockCommand extends PcDropActionCommand {
        public AddToDockCommand() {
            mAction = 12;
        }

        @Override
        public void doAction(PcHomeLauncher launcher, ShortcutInfo itemInfo) {
            if (null == launcher || null == itemInfo) {
                return;
            }

            PcDockController dockController = launcher.getDockController();
            // The pinned dock holds at most 20 icons. At 20 or more, a toast is shown and nothing
            // is added.
            if (dockController.getPcPinedDockIconCount() >= 20) {
                Logger.info(TAG, "PcPinedDock is full.");
                LauncherApplication.showToast(launcher, -2147024891, Toast.LENGTH_SHORT);
                return;
            }

            // The new icon goes at an index equal to the current pinned count, which places it at
            // the end; for example, with 5 pinned icons it is inserted at index 5.
            dockController.addDockPinedIcon(itemInfo, dockController.getPcPinedDockIconCount());
        }
    }
}
