/*
 * Maps integer drop-menu action codes to command objects that act on a long-pressed launcher item,
 * and defines most of those commands as nested subclasses. A caller gets a command from
 * getDropActionCommand, can read its action, icon and title ids, and then calls doAction with the
 * launcher and the item. The commands share, uninstall or remove icons, widgets and ability forms,
 * launch an app on a separate display, or open a management sheet. Many of them hand work to
 * dialogs, a thread pool, delayed handler posts or animation callbacks, so the visible result
 * often arrives after doAction has returned.
 */
package com.huawei.android.launcher.model;

import android.app.ActivityOptions;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DeleteDropTarget;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.popup.FormStackAddRecommendToFormStackCommand;
import com.huawei.android.launcher.abilityform.popup.FormStackDislikeServiceCommand;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityformmanager.utils.VariableCardItemUtils;
import com.huawei.android.launcher.cardfolder.CardFolderCellLayout;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityCutInfo;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderReporter;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.model.dropcommand.EditAbilityFormCommand;
import com.huawei.android.launcher.popup.PopupDeleteAbilityFormHelper;
import com.huawei.android.launcher.popup.PopupDeleteWidgetDialogHelper;
import com.huawei.android.launcher.productivity.ProductiveCallback;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.removableicon.RemovableIconManager;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.report.FormStackEventReporter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.hsl.HslAppManager;
import com.huawei.launcher.cust.EnterpriseManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Command pattern for workspace drop action.
 */

public abstract class DropActionCommand<T extends ItemInfo> {
    private static final String TAG = "DropActionCommand ";

    /**
     * Action code that each nested command sets in its constructor. It equals the code
     * getDropActionCommand used to build that command, so getAction returns that same code.
     */
    protected int mAction;
    /**
     * Drawable and string resource ids for the menu entry. The nested commands in this file never
     * assign them and leave them at 0. Several factory branches pass ids to the constructors of
     * other command classes instead.
     */
    protected int mIconId;
    protected int mTitleId;

    public int getAction() {
        return mAction;
    }

    /**
     * Default of true; ManageAbilityFormCommand overrides it to return false.
     */
    public boolean isNeedCloseImmediately() {
        return true;
    }

    /**
     * Performs the drop action.
     *
     * @param launcher launcher
     * @param info     LauncherItemInfo
     */
    public abstract void doAction(Launcher launcher, T info);

    /**
     * Returns the DropActionCommand matching the given action.
     *
     * @param itemInfo drop itemInfo
     * @param action   drop action
     * @return DropActionCommand, or null if no action matches
     */
    public static DropActionCommand getDropActionCommand(ItemInfo itemInfo, int action) {
        // Compares the code against a fixed set of values, one branch each. Codes 6, 15, 16 and
        // 17, negative codes and codes above 20 match nothing and return null, so callers must
        // check for null. Only codes 13, 14 and 20 pass itemInfo on. For example, code 12 builds a
        // dislike command with a fixed title string and icon, whatever the item is.
        if (action == 0) {
            return new ShareCommand();
        } else if (action == 1) {
            return new UninstallCommand();
        } else if (action == 2) {
            return new RemoveCommand();
        } else if (action == 3) {
            return new CloseCloneCommand();
        } else if (action == 4) {
            return new DropScreenCommand();
        } else if (action == 5) {
            return new RemoveWidgetCommand();
        } else if (action == 7) {
            return new RemoveRecentIconCommand();
        } else if (action == 8) {
            return new OpenMultiWindowCommand();
        } else if (action == 9) {
            return new RemoveAbilityFormCommand();
        } else if (action == 10) {
            return new ManageAbilityFormCommand();
        } else if (action == 11) {
            return new EditAbilityFormCommand();
        } else if (action == 12) {
            return new DislikeSpecificRecommendationCommand(R.string.power_save_dislike_state_title,
                    R.drawable.ic_dislike);
        } else if (action == 14) {
            return new PinSpecificRecommendationCommand(itemInfo);
        } else if (action == 13) {
            return new DynamicMenuCommand(itemInfo);
        } else if (action == 20) {
            return new PortfolioCardDislikeCommand(itemInfo);
        } else if (action == 18) {
            return new FormStackDislikeServiceCommand(R.string.power_save_dislike_state_title, R.drawable.ic_dislike);
        } else if (action == 19) {
            return new FormStackAddRecommendToFormStackCommand(
                    R.string.form_stack_add_recommend_servcie, R.drawable.ic_add_form_to_form_stack);
        } else {
            Logger.info(TAG, "No match action");
            return null;
        }
    }

