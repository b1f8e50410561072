/*
 * Listens for activity lifecycle notifications and turns them into changes to the launcher's PC
 * search bar and dock. call() reads the component and state from the bundle, picks one of three
 * message codes and posts it to the handler. The handler then hides or shows the search bar and
 * updates the PC search status, or asks the dock controller to change an icon for the calendar's
 * package. Only the two search bar messages touch the search bar passed to the constructor.
 */
package com.huawei.android.launcher.productive.hisearch;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.utils.PcManagerExUtilities;
import com.huawei.android.launcher.utils.Logger;

class PcActivityNotifierEx extends IHwActivityNotifierEx {
    private static final String TAG = "PcActivityNotifierEx";

    /**
     * Message codes for the handler below; they only need to be distinct from each other.
     */
    private static final int SHOW_PCHOME_MSG = 0;

    private static final int HIDE_PCHOME_MSG = 1;

    private static final int SHOW_CALENDAR_MSG = 2;

    /**
     * May be null; the handler checks before each use, so the show and hide messages then do
     * nothing.
     */
    private PcSearchBarView mSearchBar;

    public PcActivityNotifierEx(PcSearchBarView searchBar) {
        mSearchBar = searchBar;
    }

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // HiSearch's home activity resumed: the bar is hidden while that search window is
                // up, and the PC search status is set to true.
                case SHOW_PCHOME_MSG:
                    if (mSearchBar != null) {
                        Logger.info(TAG, "Hi-Search is show and PcSearchBarView go to gone.");
                        mSearchBar.setVisibility(View.GONE);
                        PcManagerExUtilities.updatePcSearchStatus(true);
                    }
                    break;
                // Any state of that activity other than onResume, such as onPause, brings the bar
                // back and sets the status to false.
                case HIDE_PCHOME_MSG:
                    if (mSearchBar != null) {
                        Logger.info(TAG, "Hi-Search is show, PcSearchBarView go to visible.");
                        mSearchBar.setVisibility(View.VISIBLE);
                        PcManagerExUtilities.updatePcSearchStatus(false);
                    }
                    break;
                case SHOW_CALENDAR_MSG:
                    handleDockPhoneFlag(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Activity lifecycle state change callback.
     */
    @Override
    public void call(Bundle bundle) {
        final String dumpResumed = "onResume";
        if (bundle == null) {
            Logger.err(TAG, "call bundle is null");
            return;
        }
        // The component and state come from the notifier bundle; if either is missing, or the
        // class name is null, the call returns without posting anything.
        ComponentName comp = (ComponentName) bundle.getParcelable("comp");
        if (comp == null) {
            Logger.err(TAG, "call comp is null");
            return;
        }
        String state = bundle.getString("state");
        if (TextUtils.isEmpty(state)) {
            Logger.info(TAG, "call state is null");
            return;
        }
        String className = comp.getClassName();
        if (className == null) {
            return;
        }
        // One message is obtained here but sent only if the class name matches one of the two
        // activity names below.
        Message msg = Message.obtain();
        String searchActivityName = "com.huawei.search.PcHomeActivity";
        // Example: class PcHomeActivity with state onResume posts SHOW_PCHOME_MSG; the same class
        // with state onPause posts HIDE_PCHOME_MSG.
        if (searchActivityName.equals(className)) {
            if (dumpResumed.equals(state)) {
                msg.what = SHOW_PCHOME_MSG;
                handler.sendMessage(msg);
            } else {
                msg.what = HIDE_PCHOME_MSG;
                handler.sendMessage(msg);
            }
        }

        String calendarActivityName = "com.huawei.calendar.pc.PcCalendarActivity";
        // For the calendar only the resume state counts. The package name travels in obj so that
        // handleDockPhoneFlag can pass it to the dock.
        if (calendarActivityName.equals(className) && dumpResumed.equals(state)) {
            Logger.info(TAG, "calendar is show");
            msg.what = SHOW_CALENDAR_MSG;
            msg.obj = comp.getPackageName();
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns quietly if there is no launcher or dock controller, and ignores messages whose obj
     * is not a String.
     */
    private void handleDockPhoneFlag(Message msg) {
        // PC Phone Flag
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return;
        }

        if (launcher.getDockController() == null) {
            return;
        }
        if (msg.obj instanceof String) {
            launcher.getDockController().changeDockIconByPkgName((String) msg.obj);
        }
    }
}
