/*
 * Adapts the weather dynamic updater to the PC home launcher: it gates updates on the launcher's
 * stop state and, when asked, refreshes the folders that hold weather icons. shouldUpdateFolder
 * sets a one-shot flag that updateFolder consumes. The refresh pushes the current bitmap to each
 * tracked icon whose host launches the same activity class as this updater's intent, and drops
 * every other entry from mDynamicIconList.
 */
package com.huawei.android.launcher.productive.dynamicicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.dynamicicon.DynamicUpdater;
import com.huawei.android.launcher.dynamicicon.IDynamicable;
import com.huawei.android.launcher.dynamicicon.WeatherDynamicUpdater;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class PcWeatherDynamicUpdater extends WeatherDynamicUpdater {
    private static final String TAG = "PcWeatherDynamicUpdater";

    private static final int INITIAL_ICON_LIST_SIZE = 8;

    /**
     * One-shot request flag: set by shouldUpdateFolder, read and reset by updateFolder.
     */
    private boolean mShouldUpdateFolder = false;

    public PcWeatherDynamicUpdater(Context context) {
        super(context);
    }

    @Override
    public void shouldUpdateFolder(boolean shouldUpdateFolder) {
        this.mShouldUpdateFolder = shouldUpdateFolder;
    }

    @Override
    protected boolean shouldUpdateDynamic() {
        // On the PC home launcher the result is whatever its getStop() returns; any other context
        // always updates.
        if (mContext instanceof PcHomeLauncher) {
            return ((PcHomeLauncher) mContext).getStop();
        }
        return true;
    }

    protected void updateFolder() {
        if (mShouldUpdateFolder) {
            updateDynamicIconFolder();
        }
        // Reset even when no refresh ran, so one request yields at most one folder refresh.
        shouldUpdateFolder(false);
    }

    private synchronized void updateDynamicIconFolder() {
        boolean isPcHome = (mContext instanceof PcHomeLauncher);
        List<String> removeList = new ArrayList<>(INITIAL_ICON_LIST_SIZE);
        // Entries that do not match are collected and removed only after the loop, so the map is
        // not changed while its entry set is being iterated. This includes hosts with no intent or
        // component, since they yield no class name.
        Set<Map.Entry<String, IDynamicable>> dynamicIconListSet = mDynamicIconList.entrySet();
        for (Map.Entry<String, IDynamicable> entry : dynamicIconListSet) {
            String key = entry.getKey();
            IDynamicable value = entry.getValue();
            String componentClassName = getIntent().getComponent().getClassName();
            String dynamicIconComponentClassName = getDynamicIconClassName(value).orElse(null);

            if (componentClassName.equals(dynamicIconComponentClassName)) {
                value.update(mBitmap);
                ItemInfo newContainer = value.getHostInfo();
                // Only the PC home launcher can refresh the folder given by the host's container
                // id.
                if (newContainer != null && isPcHome) {
                    ((PcHomeLauncher) mContext).updateFolder(newContainer.getContainer());
                } else {
                    // No folder can be refreshed for this entry; go on with the rest
                    continue;
                }
            } else {
                removeList.add(key);
            }
        }
        removeDynamicIconLocked(removeList);
    }

    private void removeDynamicIconLocked(List<String> keyList) {
        // Its only caller is a synchronized method. It logs the key count unless logging is
        // forbidden, then removes each listed key.
        if (!mIsForbiddenLog) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "removeDynamicIcon mDynamicIconList remove keyList size() = %d", keyList.size()));
        }
        for (int i = 0, size = keyList.size(); i < size; i++) {
            String key = keyList.get(i);
            mDynamicIconList.remove(key);
        }
    }

    private Optional<String> getDynamicIconClassName(IDynamicable value) {
        ShortcutInfo homeInfo = value.getHostInfo();
        if (homeInfo == null) {
            return Optional.empty();
        }
        Intent intent = homeInfo.getIntent();
        if (intent == null) {
            return Optional.empty();
        }
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return Optional.empty();
        }
        return Optional.of(componentName.getClassName());
    }

    @Override
    public boolean unregisterReceiver() {
        return super.unregisterReceiver();
    }
}
