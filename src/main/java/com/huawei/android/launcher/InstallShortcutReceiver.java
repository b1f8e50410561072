/*
 * Places shortcuts and widgets on the desktop. Shortcuts arrive from an app's INSTALL_SHORTCUT
 * broadcast or from queueShortcut, and widgets arrive from queueWidget. Every shortcut passes
 * through addShortcut, which drops untitled and duplicate ones, refuses while items are still
 * binding, marks restricted, clone and malicious state, and may send fast apps to the continuity
 * folder. Otherwise installShortcut adds it to the live workspace or, when no workspace exists,
 * writes it straight to the database. installWidget needs a running launcher and searches the
 * current page, then each other page, for a free span.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.launcher.continuityfolder.ContinuityFolderManager;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.shortcut.RepeatShortcutCheckUtils;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Adds shortcuts and widgets to the workspace.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {
    /**
     * The only action onReceive acts on; broadcasts with any other action are ignored.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * An app's INSTALL_SHORTCUT broadcast: the shortcut it describes is added as a pinned one is.
     */
    @Override
    public void onReceive(Context context, Intent data) {
        // A null intent or a different action returns at once, so nothing reaches the model.
        if (data == null || !ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            return;
        }
        // The model turns the intent into a ShortcutInfo; a null result means nothing is added and
        // no toast is shown.
        ShortcutInfo info = ((LauncherApplication) context.getApplicationContext()).getModel()
                .infoFromShortcutIntent(context, data, null);
        if (info != null) {
            addShortcut(context, info);
        }
    }

    /**
     * install shortcut
     *
     * @param context context
     * @param shortcutInfo shortcutInfo
     */
    @SuppressLint("AvoidMax/Min")
    private static void installShortcut(Context context, ShortcutInfo shortcutInfo) {
        // Lookup the Launcher instance and model.
        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        LauncherModel model = app.getModel();
        // getLauncher can be null when no launcher activity is attached, and that case takes the
        // database branch below.
        Launcher launcher = model.getLauncher();
        boolean addShortcutSucceeded = false;

        // Add to the workspace if it's ready, or to the database if not
        if ((launcher != null) && (launcher.getWorkspace() != null)) {
            // The workspace picks the cell itself; a false return means no room, which leads to
            // the out-of-space toast and the failure broadcast at the end.
            addShortcutSucceeded = launcher.getWorkspace().addAppShortcut(shortcutInfo);

            // if we add shortcut successfully, should add mark picture to it.
            if (addShortcutSucceeded) {
                // The badge is added only after a successful workspace add, so a failed add leaves
                // the item unmarked.
                addBadge(shortcutInfo);
            }
        } else {
            // Launcher is not ready, write the shortcut to the database directly
            int defaultDesktopLayoutCell = Settings.getDefaultDesktopLayoutCell(
                LauncherApplication.getLauncherPolicy().getHomePageKey());
            // Screen ids read from the database for the current launcher type, looked up below by
            // the default home cell value.
            TreeMap<Integer, Long> workspaceScreens
                = ModelWriter.loadWorkspaceScreensDb(context, LauncherApplication.getLauncherPolicy().getLauncherType());
            final int workspaceScreensSize = workspaceScreens.size();
            long screenId;
            // With no screens recorded, the default value is clamped into 0..max_screens-1 and
            // used as the screen id; for example, default 5 with max_screens 3 gives
            // min(max(5,0),2) = 2, and default -1 gives 0.
            if (workspaceScreensSize <= 0) {
                int maxScreenCount = context.getResources().getInteger(R.integer.max_screens);
                screenId = Math.min(Math.max(defaultDesktopLayoutCell, 0), (maxScreenCount - 1));
                Logger.warn("InstallShortcutReceiver", " workspace screens db has not built yet !");
            } else {
                Long screenLong = workspaceScreens.get(defaultDesktopLayoutCell);
                if (screenLong == null) {
                    // The default value has no entry, so it is clamped into 0..size; for example,
                    // default 7 with 4 screens gives min(7,4) = 4.
                    screenId = Math.min(Math.max(defaultDesktopLayoutCell, 0), workspaceScreensSize);
                } else {
                    screenId = screenLong.longValue();
                }
            }
            GridCell desktopGridCell = new GridCell(-100L, screenId, -1, -1);
            ModelWriter.addItemToDatabase(context, shortcutInfo, desktopGridCell, false);
            // The database path counts as success without checking the result of the write, so it
            // always reaches the installed toast.
            addShortcutSucceeded = true;
        }
        Logger.info("InstallShortcutReceiver", String.format(Locale.ENGLISH,
            "installShortcut %s, info=%s", addShortcutSucceeded ? "success" : "failed", shortcutInfo));
        if (addShortcutSucceeded && shortcutInfo != null) {
            // The installed toast is skipped only when the check returns true, which also clears
            // its setting, so this happens at most once.
            if (!checkCreateXiaoYiShowToastOOBE(context, shortcutInfo)) {
                LauncherApplication.showToast(
                    context.getString(R.string.shortcut_installed_toast, shortcutInfo.getTitle()),
                    Toast.LENGTH_SHORT);
            }
            // Reports the placement to the pin-request flow, then asks the continuity folder
            // manager to remove its fast-app entry for this shortcut.
            PinRequestManager.accept();
            ContinuityFolderManager.getInstance().removeFastAppItemInContinuityFolder(shortcutInfo);
        } else {
            LauncherApplication.showToast(context.getString(R.string.out_of_space_screen), Toast.LENGTH_SHORT);
            // The failure broadcast goes only to receivers holding the named permission.
            Intent intent = new Intent("com.android.launcher.action.INSTALL_FAILED");
            context.sendBroadcast(intent,
                "com.huawei.android.launcher.permission.ONEKEYCLEAN");
        }
    }

    /**
     * check create HiVoice shortcut show toast in OOBE.
     *
     * @param context context
     * @param shortcutInfo shortcut info
     * @return true no need show toast
     */
    private static boolean checkCreateXiaoYiShowToastOOBE(Context context, ShortcutInfo shortcutInfo) {
        // Only the deep shortcut id and the stored setting decide the result; true tells the
        // caller to skip the toast.
        String shortcutId = shortcutInfo.getDeepShortcutId();
        if ("HiVoice_shortcut".equals(shortcutId) && Settings.isCreateXiaoYiShortcutOOBE (context)) {
            Logger.info("InstallShortcutReceiver", "checkCreateXiaoYiShowToastOOBE, no need show toast");
            // Storing "false" makes later calls return false, so only the first matching install
            // is silent.
            Settings.putCreateXiaoYiShortcutOOBEValue(context, "false");
            return true;
        }
        return false;
    }

    /**
     * add mark bitmap for shortcut.
     *
     * @param shortcutInfo shortcutInfo
     */
    private static void addBadge(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return;
        }
        Intent intent = shortcutInfo.mIntent;
        if (intent != null) {
            ComponentName component = intent.getComponent();
            // Only a component whose package is a protected app gets the flag and mark; shortcuts
            // without a component are left unchanged.
            if (component != null && TrustSpaceAppManager.isIntentProtectedApp(component.getPackageName())) {
                // If the shortcut is Trust-space "safety box" shortcut.
                shortcutInfo.isTrustSpaceApp = true;

                // show trust space mark icon in shortcut
                MarkBitmapUtils.addOrRemoveMarkIconInContainer(
                    shortcutInfo, "add_trustspace_mark_flag");
            }
        }
    }

    /**
     * add shortcut
     *
     * @param context context
     * @param justItem justItem
     */
    private static void addShortcut(Context context, ShortcutInfo justItem) {
        if (justItem == null) {
            return;
        }
        // A shortcut with no title is dropped with a warning; the toasts below format the title.
        if (justItem.getTitle() == null) {
            Logger.warn("info.tilte is null, info.intent=" + justItem.mIntent);
            return;
        }
        Logger.info("InstallShortcutReceiver", "addShortcut: adding " + justItem);

        // Skip shortcuts that already exist
        if (RepeatShortcutCheckUtils.shortcutExists(context, justItem)) {
            // The duplicate toast is suppressed on overseas builds and in VR mode, but the
            // duplicate is dropped in every case.
            if (!VersionUtil.isOversea() && !FeatureUtil.getVrModeState(context)) {
                LauncherApplication.showToast(
                    context.getString(R.string.shortcut_duplicate_toast, justItem.getTitle()),
                    Toast.LENGTH_SHORT);
            }
            return;
        }

        // A null launcher passes this check, and installShortcut then writes the item to the
        // database.
        Launcher mLauncher = getLauncherObject();
        // While the desktop is still binding, the request is refused with a loading toast rather
        // than kept for later.
        if (mLauncher != null && !mLauncher.isFinishBindItem()) {
            // desktop is still binding items
            LauncherApplication.showToast(R.string.content_loading_toast, Toast.LENGTH_SHORT);
            return;
        }
        // Mark restricted apps.
        ComponentName componentName = justItem.mIntent.getComponent();
        // Intents without an explicit component skip the restricted check.
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            if (RestrictedAppUtilities.checkIsRestricted(packageName)) {
                justItem.setIsRestrictedApp(true);
            }
        }

        // show badge to shortcut
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(justItem, "add_clone_mark_flag");
        // Marks are applied before the branch, so both the continuity folder path and the desktop
        // path store a marked item.
        MaliciousAppHelper.addMaliciousMarkIfNeeded(justItem);
        // install the fast application to continuity folder
        if (ContinuityFolderManager.getInstance().moveFastAppToContinuityFolder(justItem)) {
            // When the manager takes the fast app, it is written with the container, screen and
            // cell the item carries after the move, and installShortcut is skipped, so no
            // installed toast appears.
            GridCell desktopGridCell = new GridCell(
                justItem.getContainer(), justItem.getScreenId(), justItem.getCellX(), justItem.getCellY());
            ModelWriter.addItemToDatabase(context, justItem, desktopGridCell, false);
            Logger.info("InstallShortcutReceiver", String.format(Locale.ENGLISH,
                "installContinuityFolderFastApp success, info=%s, ", justItem));
            PinRequestManager.accept();
            return;
        }

        installShortcut(context, justItem);
    }

    /**
     * queueShortcut
     *
     * @param context context
     * @param item item
     * @param duplicate duplicate
     */
    public static void queueShortcut(Context context, final ShortcutInfoCompat item, boolean duplicate) {
        // The icon is built with the duplicate flag, and the result then goes through the same
        // checks as a broadcast shortcut.
        ShortcutInfo shortcutInfo = ShortcutInfo.createDeepShortcut(item);
        shortcutInfo.setIcon(LauncherIcons.createShortcutIcon(item, context, duplicate));
        addShortcut(context, shortcutInfo);
    }

    /**
     * queueWidget
     *
     * @param context context
     * @param widgetInfo widgetInfo
     */
    public static void queueWidget(Context context, LauncherAppWidgetProviderInfo widgetInfo) {
        PendingAddWidgetInfo pendingAddWidgetInfo = new PendingAddWidgetInfo(widgetInfo);
        installWidget(context, pendingAddWidgetInfo);
    }

    /**
     * install widget
     *
     * @param context context
     * @param pendingInfo pendingInfo
     */
    private static void installWidget(Context context, PendingAddWidgetInfo pendingInfo) {
        // Unlike shortcuts, widgets have no database fallback, so without a launcher the request
        // is dropped silently.
        Launcher launcher = getLauncherObject();
        if (launcher == null) {
            return;
        }
        if (!launcher.isFinishBindItem()) {
            LauncherApplication.showToast(R.string.content_loading_toast, Toast.LENGTH_SHORT);
            return;
        }

        Workspace workspace = launcher.getWorkspace();
        int screenId = launcher.getCurrentWorkspaceScreen();
        // screenIndex keeps the current page index because screenId is reused as the loop counter
        // below.
        int screenIndex = screenId;
        long targetScreenId = workspace.getScreenIdByIndexAdaptRtl(screenId);
        CellLayout targetLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        if (targetLayout == null) {
            return;
        }
        // findCellForSpan fills this array with the x and y of the free cell it finds.
        int[] targetLayoutPos = new int[2];
        boolean findSuccess = targetLayout.findCellForSpan(targetLayoutPos, pendingInfo.getSpanX(),
            pendingInfo.getSpanY());
        if (!findSuccess) {
            // loop other screen to find valid cell for the widget
            int screenCount = LauncherModel.getBgScreenOrder().size();
            // Pages are walked from index 0; the current page, already tried, and children that
            // are not CellLayout are skipped.
            for (screenId = 0; screenId < screenCount; screenId++) {
                targetLayoutPos = new int[2];
                View screenChild = workspace.getChildAt(screenId);
                if (!(screenChild instanceof CellLayout) || screenId == screenIndex) {
                    continue;
                }
                CellLayout childView = (CellLayout) screenChild;
                findSuccess = childView.findCellForSpan(targetLayoutPos, pendingInfo.getSpanX(), pendingInfo.getSpanY());
                if (findSuccess) {
                    // The first page with room wins, and its index is mapped to a screen id the
                    // same way the current page was.
                    targetScreenId = workspace.getScreenIdByIndexAdaptRtl(screenId);
                    break;
                }
            }
        }

        // there is no valid cell for the widget, tell user desktop is full
        if (!findSuccess) {
            LauncherApplication.showToast(context.getString(R.string.out_of_space_screen), Toast.LENGTH_SHORT);
        } else {
            CellLayout addingScreenLayout = workspace.getScreenById(targetScreenId);
            // A plus screen is turned into a real screen first, the quick navigation view is
            // redrawn, and the id is read back from the layout after the conversion.
            if (addingScreenLayout != null && addingScreenLayout.isPlusScreen()) {
                workspace.addNewScreenByPlusScreen(addingScreenLayout);
                launcher.getQuickNaviView().invalidate();
                targetScreenId = workspace.getScreenIdByCellLayout(addingScreenLayout);
            }
            // targetLayoutPos holds the cell found on the chosen page.
            launcher.getWorkspace().addPendingAddItemInfoToDesktop(
                pendingInfo, -100L, targetScreenId, targetLayoutPos);
        }
    }

    /**
     * <return the Launcher object>
     */
    private static Launcher getLauncherObject() {
        // Each step may be null, so callers get null rather than an exception when the app or
        // model is not up.
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return null;
        }
        LauncherModel model = app.getModel();
        if (model == null) {
            return null;
        }
        return model.getLauncher();
    }
}
