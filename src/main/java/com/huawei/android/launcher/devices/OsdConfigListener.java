/*
 * Tracks two device flags, whether the OSD switch is on and whether super recents is supported,
 * and adjusts the recents screen when either one flips. The constructor reads both flags from
 * Utils. Later, notifyStateChange compares incoming values against those stored flags on the main
 * thread. Only a real change reaches the view logic, which hides or shows the device container or
 * resets the recents view to single mode.
 */
package com.huawei.android.launcher.devices;

import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.common.manager.distribute.dm.IFeatureSupportStateChangeListener;
import com.huawei.android.launcher.common.manager.distribute.dm.Utils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsViewUtil;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listen specific setting values. If some configs are changed, reset the devices list in the recents view.
 *
 */
public class OsdConfigListener implements IFeatureSupportStateChangeListener {
    private static final String TAG = OsdConfigListener.class.getSimpleName();
    /**
     * These hold the last known values; compareAndSet on the atomics detects a flip and updates
     * the value in one step.
     */
    private AtomicBoolean mIsOsdEnabled;
    private AtomicBoolean mIsFeatureEnabled;
    private RecentsView mRecentsView;

    /**
     * OsdConfigListener
     *
     * @param recentsView RecentsView
     */
    public OsdConfigListener(RecentsView recentsView) {
        mIsOsdEnabled = new AtomicBoolean(false);
        mIsFeatureEnabled = new AtomicBoolean(false);
        mRecentsView = recentsView;
        // Without a view, context or content resolver, both flags stay false, so the first
        // notification with a true value counts as a change.
        if (!isParameterValid()) {
            return;
        }
        mIsOsdEnabled.set(Utils.isFeatureSwitchOn(mRecentsView.getContext().getContentResolver()));
        mIsFeatureEnabled.set(Utils.isSupportSuperRecents(mRecentsView.getContext()));
    }

    @Override
    public void notifyStateChange(boolean isOsdSwitchOn, boolean isFeatureSupport) {
        // All checks and view changes run on the main executor, so flag updates and view changes
        // happen on the main thread.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (!isParameterValid()) {
                return;
            }
            // compareAndSet(!new, new) succeeds only when the stored value differs. Stored false
            // with incoming true flips the flag and reports a change; stored true with incoming
            // true reports none.
            boolean isOsdChanged = mIsOsdEnabled.compareAndSet(!isOsdSwitchOn, isOsdSwitchOn);
            boolean isFeatureChanged = mIsFeatureEnabled.compareAndSet(!isFeatureSupport, isFeatureSupport);
            if (!isOsdChanged && !isFeatureChanged) {
                return;
            }
            DeviceRecycleView recentDeviceListView =
                (DeviceRecycleView)Launcher.getLauncher().getRecentDeviceListView();
            View deviceViewContainer = Launcher.getLauncher().getDeviceViewContainer();
            if (recentDeviceListView == null || deviceViewContainer == null) {
                return;
            }
            // With the device list showing and the feature no longer supported, the list falls
            // back to the local device and the container is hidden. A visible device list with the
            // feature supported is left as is.
            if (recentDeviceListView.getVisibility() == View.VISIBLE) {
                if (!mIsFeatureEnabled.get()) {
                    recentDeviceListView.selectLocalAndReload();
                    deviceViewContainer.setVisibility(View.GONE);
                    MultiDevicesTaskCenterReporter.reportOfflineReason(null, 1);
                }
            } else if (mRecentsView.getVisibility() == View.VISIBLE) {
                if (mIsFeatureEnabled.get()) {
                    deviceViewContainer.setVisibility(View.VISIBLE);
                }
            } else if (FoldDeviceManager.isFoldable() || !DisplayRotationListener.isLandscape()) {
                RecentsViewUtil.setToSingleAndReload(mRecentsView);
            } else {
                Logger.warn(TAG, "notifyStateChange in childMode, setRotationRunnable");
                DisplayRotationListener.setRotationRunnable(() -> RecentsViewUtil.setToSingleAndReload(mRecentsView));
            }
        });
    }

    private boolean isParameterValid() {
        return mRecentsView != null
            && mRecentsView.getContext() != null
            && mRecentsView.getContext().getContentResolver() != null;
    }
};
