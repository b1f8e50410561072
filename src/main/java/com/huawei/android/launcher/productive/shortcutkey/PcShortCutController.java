/*
 * Turns shortcut-key messages received through ITaskCallback into launcher actions, all handled by
 * one shared instance. Each message's arg1 code picks a branch in receiveShortcutKey. Most
 * branches first dismiss other windows through PcWindowSwitch, then toggle the search window, the
 * app list or the recent-tasks panel, or return the launcher to its normal state. Recents toggling
 * is throttled by the time of the last accepted toggle. Alt-Tab handling stores the held Alt
 * modifiers so that a later Alt key event can open the focused task. A flag lets register and
 * unregister run only when registration is in the opposite state.
 */
package com.huawei.android.launcher.productive.shortcutkey;

import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SearchView;

import com.huawei.android.launcher.productive.PcHomeDialog;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.allapp.PcAllAppsContainerView;
import com.huawei.android.launcher.productive.dock.PcDockController;
import com.huawei.android.launcher.productive.hisearch.PcSearchBarView;
import com.huawei.android.launcher.productive.hisearch.utils.PcSearchUtils;
import com.huawei.android.launcher.productive.remote.ITaskCallback;
import com.huawei.android.launcher.productive.remote.PcWindowSwitch;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherStateManager;
import com.huawei.android.launcher.productive.rencent.utils.PcProductivityUtilities;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.report.PcReporter;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcActivityUtils;
import com.huawei.android.launcher.removableicon.RemoveIconDialog;
import com.huawei.android.launcher.uninstall.UninstallDialogHelper;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * ShortCutController
 */
public class PcShortCutController implements ITaskCallback {
    private static final String TAG = "PcShortCutController ";

    /**
     * Created eagerly as the single instance, so every caller shares the timestamp, registration
     * flag and held-modifier state below.
     */
    private static final PcShortCutController INSTANCE = new PcShortCutController();

    /**
     * Elapsed-realtime of the last recents toggle that was accepted; it starts at 0, so the first
     * toggle passes once the device has been up at least 600 ms.
     */
    private long mLastActionShowOrHideRecentsTime;

    /**
     * Keeps registerListener and unRegisterListener from calling register or unregister twice in a
     * row.
     */
    private boolean mIsRegistSuccess = false;

    /**
     * Modifier bits, with Shift removed, captured from an Alt-Tab event where only Alt was held; 0
     * means no Alt-Tab sequence is in progress, and isAltKey then returns false.
     */
    private int mRecentAppsHeldModifiers;

    private PcShortCutController() {
    }

