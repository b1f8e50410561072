/*
 * Tracks whether super-launcher can run on this device and tells other components when that
 * changes. featureControllerInit builds Wi-Fi, Bluetooth and switch observers and combines them
 * into one MultiStateObserver. The combined result drives mStateListener, which notifies remote
 * devices and registered listeners on a change and disconnects when the result is false. Each
 * single observer drives mSingleStateListener, which rewrites the stored device-state bitmask.
 * Both paths are gated on the product flag, and releaseResources undoes init and clears the
 * listener list.
 */
package com.huawei.android.launcher.superlauncher.featurecontroller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.huawei.android.launcher.common.manager.distribute.dm.DevicesCache;
import com.huawei.android.launcher.common.manager.distribute.dm.IFeatureSupportController;
import com.huawei.android.launcher.common.manager.distribute.dm.IFeatureSupportStateChangeListener;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.entity.SuperDeviceState;
import com.huawei.android.launcher.observer.BluetoothStateObserver;
import com.huawei.android.launcher.observer.MultiStateObserver;
import com.huawei.android.launcher.observer.StateObserver;
import com.huawei.android.launcher.observer.WifiStateObserver;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.dm.DeviceStateNotification;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SuperLauncherUtils;
import com.huawei.android.launcher.utils.WifiUtils;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * trigger super-launcher feature's supported ability
 */
public class SpLauncherFeatureController implements IFeatureSupportController {
    private static final String TAG = SpLauncherFeatureController.class.getSimpleName();

    /**
     * Fixed from the build config; when false, every observer callback, init and release return
     * early, and isSupportFeature reports false.
     */
    private final boolean mIsProductSupport = SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE;

    /**
     * Synchronized because listeners are added and removed by callers while notifyFeatureListeners
     * iterates from the state callback; the initial capacity only sizes the backing array.
     */
    private final List<IFeatureSupportStateChangeListener> mListeners =
            Collections.synchronizedList(new ArrayList<>(32));

    /**
     * Gates featureControllerInit and releaseResources so each runs its body only on a
     * false-to-true or true-to-false transition.
     */
    private AtomicBoolean mIsStateObserverInited = new AtomicBoolean(false);

    private Optional<StateObserver> mDeviceStateObserver = Optional.empty();
    private WifiStateObserver mWifiStateObserver;
    private BluetoothStateObserver mBluetoothStateObserver;
    private LauncherContentObserver mLauncherContentObserver;
    private DeviceStateNotification mDeviceStateNotification;
    /**
     * Null until the first combined-state report; after that it holds the last reported support
     * value.
     */
    private AtomicBoolean mIsSupportSpLauncher;
    private final SuperLauncherDeviceStateSetting mSettings;

    private StateObserver.StateChangeListener mStateListener = new StateObserver.StateChangeListener() {
        @Override
        public void onStateChange(boolean state) {
            if (!mIsProductSupport) {
                return;
            }
            // The first report always notifies remote devices and listeners and fixes the stored
            // value.
            if (mIsSupportSpLauncher == null) {
                mIsSupportSpLauncher = new AtomicBoolean(state);
                notifyRemoteDevices();
                notifyFeatureListeners(state);
            } else if (mIsSupportSpLauncher.compareAndSet(!state, state)) {
                notifyRemoteDevices();
                notifyFeatureListeners(state);
            } else {
                Logger.info(TAG, "super-laucnher feature status not change");
            }
            // The disconnect runs on every false report, even when the stored value did not
            // change.
            if (!state) {
                // The trigger mode reflects which switch is off at this moment, checked in Wi-Fi,
                // Bluetooth, then switch order.
                SpLauncherBuildManager.getInstance()
                        .disconnectSpLauncher(getDisconnectTriggerMode(mWifiStateObserver, mBluetoothStateObserver,
                                mLauncherContentObserver));
            }
        }
    };

    public SpLauncherFeatureController(DeviceStateNotification deviceStateNotification) {
        mDeviceStateNotification = deviceStateNotification;
        mSettings = new SuperLauncherDeviceStateSetting(SuperLauncherConfig.getAppContext());
        // Writes the stored bitmask once at construction, before any observer exists, so the
        // setting reflects the current radios and switch even if init never runs.
        updateSuperLauncherDeviceStateSetting();
    }

    /**
     * 获取断开连接的类型
     *
     * @param wifiStateObserver wifi stateObserver
     * @param bluetoothStateObserver bluetooth stateObserver
     * @param launcherContentObserver content stateObserver
     * @return 断开连接的类型
     */
    public static int getDisconnectTriggerMode(WifiStateObserver wifiStateObserver,
                                               BluetoothStateObserver bluetoothStateObserver,
                                               LauncherContentObserver launcherContentObserver) {
        // Checks run in a fixed order, so the first closed switch decides: with Wi-Fi and
        // Bluetooth both off the result is 2101, and 2000 is returned only when none of the
        // non-null observers reports closed.
        if (wifiStateObserver != null && !wifiStateObserver.isSwitchOpened()) {
            return 2101;
        } else if (bluetoothStateObserver != null && !bluetoothStateObserver.isSwitchOpened()) {
            return 2102;
        } else if (launcherContentObserver != null && !launcherContentObserver.isSwitchOpened()) {
            return 2100;
        }
        return 2000;
    }

