/*
 * Keeps calendar dynamic icons on the PC launcher in step with the base updater's mBitmap and
 * drops icons that point at other components. A caller raises a one-shot flag through
 * shouldUpdateFolder, and the next updateFolder call walks the inherited mDynamicIconList. Each
 * matching icon gets the bitmap, and the PcHomeLauncher refreshes the container that holds it.
 * Icons that don't match are then removed from the map.
 */
package com.huawei.android.launcher.productive.dynamicicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.dynamicicon.CalenderDynamicUpdater;
import com.huawei.android.launcher.dynamicicon.IDynamicable;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Calendar dynamic icon updater for the PC launcher.
 */
public class PcCalenderDynamicUpdater extends CalenderDynamicUpdater {
    private static final String TAG = "PcCalenderDynamicUpdater";
    private static final int INITIAL_ICON_LIST_SIZE = 8;
    private boolean mShouldUpdateFolder = false;

    /**
     * PcCalenderDynamicUpdater
     *
     * @param context Context
     */
    public PcCalenderDynamicUpdater(Context context) {
        super(context);
    }

    /**
     * On a PcHomeLauncher context the result is whatever its getStop() returns; any other context
     * always allows the dynamic update.
     */
    @Override
    protected boolean shouldUpdateDynamic() {
        if (mContext instanceof PcHomeLauncher) {
            return ((PcHomeLauncher) mContext).getStop();
        }
        return true;
    }

    @Override
    public void shouldUpdateFolder(boolean shouldUpdate) {
        mShouldUpdateFolder = shouldUpdate;
    }

    /**
     * The flag is cleared whether or not a refresh ran, so each shouldUpdateFolder(true) triggers
     * at most one refresh.
     */
    protected void updateFolder() {
        if (mShouldUpdateFolder) {
            updateDynamicIconFolder();
        }
        shouldUpdateFolder(false);
    }

    private synchronized void updateDynamicIconFolder() {
        // Icons that don't point at the calendar component are collected and removed afterwards.
        List<String> keyList = new ArrayList<>(INITIAL_ICON_LIST_SIZE);
        // Keys are only collected during iteration, because removing from the map inside this loop
        // would break the iteration.
        for (Map.Entry<String, IDynamicable> entry : mDynamicIconList.entrySet()) {
            String key = entry.getKey();
            IDynamicable dynamicIcon = entry.getValue();
            Optional<String> clsName = getDynamicIconClassName(dynamicIcon);
            ComponentName component = getIntent().getComponent();
            // An icon whose class name can't be resolved compares against null, which never
            // equals, so it is treated as foreign and scheduled for removal.
            if (component.getClassName().equals(clsName.orElse(null))) {
                dynamicIcon.update(mBitmap);
                ItemInfo info = dynamicIcon.getHostInfo();
                if (info != null && mContext instanceof PcHomeLauncher) {
                    ((PcHomeLauncher) mContext).updateFolder(info.getContainer());
                } else {
                    // Without host info or a PC launcher there is no folder to refresh, so move on
                    // to the next icon.
                    continue;
                }
            } else {
                keyList.add(key);
            }
        }
        // Runs inside the synchronized caller, which is why the helper assumes the lock is already
        // held.
        removeDynamicIconLocked(keyList);
    }

    private void removeDynamicIconLocked(List<String> keyList) {
        // The log is skipped only when mIsForbiddenLog is set; removal still happens either way.
        if (!mIsForbiddenLog) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "removeDynamicIcon mDynamicIconList remove keyList size() = %d", keyList.size()));
        }

        final int size = keyList.size();
        for (int i = 0; i < size; ++i) {
            mDynamicIconList.remove(keyList.get(i));
        }
    }

    /**
     * Returns empty when the host info, its intent or the intent's component is missing, but only
     * logs a warning for the missing component.
     */
    private Optional<String> getDynamicIconClassName(IDynamicable dynamicIcon) {
        ShortcutInfo mHostInfo = dynamicIcon.getHostInfo();
        if (mHostInfo == null) {
            return Optional.empty();
        }

        Intent mHostInfoIntent = mHostInfo.getIntent();
        if (mHostInfoIntent == null) {
            return Optional.empty();
        }

        ComponentName componentName = mHostInfoIntent.getComponent();
        if (componentName == null) {
            Logger.warn(TAG, "getDynamicIconClassName return empty while mHostInfoIntent componentName is null.");
            return Optional.empty();
        }
        return Optional.of(componentName.getClassName());
    }

    @Override
    public boolean unregisterReceiver() {
        return super.unregisterReceiver();
    }
}