    public static PcShortCutController getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores null messages and does nothing while no launcher exists; otherwise it dispatches on
     * arg1, and code 20 also restores the dock and search bar after the window dismissal.
     */
    @Override
    public void receiveShortcutKey(Message message) {
        if (message == null) {
            Logger.warn(TAG, "receiveShortcutKey input param is null.");
            return;
        }
        int key = message.arg1;
        Logger.info(TAG, "receiveShortcutKey shortcutKey:" + key);

        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return;
        }
        // the shortcut action arrives as a numeric code in arg1
        switch (key) {
            // dismiss pc launcher other window
            case 1:
            case 2:
            case 14:
            case 15:
            case 20:
                launcher.getPcWindowSwitch().dismissPcLauncherWindow();
                break;
            // Clears windows through the window switch, naming GLOBAL_SEARCH, before
            // openOrCloseHiSearch uses whether the search activity is running to decide between
            // closing and opening it.
            case 5:
                PcWindowSwitch pcWindowSwitch = launcher.getPcWindowSwitch();
                pcWindowSwitch.dismissPcLauncherWindow(PcWindowSwitch.WindowName.GLOBAL_SEARCH);
                launcher.getPcWindowSwitch().dismissOtherAppWindow(PcWindowSwitch.WindowName.GLOBAL_SEARCH);
                openOrCloseHiSearch();
                break;
            case 7:
                PcLauncherModel model = launcher.getModel();
                if (model != null && model.isLoaderTaskRunning()) {
                    // if load all apps in progress. not open all apps panel.
                    return;
                }
                launcher.getPcWindowSwitch().dismissPcLauncherWindow(PcWindowSwitch.WindowName.APPS_LIST);
                openOrCloseApps();
                break;
            case 8:
                long curTime = SystemClock.elapsedRealtime();
                long elapsedTime = curTime - mLastActionShowOrHideRecentsTime;
                // A toggle within 600 ms of the last accepted one is dropped without moving the
                // timestamp; e.g. last at 10000 and now 10450 gives 450, which is below 600 and
                // dropped, while 10600 gives exactly 600 and passes.
                if (elapsedTime < 600L) {
                    Logger.warn(TAG, "ACTION_SHOW_OR_HIDE_RECENTS drop, elapsedTime = " + elapsedTime
                            + " , and it's less than 600");
                    return;
                }
                // Updated only for accepted toggles, so a burst of rapid presses cannot keep
                // extending the blocked window.
                mLastActionShowOrHideRecentsTime = curTime;
                launcher.getPcWindowSwitch().dismissPcLauncherWindow(PcWindowSwitch.WindowName.RECENT);
                openOrCloseRecent();
                break;
            case 9:
                launcher.getPcWindowSwitch().dismissPcLauncherWindow(PcWindowSwitch.WindowName.RECENT);
                // A non-KeyEvent payload becomes null, which switchRecentView rejects, but only
                // after the recent window dismissal has already run.
                KeyEvent altTab = message.obj instanceof KeyEvent ? (KeyEvent) message.obj : null;
                Logger.info(TAG, "receiveShortcutKey ALT_TAB event:" + altTab);
                switchRecentView(altTab);
                break;
            // Closes one dialog layer, then the right menu, then moves to NORMAL only if the
            // launcher is in another state and a state manager exists.
            case 18:
            case 19:
                closePcHomeDialog();
                // dismiss right menu.
                PcRightMenuListener.getInstance().dismissRightMenu();
                // back to home.
                PcLauncherState nowState = PcLauncherState.NORMAL;
                if (!launcher.isInState(nowState) && launcher.getStateManager() != null) {
                    launcher.getStateManager().goToState(nowState);
                }
                break;
            case 13:
                // Only a KeyEvent payload is acted on; openFocusTask then checks that it is an Alt
                // key event following Alt-Tab.
                KeyEvent eventASstring = message.obj instanceof KeyEvent ? (KeyEvent) message.obj : null;
                if (eventASstring != null) {
                    Logger.info(TAG, "receiveShortcutKey ALT_UP event:" + eventASstring);
                    openFocusTask(eventASstring);
                }
                break;
            default:
                break;
        }
        // Runs after the switch, so code 20 first goes through the shared dismissal branch and
        // then makes the desktop views visible.
        if (key == 20) {
            makeDesktopViewsShowing();
        }
    }

    /**
     * Calls showOrHideDock with 1 before looking up the launcher, so that call happens even when
     * no launcher exists; the search bar is set visible only if it is currently hidden.
     */
    private void makeDesktopViewsShowing() {
        showOrHideDock(1);
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return;
        }
        PcSearchBarView pcSearchBarView = launcher.getPcSearchBarView();
        if (pcSearchBarView != null && pcSearchBarView.getVisibility() != View.VISIBLE) {
            pcSearchBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes one layer per call, checked in priority order: uninstall and remove dialogs, then the
     * right menu, then an opened folder, then app-list search, and finally the home dialog itself.
     * Each match returns early, so later layers stay open until the next press.
     */
    private void closePcHomeDialog() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return;
        }
        // deal with uninstall dialog/delete dialog/removable icon dialog
        if (launcher.isUninstallDialogShowingStatus()) {
            UninstallDialogHelper.dismissUninstallDialog(launcher);
            RemoveIconDialog.dismissDialog(launcher);
            launcher.setUninstallDialogShowingStatus(false);
            PcAllAppsContainerView appsView = launcher.getAppsView();
            // if enter searching status, clear focus
            SearchView searchView = Optional.ofNullable(appsView).
                    map(PcAllAppsContainerView::getSearchUiManager).
                    map(searchUiManager -> searchUiManager.getEditTextView()).
                    orElse(null);
            if (searchView != null && appsView.isSearchingState()) {
                searchView.clearFocus();
            }
            return;
        }
        // deal with long-click dialog, rightmenu, searchmode and other statues
        PcHomeDialog pcHomeDialog = launcher.getPcHomeDialog();
        if (PcRightMenuListener.getInstance().isShowing()) {
            // set click shortcut to dismiss menu
            pcHomeDialog.setShortCutToDismiss(true);
            PcRightMenuListener.getInstance().dismissRightMenu();
            return;
        }
        if (pcHomeDialog != null && pcHomeDialog.hasOpenedFolder()) {
            pcHomeDialog.closeOpenedFolder();
            return;
        }
        PcAllAppsContainerView appsView = launcher.getAppsView();
        if (appsView != null && appsView.isSearchingState()) {
            appsView.exitSearching(true);
            // update hover item when dismiss all apps.
            PcRightMenuListener.getInstance().dismissHover();
            return;
        }
        if (pcHomeDialog != null && pcHomeDialog.isShowing()) {
            // Resets the flag that the right-menu branch sets to true before dismissing, then
            // dismisses the dialog.
            pcHomeDialog.setShortCutToDismiss(false);
            pcHomeDialog.dismiss();
        }
    }

    /**
     * registerShortCut
     */
    public void registerListener() {
        // Repeated calls after a successful registration do nothing; the flag is set only after
        // register returns, so an exception from register leaves it false.
        if (mIsRegistSuccess) {
            return;
        }
        register();
        mIsRegistSuccess = true;
    }

    /**
     * unRegisterShortCut
     */
    public void unRegisterListener() {
        // Unregisters only after a matching register, then lets a later registerListener register
        // again.
        if (mIsRegistSuccess) {
            unregister();
            mIsRegistSuccess = false;
        }
    }

    /**
     * Always calls clickToOpenApps(false) on the dock controller and sends the usage report only
     * when the home dialog ends up showing.
     */
    private void openOrCloseApps() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null || launcher.getPcHomeDialog() == null) {
            Logger.info(TAG, "openOrCloseApps return by null");
            return;
        }
        PcDockController dockController = launcher.getDockController();
        if (dockController == null) {
            Logger.info(TAG, "openOrCloseApps return by dock controller is null");
            return;
        }
        Logger.info(TAG, "openOrCloseApps pcHomeDialog is not showing, show it now");
        dockController.clickToOpenApps(false);
        // The dialog is read again so the report reflects its state after the dock call.
        if (launcher.getPcHomeDialog() != null && launcher.getPcHomeDialog().isShowing()) {
            PcReporter.reportOpenAppsClick(launcher, PcReporter.AppListOpenMode.SHORTCUT_KEY);
        }
    }

    /**
     * Toggles based on the panel's visibility: a visible panel is closed by going to NORMAL with
     * false as the second argument; otherwise the dock controller opens it and the open is
     * reported.
     */
    private void openOrCloseRecent() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null || launcher.getRecentOverviewPanel() == null || launcher.getStateManager() == null) {
            Logger.info(TAG, "openOrCloseRecent return by null");
            return;
        }
        View recentView = launcher.getRecentOverviewPanel();
        PcLauncherStateManager stateManager = launcher.getStateManager();
        if (recentView.getVisibility() == View.VISIBLE) {
            Logger.info(TAG, "openOrCloseRecent Recents is showing, dismiss it");
            stateManager.goToState(PcLauncherState.NORMAL, false);
            return;
        }
        PcDockController dockController = launcher.getDockController();
        if (dockController == null) {
            Logger.info(TAG, "openOrCloseRecent return by dock controller is null");
            return;
        }
        Logger.info(TAG, "openOrCloseRecent Recents is not showing, show it now");
        dockController.clickToOpenRecents();
        PcReporter.reportOpenRecentClick(launcher, PcReporter.RecentAppsOpenMode.SHORTCUT_KEY);
    }

    /**
     * Decides by whether the named search activity is running: if it is, its dialog is closed; if
     * not, the launcher's search bar is clicked to open it.
     */
    private void openOrCloseHiSearch() {
        final String className = "com.huawei.search.PcHomeActivity";
        if (PcActivityUtils.checkAppRunningOrNot(className)) {
            Logger.info(TAG, "openOrCloseHiSearch close HiSearch");
            // close dialog
            PcSearchUtils.closeHiSearchDialog();
        } else {
            Logger.info(TAG, "openOrCloseHiSearch open HiSearch");
            PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
            if (launcher == null || launcher.getPcSearchBarView() == null) {
                Logger.info(TAG, "openOrCloseHiSearch return by null");
                return;
            }
            PcSearchBarView searchView = launcher.getPcSearchBarView();
            if (searchView != null) {
                // Set ahead of performClick so the open mode is already SHORTCUT_KEY when the
                // click is handled.
                searchView.setHiSearchOpenMode(PcReporter.HiSearchOpenMode.SHORTCUT_KEY);
                searchView.performClick();
                Logger.info(TAG, "openOrCloseHiSearch HiSearch is opening");
            }
        }
    }

    /**
     * Handles a Tab press with Alt held. If the recents panel is already shown, it advances to the
     * next page in a cycle; otherwise the dock opens recents, marked as triggered from Alt-Tab,
     * and the open is reported.
     */
    private void switchRecentView(KeyEvent event) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (event == null || launcher == null || launcher.getRecentOverviewPanel() == null) {
            Logger.info(TAG, "switchRecentView return by null");
            return;
        }
        // dismiss right menu.
        PcRightMenuListener.getInstance().dismissRightMenu();

        final int metaState = event.getModifiers();
        // Shift is masked out so Alt+Shift+Tab still counts as Alt only; e.g. with left Alt and
        // Shift held, only the Alt bits remain and are stored. With Ctrl+Alt the check fails and
        // the stored value is left unchanged.
        final int modifiers = metaState & ~KeyEvent.META_SHIFT_MASK;
        if (KeyEvent.metaStateHasModifiers(modifiers, KeyEvent.META_ALT_ON)) {
            mRecentAppsHeldModifiers = modifiers;
        }
        PcRecentsView recentTaskView = (PcRecentsView) launcher.getRecentOverviewPanel();
        if (recentTaskView.isShown()) {
            Logger.info(TAG, "press alt,use tab change recentTask.");
            // Any running spring animation is stopped before snapping to the next page in the
            // cycle.
            recentTaskView.stopSpringAnimation();
            recentTaskView.snapToPageCycle();
            recentTaskView.setBackgroundForAltTab();
            return;
        }
        Logger.info(TAG, "press alt,use tab show recentsView.");
        PcDockController dockController = launcher.getDockController();
        if (dockController == null) {
            Logger.info(TAG, "switchRecentView return by dock controller is null");
            return;
        }
        // Set ahead of clickToOpenRecents so the flag is already in place while recents opens.
        PcProductivityUtilities.setTriggeredRecentsFromAltTab(true);
        dockController.clickToOpenRecents();
        PcReporter.reportOpenRecentClick(launcher, PcReporter.RecentAppsOpenMode.SHORTCUT_KEY);
    }

    /**
     * Acts only when isAltKey accepts the event. If recents is shown and no task-dismiss animation
     * is running, an empty panel is left through onBackPressed; otherwise showNextTask runs.
     */
    private void openFocusTask(KeyEvent event) {
        if (isAltKey(event)) {
            Logger.info(TAG, "alt onKeyUp exit recent,event:" + event);
            // Cleared before the visibility checks, so even an ignored Alt event ends the Alt-Tab
            // sequence.
            mRecentAppsHeldModifiers = 0;
            PcRecentsView recentsView = (PcRecentsView) PcHomeLauncher.getLauncher().getRecentOverviewPanel();
            if (recentsView == null || !recentsView.isShown()) {
                return;
            }
            if (recentsView.getTaskDissmissAniming()) {
                Logger.info(TAG, "task dismiss animation is doing, it needs not response.");
                return;
            }
            if (recentsView.getPageCount() < 1) {
                PcHomeLauncher.getLauncher().onBackPressed();
            } else {
                recentsView.showNextTask();
            }
        }
    }

    /**
     * True only for a left or right Alt key event that arrives after Alt-Tab stored modifiers, and
     * whose meta state shares none of those bits. E.g. stored left-Alt bits with a meta state no
     * longer holding them passes, while an event still carrying them fails.
     */
    private boolean isAltKey(KeyEvent event) {
        if (event == null) {
            return false;
        }
        boolean isAltKey = (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT)
                || (event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT);
        int eventModifiers = event.getMetaState();
        return isAltKey
                && mRecentAppsHeldModifiers != 0
                && (eventModifiers & mRecentAppsHeldModifiers) == 0;
    }
}