    /**
     * IFeatureSupportStateChangeListener add to  SpLauncherFeatureController
     *
     * @param listener 注册
     */
    @Override
    public void addFeatureListener(IFeatureSupportStateChangeListener listener) {
        // Duplicates by equals are ignored, so a listener is notified once per change however
        // often it is added.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 移除IFeatureSupportStateChangeListener
     *
     * @param listener 注册
     */
    @Override
    public void removeFeatureListener(IFeatureSupportStateChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 初始化StateObserver的状态
     * 
     * @param context application context
     */
    @Override
    public void featureControllerInit(Context context) {
        if (!mIsProductSupport) {
            return;
        }
        // Only the first call after construction or release gets past here; the flag is set before
        // the null-context check, so a call with a null context leaves the observers unbuilt until
        // releaseResources resets the flag.
        if (mIsStateObserverInited.compareAndSet(false, true)) {
            if (context == null) {
                return;
            }
            mWifiStateObserver = new WifiStateObserver(context);
            // Each single observer updates the stored bitmask on its own change, separately from
            // the combined result below.
            mWifiStateObserver.addStateChangeListener(mSingleStateListener);
            mBluetoothStateObserver = new BluetoothStateObserver(context);
            mBluetoothStateObserver.addStateChangeListener(mSingleStateListener);
            mLauncherContentObserver = new LauncherContentObserver(context, "super_launcher_switch");
            mLauncherContentObserver.addStateChangeListener(mSingleStateListener);
            mDeviceStateObserver = new MultiStateObserver.Builder(context).addStateObserver(mWifiStateObserver)
                    .addStateObserver(mBluetoothStateObserver)
                    .addStateObserver(mLauncherContentObserver)
                    .build();
            // Only the combined observer is started here, and it alone carries mStateListener.
            mDeviceStateObserver.ifPresent(stateObserver -> {
                stateObserver.addStateChangeListener(mStateListener);
                stateObserver.startObserving();
            });
            updateSuperLauncherDeviceStateSetting();
        }
    }

    /**
     * release resource
     */
    @Override
    public void releaseResources() {
        if (!mIsProductSupport) {
            return;
        }
        if (mIsStateObserverInited.compareAndSet(true, false)) {
            // Because the listener list is cleared, callers must add their listeners again after a
            // later init.
            mListeners.clear();
            mDeviceStateObserver.ifPresent(stateObserver -> {
                stateObserver.removeStateChangeListener(mStateListener);
                stateObserver.stopObserving();
            });
            if (mWifiStateObserver != null) {
                mWifiStateObserver.removeStateChangeListener(mSingleStateListener);
                mWifiStateObserver = null;
            }
            if (mBluetoothStateObserver != null) {
                mBluetoothStateObserver.removeStateChangeListener(mSingleStateListener);
                mBluetoothStateObserver = null;
            }
            if (mLauncherContentObserver != null) {
                mLauncherContentObserver.removeStateChangeListener(mSingleStateListener);
                mLauncherContentObserver = null;
            }
        }
    }

    /**
     * super-launcher feature is enalbed
     *
     * @return <tt> ture<tt>or<tt> false<tt>
     */
    @Override
    public boolean isSupportFeature() {
        // The answer depends only on the product flag; the runtime Wi-Fi, Bluetooth and switch
        // state is not consulted here.
        synchronized (this) {
            if (mIsProductSupport) {
                return true;
            }
            Logger.info(TAG, "product not support super-launcher feature");
        }
        return false;
    }

    private void notifyRemoteDevices() {
        // Runs on the shared thread pool, so the cached remote list and the device state are read
        // when the task executes, not when the change was reported.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                () -> mDeviceStateNotification.notifyDeviceListStateChange(
                        DevicesCache.getInstance().getRemoteDevices(), getDeviceState()),
                "SpLauncherFeatureController.notifyRemoteDevices"));
    }

    private void notifyFeatureListeners(boolean state) {
        mListeners.forEach(listener -> listener.notifyFeatureSupportStateChange(state));
    }

    /**
     * 获取DeviceState
     *
     * @return super-launcher的状态SuperDeviceState
     */
    public SuperDeviceState getDeviceState() {
        // Builds a new snapshot on every call from the product flag and the live Wi-Fi, Bluetooth
        // and switch state.
        SuperDeviceState state = new SuperDeviceState();
        state.setProductEnabled(SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE);
        state.setWifiEnabled(WifiUtils.isWifiEnabled(SuperLauncherConfig.getAppContext()));
        state.setBluetoothEnabled(BluetoothAdapter.getDefaultAdapter().isEnabled());
        state.setSettingsEnabled(SuperLauncherUtils.isSuperLauncherSwitchOpen(SuperLauncherConfig.getAppContext()));
        return state;
    }

    /**
     * Single state change callback, asynchronously updates the stored device state setting
     */
    private final StateObserver.StateChangeListener mSingleStateListener = state -> {
        if (!mIsProductSupport) {
            return;
        }
        updateSuperLauncherDeviceStateSetting();
    };

    private void updateSuperLauncherDeviceStateSetting() {
        // The editor starts from 0 and sets each bit from current values, then commit overwrites
        // the whole stored integer; for example, product on, Wi-Fi on, Bluetooth off and switch on
        // give 1 | 2 | 8 = 11.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                () -> mSettings.edit()
                        .setProductEnabled(SuperLauncherConfig.IS_SUPPORT_SUPER_LAUNCHER_SOURCE)
                        .setWifiEnabled(WifiUtils.isWifiEnabled(SuperLauncherConfig.getAppContext()))
                        .setBluetoothEnabled(BluetoothAdapter.getDefaultAdapter().isEnabled())
                        .setSettingEnabled(SuperLauncherUtils.isSuperLauncherSwitchOpen(
                                SuperLauncherConfig.getAppContext()))
                        .commit(), "SpLauncherFeatureController.updateSuperLauncherDeviceStateSetting"));
    }
}
