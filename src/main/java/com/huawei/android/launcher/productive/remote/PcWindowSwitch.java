/*
 * Keeps the PC launcher's own windows from overlapping with other system windows. It does this by
 * broadcasting "window clicked" events and reacting to them under a system-signature permission.
 * The constructor registers two receivers, and unRegisterReceiver must be called with the same
 * launcher to remove them. When another window announces itself, the window-switch receiver closes
 * the launcher's right menu, search, apps dialog and recent panel. The dismissPcLauncherWindow
 * overloads close those same windows but keep any WindowName passed in. The status-bar receiver
 * only closes an open right menu.
 */
package com.huawei.android.launcher.productive.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.allapp.PcAllAppsContainerView;
import com.huawei.android.launcher.productive.hisearch.utils.PcSearchUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherStateManager;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;

import java.util.ArrayList;
import java.util.List;

/**
 * window switch ability.
 */
public class PcWindowSwitch {
    /**
     * Set only after both receivers are registered. unRegisterReceiver checks it, so a second call
     * does not unregister twice.
     */
    private boolean mIsRegisterSuccess = false;
    private PcWindowSwitchReceiver mReceiver;
    private PcStatusBarClickReceiver statusBarClickReceiver;

    /**
     * With a null launcher nothing is registered and the flag stays false, so a later
     * unRegisterReceiver does nothing.
     */
    public PcWindowSwitch(PcHomeLauncher context) {
        if (context == null) {
            Logger.warn("PcWindowSwitch", "PcWindowSwitch input param is null.");
            return;
        }
        if (mIsRegisterSuccess) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.intent.action.CLICK_PC_SYSTEM_WINDOW");
        mReceiver = new PcWindowSwitchReceiver();
        // Only senders holding the signature-or-system permission can deliver this broadcast to
        // the receiver.
        context.registerReceiver(mReceiver, filter,
            "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        IntentFilter statusBarClickReceiverFilter = new IntentFilter();
        statusBarClickReceiver = new PcStatusBarClickReceiver();
        statusBarClickReceiverFilter.addAction("com.huawei.intent.action.CLICK_STATUSBAR");
        context.registerReceiver(statusBarClickReceiver, statusBarClickReceiverFilter,
            "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        mIsRegisterSuccess = true;
    }

    /**
     * unRegisterReceiver.
     *
     * @param context context
     */
    public void unRegisterReceiver(PcHomeLauncher context) {
        if (context == null) {
            Logger.warn("PcWindowSwitch", "launcher is null.");
            return;
        }
        // Both receivers are created together in the constructor, so both are null only when the
        // constructor returned early.
        if (mReceiver == null && statusBarClickReceiver == null) {
            Logger.warn("PcWindowSwitch", "mReceiver and statusBarClickReceiver is null.");
            return;
        }
        if (mIsRegisterSuccess) {
            if (mReceiver != null) {
                context.unregisterReceiver(mReceiver);
            } else {
                Logger.warn("PcWindowSwitch", "mReceiver is null.");
            }
            if (statusBarClickReceiver != null) {
                context.unregisterReceiver(statusBarClickReceiver);
            } else {
                Logger.warn("PcWindowSwitch", "statusBarClickReceiver is null.");
            }
            // Cleared after unregistering so the receivers are not unregistered a second time.
            mIsRegisterSuccess = false;
        }
    }

    /**
     * dismiss other app's window.
     *
     * @param name totally inner class, window's name constant
     */
    public void dismissOtherAppWindow(WindowName name) {
        if (name == null) {
            Logger.warn("PcWindowSwitch", "dismissOtherAppWindow input param is null.");
            return;
        }
        // Uses the same action the window-switch receiver listens for, with the launcher's prefix
        // on the name. For example, RECENT is sent as "PcHomeLauncherRECENT", and the receiver
        // ignores it because of that prefix. Other apps' listeners can still close their own
        // windows.
        Intent intent = new Intent("com.huawei.intent.action.CLICK_PC_SYSTEM_WINDOW");
        intent.putExtra("window_level", 0);
        intent.putExtra("window_name", "PcHomeLauncher" + name);
        PcHomeLauncher.getLauncher().sendBroadcastAsUser(intent, UserHandleEx.CURRENT,
            "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
    }

    /**
     * dismiss pc system launcher's all window.
     */
    public void dismissPcLauncherWindow() {
        // An empty keep-list means every launcher window is closed.
        dismissPcLauncherWindow(new ArrayList<>());
    }

    /**
     * dismiss pc system launcher's windows except the given one.
     *
     * @param launcherWindow totally inner class, window's name constant
     */
    public void dismissPcLauncherWindow(WindowName launcherWindow) {
        List<WindowName> windows = new ArrayList<>();
        windows.add(launcherWindow);
        dismissPcLauncherWindow(windows);
    }

    /**
     * dismiss pc system launcher's windows except the given ones.
     *
     * @param windowOne totally inner class, window's name constant
     * @param windowTwo totally inner class, window's name constant
     */
    public void dismissPcLauncherWindow(WindowName windowOne, WindowName windowTwo) {
        List<WindowName> windows = new ArrayList<>();
        windows.add(windowOne);
        windows.add(windowTwo);
        dismissPcLauncherWindow(windows);
    }

    /**
     * dismiss pc system launcher's windows, the listed windows are kept.
     *
     * @param windows windows that must not be dismissed
     */
    private void dismissPcLauncherWindow(List<WindowName> windows) {
        // Each launcher window is closed unless its WindowName is in the list. The search state of
        // the apps view is left on every call, even when APPS_LIST is kept.
        if (windows == null) {
            Logger.warn("PcWindowSwitch", "dismissPcLauncherWindow input param is null.");
            return;
        }
        PcHomeLauncher context = PcHomeLauncher.getLauncher();
        if (context == null) {
            return;
        }
        // dismiss right menu.
        if (!windows.contains(WindowName.RIGHT_MENU)) {
            PcRightMenuListener.getInstance().dismissRightMenu();
        }
        // exit search state.
        PcAllAppsContainerView view = context.getAppsView();
        if (view != null && view.isSearchingState()) {
            view.exitSearching(false);
        }
        // dismiss hisearch dialog.
        if (!windows.contains(WindowName.GLOBAL_SEARCH)) {
            PcSearchUtils.closeHiSearchDialog();
        }
        // dismiss allapps dialog.
        if (!windows.contains(WindowName.APPS_LIST) && context.getPcHomeDialog() != null
            && context.getPcHomeDialog().isShowing()) {
            // Any open folder is closed before the apps dialog that holds it is dismissed.
            context.closeFolder(false);
            context.getPcHomeDialog().dismiss();
        }
        // dismiss recent panel.
        if (!windows.contains(WindowName.RECENT)) {
            View panel = context.getRecentOverviewPanel();
            PcLauncherStateManager stateManager = context.getStateManager();
            // The recent panel is closed by moving the state manager to NORMAL, and only while the
            // panel is visible.
            if (panel != null && stateManager != null && panel.getVisibility() == View.VISIBLE) {
                stateManager.goToState(PcLauncherState.NORMAL, false);
            }
        }
    }

    /**
     * Inner class so it can call the outer dismissPcLauncherWindow.
     */
    private class PcWindowSwitchReceiver extends BroadcastReceiver {
        /**
         * onReceive.
         *
         * @param context the context.
         * @param intent the intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn("PcWindowSwitch", "onReceive input param is null.");
                return;
            }
            String name = intent.getStringExtra("window_name");
            // Names starting with "PcHomeLauncher" come from this launcher's own
            // dismissOtherAppWindow, so they are ignored. Any other name closes all launcher
            // windows. An intent without a name is ignored as well.
            if (name != null && !name.startsWith("PcHomeLauncher")) {
                dismissPcLauncherWindow();
            }
        }
    }

    /**
     * Constant value of PC window's name.
     */
    public enum WindowName {
        /**
         * RIGHT_MENU.
         */
        RIGHT_MENU,

        /**
         * RECENT.
         */
        RECENT,

        /**
         * APPS_LIST.
         */
        APPS_LIST,

        /**
         * GLOBAL_SEARCH.
         */
        GLOBAL_SEARCH
    }

    /**
     * Closes the right menu when the status bar is clicked, and only while that menu is showing.
     */
    private static class PcStatusBarClickReceiver extends BroadcastReceiver {
        /**
         * onReceive.
         *
         * @param context the context.
         * @param intent the intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn("PcWindowSwitch", "onReceive input param is null.");
                return;
            }
            if (PcRightMenuListener.getInstance() != null
                && PcRightMenuListener.getInstance().isShowing()
                && "com.huawei.intent.action.CLICK_STATUSBAR".equals(intent.getAction())) {
                PcRightMenuListener.getInstance().dismissRightMenu();
            }
        }
    }
}