    public int getIconId() {
        return mIconId;
    }

    public int getTitleId() {
        return mTitleId;
    }

    /**
     * Climbs from the long-clicked view through its parents and stops at the first
     * AbilityFormStackView. The long-clicked view itself is checked first, so a long click on the
     * stack view matches at once. The result is empty when the launcher or long-clicked view is
     * null, or when no view in the chain matches.
     */
    protected Optional<AbilityFormStackView> getFormStackView(Launcher launcher) {
        if (launcher == null || launcher.getLongClickedView() == null) {
            return Optional.empty();
        }
        View targetView = launcher.getLongClickedView();
        AbilityFormStackView formStackView = null;
        while (formStackView == null && targetView != null) {
            if (targetView instanceof AbilityFormStackView) {
                formStackView = (AbilityFormStackView) targetView;
            }
            // The top of the hierarchy has a parent that is not a View, such as the window's root,
            // so the loop ends there instead of casting it.
            if (!(targetView.getParent() instanceof View)) {
                break;
            }
            targetView = (View) targetView.getParent();
        }
        return Optional.ofNullable(formStackView);
    }

    /**
     * Removes an item from the hotseat's recent area by finding the view at the item's own cell
     * and passing it to the hotseat implementation.
     */
    public static class RemoveRecentIconCommand extends DropActionCommand<ShortcutInfo> {
        public RemoveRecentIconCommand() {
            mAction = 7;
        }

        @Override
        public void doAction(Launcher launcher, ShortcutInfo info) {
            // Each lookup in the chain can be null: the launcher, the item, the hotseat, its
            // implementation, the recent layout, or that layout's parent. Any null ends the
            // command quietly.
            if ((launcher == null) || (info == null)) {
                return;
            }
            Hotseat hotseat = launcher.getHotseat();
            if ((hotseat == null) || (hotseat.getHotseatImpl() == null)) {
                return;
            }
            CellLayout recentLayout = hotseat.getRecentLayout();
            if ((recentLayout == null) || (recentLayout.getParent() == null)) {
                return;
            }
            // The view is found only by cell coordinates, so the item's cellX and cellY must still
            // match its place in the recent layout.
            View tempView = recentLayout.getChildAt(info.getCellX(), info.getCellY());
            hotseat.getHotseatImpl().removeRecentView(tempView, true, true, true);
        }
    }

    /**
     * Sends the item's launch intent to ActivityManagerEx with type 3, wrapped in a Bundle under
     * the key "intent". The launcher argument is not used.
     */
    public static class OpenMultiWindowCommand extends DropActionCommand<ShortcutInfo> {
        public OpenMultiWindowCommand() {
            mAction = 8;
        }

        @Override
        public void doAction(Launcher launcher, ShortcutInfo shortcutInfo) {
            if (shortcutInfo == null) {
                return;
            }
            // Intent.addFlags returns the same Intent object. The NEW_TASK flag is therefore also
            // added to the intent stored on the shortcut.
            Intent presetIntent = shortcutInfo.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent", presetIntent);
            ActivityManagerEx.setMultiDisplayParamsWithType(3, bundle);
        }
    }

    /**
     * Picks the uninstall path from VersionUtil.isOversea(). If true it opens the system uninstall
     * activity, otherwise it shows the launcher's own dialog with type 7. Event 2026 is reported
     * when the request is made, whether or not the user goes on to uninstall.
     */
    public static class CloseCloneCommand extends DropActionCommand<ShortcutInfo> {
        public CloseCloneCommand() {
            mAction = 3;
        }

        @Override
        public void doAction(Launcher launcher, ShortcutInfo info) {
            if (VersionUtil.isOversea()) {
                ActivityUtil.startApplicationUninstallActivity(launcher, info);
            } else {
                launcher.showUninstallAppDialog(info, 7);
            }
            LauncherReporter.reportData(launcher, 2026,
                    "{\"packageName\":\"%s\"}", DropActionHelper.getPackageName(info));
        }
    }

    public static class ShareCommand extends DropActionCommand<ShortcutInfo> {
        public ShareCommand() {
            mAction = 0;
        }

