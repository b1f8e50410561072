/*
 * Default implementation with no SIM-based behaviour. Queries return an empty list, null or false,
 * and the listener and broadcast methods only log.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class HwCustHiddenIconsManager {

    public List<ComponentName> getHideComponentsForSim() {
        // A new empty list is returned on each call, so callers may add to it without affecting
        // later results.
        return new ArrayList<ComponentName>();
    }

    public ComponentName getStkComponent() {
        return null;
    }

    public ComponentName getStkComponent2() {
        return null;
    }

    /**
     * Reports false for every slot ID.
     */
    public boolean getCardState(int slotId) {
        return false;
    }

    public boolean isShowStkByMenu(ComponentName activityComponent) {
        return false;
    }

    public boolean isShowStkBySimMenu() {
        return false;
    }

    public void setOnSimCardChangedListener(OnSimCardChangedListener listener) {
        Logger.verbose("setOnSimCardChangedListener");
    }

    public void removeSimCardChangedBroadcast(Context context) {
        Logger.verbose("removeSimCardChangedBroadcast");
    }

    public void addSimCardChangedBroadcast(Context context, LauncherModel model) {
        Logger.verbose("loadAppsOrangeOnDefaultScreen");
    }

    /**
     * Single-method callback for SIM card changes. Nothing in this class invokes it.
     */
    public interface OnSimCardChangedListener {
        public void onChanged();
    }
}