        @Override
        public void doAction(Launcher launcher, ShortcutInfo info) {
            // An item with no package name cannot be shared, so the command logs the item and
            // stops.
            String packageName = DropActionHelper.getPackageName(info);
            if (TextUtils.isEmpty(packageName)) {
                Logger.err(TAG, "doAction: share failed " + info);
                return;
            }
            // Activities are listed for the item's user, so the APK path comes from the matching
            // profile. An empty list means there is nothing to share.
            List<LauncherActivityInfoCompat> activities =
                    LauncherAppsCompat.getInstance(launcher).getActivityList(packageName, info.getUser());
            if (activities.size() == 0) {
                Logger.warn(TAG,
                        " doAction activities size null ; packageName :" + packageName + " info.user :"
                                + info.getUser());
                return;
            }
            // Takes the APK path from the first activity's application info. All activities of one
            // package share the same application, so any entry would give this path.
            String sourceDir = activities.get(0).getApplicationInfo().sourceDir;

            // Only the small sourceDir and packageName values are passed into the thread-pool
            // task. The share call and event 2024 run off the calling thread, and the event is
            // sent after share returns.
            ThreadPoolManager.executeRunnable(() -> {
                File sourceDirFile = new File(sourceDir);
                DropActionHelper
                        .share(launcher, sourceDirFile, launcher.getResources().getString(R.string.share_label),
                                packageName);
                LauncherReporter
                        .reportData(launcher, 2024, "{\"packageName\":\"%s\"}",
                                packageName);
            }, "DropActionCommand.doAction");

        }
    }

    /**
     * Checks the conditions in a fixed order, and the first one that matches decides the outcome.
     * Dialog types go as follows: HSL app 1, enterprise block 12, package-manager block 10, device
     * owner 10, other active admin 4, uninstall blocked 6, user restriction 11. After that come
     * the oversea dialog, a direct system uninstall for registered removable icons, and finally
     * type 1. For example, an app that is both an active admin and uninstall-blocked gets 4 or 10,
     * never 6.
     */
    public static class UninstallCommand extends DropActionCommand<ShortcutInfo> {
        public UninstallCommand() {
            mAction = 1;
        }

        @Override
        public void doAction(Launcher launcher, ShortcutInfo info) {
            if (HslAppManager.isSupportHsl() && HslAppManager.isHslApp(info)) {
                launcher.showUninstallAppDialog(info, 1);
            } else if (EnterpriseManager.isEnterpriseDisallowUninstallApk(info, launcher)) {
                // show the enterprise policy interception dialog
                launcher.showUninstallAppDialog(info, 12);
            } else if (DeleteDropTarget.isDevicePackageManagerBlocked(info)) {
                launcher.showUninstallAppDialog(info, 10);
            } else if (DeleteDropTarget.isActiveAdmin(info)) {
                String packageName = DropActionHelper.getPackageName(info);
                DevicePolicyManager devicePolManager = launcher.getSystemService(DevicePolicyManager.class);
                // An empty package name or a missing DevicePolicyManager makes the item count as
                // an ordinary active admin, so it gets type 4.
                if (!TextUtils.isEmpty(packageName) && devicePolManager != null && devicePolManager
                        .isDeviceOwnerApp(packageName)) {
                    launcher.showUninstallAppDialog(info, 10);
                } else {
                    launcher.showUninstallAppDialog(info, 4);
                }
            } else if (DeleteDropTarget.isUninstallBlocked(info)) {
                launcher.showUninstallAppDialog(info, 6);
            } else if (Utilities.hasUserRestriction(launcher, info)) {
                launcher.showUninstallAppDialog(info, 11);
            } else if (VersionUtil.isOversea()) {
                launcher.showUninstallAppdialogOversea(info);
            } else if (RemovableIconManager.getInstance(launcher).getIconInfo(info.getInfoPackageName()).isPresent()) {
                Logger.info(TAG, "doAction: uninstall " + info.getInfoPackageName());
                // ACTION_UNINSTALL_PACKAGE reads the target from a "package:" URI. Items that
                // RemovableIconManager knows about skip the launcher's dialogs and go straight to
                // the system uninstall flow.
                Uri uri = Uri.parse("package:" + info.getInfoPackageName());
                ActivityUtil.startActivityCommon(launcher, new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri));
            } else {
                launcher.showUninstallAppDialog(info, 1);
            }
            // Event 2025 is reported after every branch, even when the chosen dialog only explains
            // why uninstalling is blocked.
            LauncherReporter
                    .reportData(launcher, 2025, "{\"packageName\":\"%s\"}",
                            DropActionHelper.getPackageName(info));
            // One fixed package name also triggers an extra continuity-folder report with code
            // 1156.
            if ("com.huawei.hifolder".equals(info.getInfoPackageName())) {
                ContinuityFolderReporter.reportUninstallCloudFolderOpt(1156);
            }
        }
    }

    /**
     * Launches the item's app on the display whose id DropActionHelper.getPCDisplayId returns,
     * after a confirmation dialog when the helper enables one. It then schedules MKLauncher one
     * second later on the model's worker handler, unless that display counts as productive.
     */
    public static class DropScreenCommand extends DropActionCommand<ShortcutInfo> {
        /**
         * Holds the MKLauncher most recently scheduled by launchMK.
         */
        private MKLauncher mRunnable = null;

        public DropScreenCommand() {
            mAction = 4;
        }

        @Override
        public void doAction(Launcher launcher, ShortcutInfo shortcutInfo) {
            // The title is the app name used for the report, the dialog, the toast and the log
            // text. Without a title the command does nothing.
            if (shortcutInfo.getTitle() == null) {
                Logger.info(TAG, "What happened, no title?");
                return;
            }

            String appName = shortcutInfo.getTitle().toString();
            // Event 2020 is sent before any confirmation, so it also counts requests the user
            // cancels.
            LauncherReporter.reportData(launcher, 2020, "{\"packageName\":\"%s\"}", appName);

            if (DropActionHelper.isDropScreenDialogEnabled(launcher)) {
                // need drop screen dialog
                DropActionHelper
                        .showDropScreenDialog(launcher, appName, (confirmed) -> onDropScreenConfirm(confirmed, launcher,
                                shortcutInfo.getIntent(), appName, shortcutInfo.getUser()));
            } else {
                // don't need drop screen dialog
                startActivity(launcher, shortcutInfo.getIntent(), appName, shortcutInfo.getUser());
                // launchMK runs even when startActivity ended with the failure toast, because
                // startActivity returns no result.
                launchMK(launcher);
            }
        }

        /**
         * Called with the dialog's choice. A false value launches nothing and schedules nothing.
         */
        private void onDropScreenConfirm(boolean confirmed, Context context, Intent intent, String appName,
                UserHandleCompat user) {
            if (confirmed) {
                startActivity(context, intent, appName, user);
                launchMK(context);
            }
        }

        /**
         * Only a display id greater than Display.DEFAULT_DISPLAY (0) is tried. For example, an id
         * of 2 starts the app there with launch options, while 0 or -1 only logs the id. Any
         * exception during the launch is logged. Both of these cases end at the failure toast, and
         * only a successful launch returns early.
         */
        private void startActivity(Context context, Intent launchIntent, String appName, UserHandleCompat user) {
            int pcDisplayId = DropActionHelper.getPCDisplayId();
            if (pcDisplayId > Display.DEFAULT_DISPLAY && null != launchIntent) {
                try {
                    ActivityOptions options = ActivityOptions.makeBasic();
                    options.setLaunchDisplayId(pcDisplayId);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starts the activity as the item's user, so apps in another profile open in
                    // that profile.
                    ContextEx.startActivityAsUser(context, launchIntent, options.toBundle(), user.getUser());
                    DropActionHelper.showDropScreenToast(context, appName);
                    LauncherReporter
                            .reportData(context, 2022, "{\"appName\":\"%s\"}",
                                    appName);

                    // if productive launcher only need close pc launcher window
                    Optional.ofNullable(LauncherApplication.getActiveInstance()).map(LauncherApplication::getModel)
                            .flatMap(LauncherModel::getProductiveCallback)
                            .ifPresent(ProductiveCallback::dismissPcLauncherWindowByDropScreen);
                    return;
                } catch (ActivityNotFoundException ane) {
                    Logger.err(TAG, "startActivity failed.");
                } catch (SecurityException se) {
                    Logger.err(TAG, "startActivity failed for checking.");
                } catch (Exception e) {
                    Logger.err(TAG, "startActivity catch Exception");
                }
            } else {
                Logger.info(TAG,
                        String.format(Locale.ENGLISH, "startActivity pcDisplayId =%d", pcDisplayId));
            }

            LauncherApplication.showToast(R.string.drop_screen_failed_tip, Toast.LENGTH_SHORT);
        }

        /**
         * Skips a null context and, through isNeedLaunchMK, a productive display. Otherwise it
         * builds a new MKLauncher and posts it on LauncherModel's worker handler with a delay of
         * 1000 ms.
         */
        private void launchMK(Context context) {
            if (null == context) {
                return;
            }
            if (!isNeedLaunchMK()) {
                Logger.info(TAG, "isNeedLaunchMK is not need LaunchMK, so return.");
                return;
            }
            Handler handler = LauncherModel.getWorker();
            // post delay to start touchpad activity
            mRunnable = new MKLauncher(context);
            handler.removeCallbacks(mRunnable);
            handler.postDelayed(mRunnable, 1000L);
        }

        /**
         * Reads the display id again instead of reusing the one from the launch. It returns true
         * unless the reflective check reports a productive display.
         */
        private boolean isNeedLaunchMK() {
            int pcDisplayId = DropActionHelper.getPCDisplayId();
            return !isProductivePCDisplayId(pcDisplayId);
        }

        /**
         * Finds the platform class named in the code by reflection and calls its static
         * int-argument method. The receiver passed to Method.invoke is ignored for a static
         * method. Only a Boolean result is used. A missing class or method, any other result type,
         * or any exception leaves the answer false.
         */
        private boolean isProductivePCDisplayId(int displayId) {
            boolean isProductivePCDisplayId = false;
            try {
                final String hwActivityOptionsClassName = "com.huawei.android.app.HwActivityTaskManager";
                Class<?> hwClass = ReflectUtils.getClass(hwActivityOptionsClassName);
                final String isProductivePCDisplayCallName = "isProductivePCDisplayId";
                Method isProductivePCDisplayMethod =
                        ReflectUtils.getMethod(hwClass, isProductivePCDisplayCallName, int.class);
                if (isProductivePCDisplayMethod != null) {
                    Object isProductiveObj = isProductivePCDisplayMethod.invoke(hwClass,
                            displayId);
                    if (isProductiveObj instanceof Boolean) {
                        isProductivePCDisplayId = (boolean) isProductiveObj;
                    }
                }
            } catch (InvocationTargetException ive) {
                Logger.err(TAG, "isProductivePCDisplayId InvocationTargetException error");
            } catch (Exception e) {
                Logger.err(TAG, "isProductivePCDisplayId error");
            }
            return isProductivePCDisplayId;
        }

        /**
         * Deferred task that starts one fixed activity component with FLAG_ACTIVITY_NEW_TASK. It
         * keeps the context it was given until it runs.
         */
        private static class MKLauncher implements Runnable {
            private Context mContext;

            MKLauncher(Context context) {
                mContext = context;
            }

            @Override
            public void run() {
                if (null == mContext) {
                    return;
                }
                Logger.info(TAG, "launchMK todo start touchpad activity");
                Intent intent = new Intent();
                ComponentName mk = new ComponentName("com.huawei.desktop.systemui",
                        "com.huawei.systemui.mk.activity.ImitateActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(mk);
                // Only ActivityNotFoundException is caught here, which covers a device where the
                // component is not installed.
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.warn(TAG, "launchMK todo start touchpad activity ActivityNotFoundException");
                }
            }
        }
    }

    /**
     * Removable icons first need the user to confirm in a dialog with code 1000, and only then run
     * doActionImpl with withRemovableIcon set to true. Other icons are removed at once with the
     * flag false.
     */
    public static class RemoveCommand extends DropActionCommand<ShortcutInfo> {
        public RemoveCommand() {
            mAction = 2;
        }

        @Override
        public void doAction(Launcher launcher, ShortcutInfo shortcutInfo) {
            if (launcher == null || shortcutInfo == null) {
                Logger.warn(TAG, "RemoveCommand. doAction. param is null.");
                return;
            }
            if (RemovableIconManager.getInstance(launcher).isRemovable(shortcutInfo)) {
                launcher.showRemoveIconDialog(1000, shortcutInfo,
                        () -> doActionImpl(launcher, shortcutInfo, true));
            } else {
                doActionImpl(launcher, shortcutInfo, false);
            }
        }

        /**
         * Finds the item's cell layout from the launcher, falling back to CloudFolderUtil. With a
         * layout, the removal animates and afterDelete runs inside the database-delete callback.
         * Without one, the item is treated as a form-combination member: it is removed from its
         * group and afterDelete runs at once. The removal report is sent on both paths.
         */
        private void doActionImpl(final Launcher launcher, ShortcutInfo shortcutInfo, boolean withRemovableIcon) {
            CellLayout tempCellLayout = launcher.getCellLayoutOfIcon(shortcutInfo);
            if (tempCellLayout == null) {
                Logger.info(TAG, "tempCellLayout is null, try to get cellLayout from CloudFolderUtil");
                tempCellLayout = CloudFolderUtil.getCellLayoutOfIcon(launcher, shortcutInfo).orElse(null);
            }

            // Continuity items also leave their continuity app list before the view is removed.
            if (shortcutInfo instanceof ContinuityCutInfo) {
                ContinuityCutInfo cutInfo = (ContinuityCutInfo) shortcutInfo;
                cutInfo.removeContinuityApp(launcher, cutInfo);
            }

            // The dismiss reason is set before the removal starts, so any card folder that closes
            // because of this removal reads "iconRemoved".
            CardFolderReporter.setDismissReason("iconRemoved");

            // Clears the removable-icon record only for icons the user confirmed through the
            // removable dialog.
            Runnable afterDelete = () -> {
                if (withRemovableIcon) {
                    RemovableIconManager.getInstance(launcher)
                            .removeIcon(shortcutInfo.getInfoPackageName(), "user click");
                }
            };

            if (tempCellLayout != null) {
                removeAndRearrange(launcher, shortcutInfo, tempCellLayout, afterDelete);
                DownloadCutManager.deleteOobeWidget(launcher, shortcutInfo);
                // Item type 1 also drops its dynamic-icon registration. Type 14 items removed from
                // outside the recent layout are also taken off the productivity dock's recent
                // list.
                if (shortcutInfo.getItemType() == 1) {
                    DynamicIconManager.removeById(shortcutInfo);
                }
                if (shortcutInfo.getItemType() == 14
                        && tempCellLayout != launcher.getHotseat().getRecentLayout()) {
                    List<ShortcutInfo> recentshortcutList = new ArrayList<>(8);
                    recentshortcutList.add(shortcutInfo);
                    ProductivityDockUtilities.removeRecentIcon(recentshortcutList);
                }
            } else {
                Logger.info(TAG, "RemoveCommand info = " + shortcutInfo.toString());
                removeShortcutInfoFromFormCombination(shortcutInfo);
                LauncherReporterUtils.reportEditFormCombinationSubItem(launcher, shortcutInfo, 2);
                afterDelete.run();
            }
            reportDropActionToRemoveShortcut(launcher, shortcutInfo);
        }

        /**
         * Looks up the combination for the item's container through findOrMakeFormCombination and
         * removes the item from its group view. A null group view only logs a warning.
         */
        private void removeShortcutInfoFromFormCombination(ShortcutInfo shortcutInfo) {
            FormCombinationGroupView formCombinationGroupView = LauncherModel
                    .findOrMakeFormCombination(LauncherModel.getFormCombinations(), shortcutInfo.getContainer())
                    .getGroupView();
            if (formCombinationGroupView == null) {
                Logger.warn(TAG, "removeShortcutInfo formCombinationGroupView is null");
                return;
            }
            formCombinationGroupView.removeItemFromFormCombination(shortcutInfo, true);
        }

        /**
         * Returns early for null inputs and for CombinationShortcutInfo items, so those removals
         * send no event 2027.
         */
        private void reportDropActionToRemoveShortcut(Launcher launcher, ShortcutInfo shortcutInfo) {
            if (launcher == null || launcher.getWorkspace() == null || shortcutInfo == null
                    || shortcutInfo instanceof CombinationShortcutInfo) {
                return;
            }
            String title = shortcutInfo.getTitle() != null ? shortcutInfo.getTitle().toString() : "";
            int cellX = shortcutInfo.getCellX();
            int cellY = shortcutInfo.getCellY();
            // desktop items report the screen index instead of the screen id
            long screen = shortcutInfo.getContainer() == -100L ?
                    launcher.getWorkspace().getScreenIndexById(shortcutInfo.getScreenId()) :
                    shortcutInfo.getScreenId();
            LauncherReporter.reportData(launcher, 2027,
                    "{\"packageName\":\"%s\", \"title\":\"%s\", \"cellX\":\"%s\", \"cellY\":\"%s\", \"screenId\":\"%s\"}",
                    DropActionHelper.getPackageName(shortcutInfo), title, cellX, cellY, screen);
        }

        /**
         * Removes the view at the item's cell and lets the layout rearrange around the gap. The
         * database delete, folder cleanup and afterDelete run in the rearrange callback, inside
         * the animation callback. If the card-folder conversion or the cell lookup fails, it
         * returns before anything is removed, so afterDelete never runs.
         */
        private void removeAndRearrange(Launcher launcher, ShortcutInfo shortcutInfo, CellLayout tempCellLayout,
                Runnable afterDelete) {
            if (launcher == null || shortcutInfo == null || tempCellLayout == null) {
                return;
            }
            int tempCellX = shortcutInfo.getCellX();
            int tempCellY = shortcutInfo.getCellY();
            long screenId = shortcutInfo.getScreenId();
            if (tempCellLayout instanceof CardFolderCellLayout) {
                // Card folder layouts use their own grid. The conversion result must hold at least
                // x, y and screen id in that order, or nothing is removed.
                int[] result = CardFolderUtils
                        .changeFolderCellToCardFolderCell(launcher, shortcutInfo, (CardFolderCellLayout) tempCellLayout);
                if (result.length < 3) {
                    return;
                }
                tempCellX = result[0];
                tempCellY = result[1];
                screenId = result[2];
            }

            // remove
            View v = tempCellLayout.getChildAt(tempCellX, tempCellY);
            if (v == null) {
                return;
            }
            // The coordinates may be reassigned above, so effectively final copies are taken for
            // the lambdas to capture.
            long finalScreenId = screenId;
            int finalTempCellX = tempCellX;
            int finalTempCellY = tempCellY;
            tempCellLayout.removeViewWithAnimation(v, shortcutInfo.getContainer(), () -> {
                tempCellLayout.rearrangeAfterRmItem(finalScreenId, finalTempCellX, finalTempCellY,
                        shortcutInfo.getContainer(), () -> {
                            ModelWriter.deleteItemFromDatabase(launcher, shortcutInfo);
                            // A positive container type means the item sits in a folder, which
                            // must also drop it from its contents.
                            if (shortcutInfo.getContainerType() > 0) {
                                removeFromFolderIfPossible(launcher, shortcutInfo);
                            }
                            if (afterDelete != null) {
                                afterDelete.run();
                            }
                        });

                // Runs in the animation callback right after rearrangeAfterRmItem is started, not
                // inside its completion callback.
                checkToResetHotseat(launcher, shortcutInfo);
            });
        }

        /**
         * Only applies to hotseat items (container -101). The child count is read before
         * resetHotseatLayout because the reset changes it. That earlier count is stored as the
         * hotseat X count, and the settings are saved.
         */
        private void checkToResetHotseat(Launcher launcher, ShortcutInfo shortcutInfo) {
            if (shortcutInfo == null || launcher == null || launcher.getHotseat() == null) {
                return;
            }
            if (shortcutInfo.getContainer() == -101L) {
                int originHotseatX = launcher.getHotseat().getLayoutChildCount();
                launcher.resetHotseatLayout(Settings.getOrientationEnabled());
                launcher.getHotseat().setResetDockLayout(false);
                Settings.setHotseatCellcountX(originHotseatX);
                LauncherApplication.getActiveInstance().getSettings().save();
            }
        }

        /**
         * Acts only when the folder exists in the model and its workspace view is a FolderIcon.
         * setNeedEmptyFolder(false) is set before folderInfo.remove.
         */
        private void removeFromFolderIfPossible(Launcher launcher, ShortcutInfo shortcutInfo) {
            Workspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                return;
            }
            FolderInfo folderInfo = LauncherModel.findFolderById(shortcutInfo.getContainer());
            if (folderInfo != null && workspace.getViewForTag(folderInfo) instanceof FolderIcon) {
                FolderManager.getInstance().setNeedEmptyFolder(false);
                folderInfo.remove(shortcutInfo);
            }
        }
    }

    /**
     * Does not delete the widget directly. It opens a PopupDeleteWidgetDialogHelper dialog for it,
     * and a null item only logs an error.
     */
    public static class RemoveWidgetCommand extends DropActionCommand<LauncherAppWidgetInfo> {
        public RemoveWidgetCommand() {
            mAction = 5;
        }

        @Override
        public void doAction(Launcher launcher, LauncherAppWidgetInfo launcherAppWidgetInfo) {
            if (launcherAppWidgetInfo == null) {
                Logger.err(TAG, " doAction info is null");
                return;
            }

            PopupDeleteWidgetDialogHelper deleteWidgetDialogHelper =
                    new PopupDeleteWidgetDialogHelper();
            deleteWidgetDialogHelper.createDialog(launcher, launcherAppWidgetInfo);
        }
    }

    /**
     * Sends report code 2 first. Forms with a non-negative container that fail the suggestion-form
     * check are removed directly from their stack group and then from their combination group, and
     * either or both may apply. All other forms go through a delete dialog. A non-negative
     * container in neither group is only logged.
     */
    private static class RemoveAbilityFormCommand extends DropActionCommand<LauncherAbilityFormInfo> {
        RemoveAbilityFormCommand() {
            mAction = 9;
        }

        @Override
        public void doAction(Launcher launcher, final LauncherAbilityFormInfo launcherAbilityFormInfo) {
            if (launcherAbilityFormInfo == null) {
                return;
            }
            AbilityFormReporterUtil
                    .reportLongClickFormStack(launcher, launcherAbilityFormInfo, 2);
            if (launcherAbilityFormInfo.getContainer() >= 0
                    && !AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(launcherAbilityFormInfo)) {
                boolean isInAbilityStackGroup = AbilityFormUtil.isInAbilityStackGroup(launcherAbilityFormInfo);
                if (isInAbilityStackGroup) {
                    removeAbilityFormInfoFromAbilityStackGroup(launcherAbilityFormInfo);
                }
                boolean isInAbilityCombinationGroup =
                        AbilityFormUtil.isInAbilityCombinationGroup(launcherAbilityFormInfo);
                Logger.info(TAG,
                        String.format(Locale.ENGLISH, "isInAbilityStackGroup:%b, isInAbilityCombinationGroup:%b",
                                isInAbilityStackGroup, isInAbilityCombinationGroup));
                if (isInAbilityCombinationGroup) {
                    removeAbilityFormInfoFromFormCombination(launcherAbilityFormInfo);
                }
            } else {
                PopupDeleteAbilityFormHelper<LauncherAbilityFormInfo> deleteAbilityFormDialogHelper =
                        new PopupDeleteAbilityFormHelper<>();
                deleteAbilityFormDialogHelper.createDialog(launcher, launcherAbilityFormInfo);
            }
        }

        private void removeAbilityFormInfoFromFormCombination(LauncherAbilityFormInfo launcherAbilityFormInfo) {
            FormCombinationGroupView formCombinationGroupView = LauncherModel
                    .findOrMakeFormCombination(LauncherModel.getFormCombinations(),
                            launcherAbilityFormInfo.getContainer())
                    .getGroupView();
            if (formCombinationGroupView == null) {
                Logger.warn(TAG, "removeAbilityFormInfo formCombinationGroupView is null");
                return;
            }
            Context context = formCombinationGroupView.getContext();
            LauncherReporterUtils.reportEditFormCombinationSubItem(context, launcherAbilityFormInfo, 2);
            formCombinationGroupView.removeItemFromFormCombination(launcherAbilityFormInfo, true);
        }

        /**
         * Uses the static Launcher.getLauncher() instead of a passed launcher. The stack removal
         * event is reported even when no launcher or form host is found.
         */
        private void removeAbilityFormInfoFromAbilityStackGroup(LauncherAbilityFormInfo launcherAbilityFormInfo) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null && launcher.getAbilityFormHost() != null) {
                launcher.getAbilityFormHost().deleteAbilityFormByClick(launcher, launcherAbilityFormInfo);
            }
            FormStackEventReporter eventReporter = new FormStackEventReporter();
            eventReporter.reportClickToRemove(0, null, launcherAbilityFormInfo);
        }
    }

    /**
     * mIsShow makes doAction do nothing once this instance has opened the full sheet. It is set
     * only on the sheet branch, so the variable-card branch can run again on the same instance.
     */
    private static class ManageAbilityFormCommand extends DropActionCommand<ItemInfo> {
        boolean mIsShow = false;

        ManageAbilityFormCommand() {
            mAction = 10;
        }

        @Override
        public boolean isNeedCloseImmediately() {
            return false;
        }

        @Override
        public void doAction(Launcher launcher, ItemInfo itemInfo) {
            if (mIsShow) {
                return;
            }
            String currentTopPkg = itemInfo.getInfoPackageName();
            // Only a versatile LauncherAbilityFormInfo from one fixed package name takes the
            // variable-card path. It records the form's host view for the exit animation before
            // starting that card. Every other item reports code 5 and opens AbilityFormFullSheet.
            if (itemInfo instanceof LauncherAbilityFormInfo && "com.huawei.android.thememanager"
                    .equals(currentTopPkg)  && ((LauncherAbilityFormInfo) itemInfo).isVersatileCard()) {
                LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
                ExitAppAnimationManager.getInstance()
                        .setExitAbilityPackageInfo(launcherAbilityFormInfo.getAbilityFormHostView());
                VariableCardItemUtils.startVariableCard(launcher, false);
            } else {
                AbilityFormReporterUtil
                        .reportLongClickFormStack(launcher, itemInfo, 5);
                AbilityFormFullSheet.show(launcher, itemInfo, true, false, false);
                mIsShow = true;
            }
        }
    }

}
