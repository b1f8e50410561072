/*
 * Tracks which remote Bluetooth devices are bonded and which are connected, keeps each group in a
 * set, and tells listeners about changes on the main executor. register and unregister queue the
 * start and stop of two inner receivers on a private executor. The bond receiver seeds its set
 * from the adapter's bonded devices. The connection receiver seeds its set from an A2DP profile
 * proxy and clears it when Bluetooth turns off. Broadcasts add or remove a device and notify only
 * when the set really changed, and isBonded and isConnected match the given address against those
 * sets.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.android.launcher.observer.BluetoothStateObserver;
import com.huawei.android.launcher.observer.StateObserver;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.SerialExecutor;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 蓝牙状态控制器，提供蓝牙的开关状态以及相应的接口
 *
 */
public class BluetoothStateController {
    private static final String TAG = "BluetoothStateController";

    /**
     * Application context used by both receivers for registering and unregistering and for the
     * profile proxy.
     */
    private final Context mAppContext;

    /**
     * 用于注册和反注册蓝牙绑定的广播接收器
     */
    private final BluetoothBondReceiver mBluetoothBondReceiver;

    /**
     * 用于注册和反注册蓝牙连接的广播接收器
     */
    private final BluetoothConnectionReceiver mBluetoothConnectionReceiver;

    /**
     * 蓝牙绑定状态变化的监听器
     */
    private final List<OnBondStateChangeListener> mBondChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * 蓝牙连接状态变化的监听器
     */
    private final List<OnConnectionStateChangeListener> mConnectionChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * 用于执行耗时的蓝牙状态变化
     */
    private final Executor mExecutor = new SerialExecutor();

    /**
     * BluetoothStateController
     *
     * @param context context
     */
    public BluetoothStateController(final Context context) {
        Logger.info(TAG, "BluetoothStateController: ");
        mAppContext = context.getApplicationContext();
        mBluetoothBondReceiver = new BluetoothBondReceiver();
        mBluetoothConnectionReceiver = new BluetoothConnectionReceiver();
    }

    /**
     * 注册两个广播接收器
     */
    public void register() {
        // Both receivers start in one task on mExecutor, bond first; each one guards its own
        // registration, so repeated register calls register nothing twice.
        mExecutor.execute(() -> {
            mBluetoothBondReceiver.startListening();
            mBluetoothConnectionReceiver.startListening();
        });
    }

    /**
     * 反注册两个广播接收器
     */
    public void unregister() {
        // Stops both receivers in the same task; the bond receiver also empties its set, while the
        // connection receiver keeps its set.
        mExecutor.execute(() -> {
            mBluetoothBondReceiver.stopListening();
            mBluetoothConnectionReceiver.stopListening();
        });
    }

    /**
     * 添加蓝牙绑定状态变化的监听器
     *
     * @param listener listener
     */
    public void addOnBondChangeListener(final OnBondStateChangeListener listener) {
        // Duplicates are not filtered here: adding one listener twice makes it receive each change
        // twice, and one remove call takes out only one copy.
        if (null == listener) {
            return;
        }
        mBondChangeListeners.add(listener);
    }

    /**
     * 移除蓝牙绑定状态变化的监听器
     *
     * @param listener listener
     */
    public void removeOnStateChangeListener(final OnBondStateChangeListener listener) {
        if (null == listener) {
            return;
        }
        mBondChangeListeners.remove(listener);
    }

    /**
     * 添加蓝牙连接状态变化的监听器
     *
     * @param listener listener
     */
    public void addOnConnectionChangeListener(final OnConnectionStateChangeListener listener) {
        // Like the bond list, this list does no duplicate check.
        if (null == listener) {
            return;
        }
        mConnectionChangeListeners.add(listener);
    }

    /**
     * 移除蓝牙连接状态变化的监听器
     *
     * @param listener listener
     */
    public void removeOnConnectionChangeListener(final OnConnectionStateChangeListener listener) {
        if (null == listener) {
            return;
        }
        mConnectionChangeListeners.remove(listener);
    }

    /**
     * 获取当前设备是否与另外的设备已经绑定
     *
     * @param deviceAddress 获取其地址
     * @return 当前设备是否与另外的设备已经绑定
     */
    public boolean isBonded(final String deviceAddress) {
        // Null or empty addresses return false without consulting the receiver.
        if (TextUtils.isEmpty(deviceAddress)) {
            return false;
        }
        return mBluetoothBondReceiver.isBonded(deviceAddress);
    }

    /**
     * 获取蓝牙连接的状态
     *
     * @param deviceAddress 获取其地址
     * @return 蓝牙是否已经连接
     */
    public boolean isConnected(final String deviceAddress) {
        if (TextUtils.isEmpty(deviceAddress)) {
            return false;
        }
        return mBluetoothConnectionReceiver.isConnected(deviceAddress);
    }

    /**
     * Posts one task to MAIN_EXECUTOR per change; forEach runs over a snapshot, so callbacks may
     * add or remove listeners without breaking the loop.
     */
    private void notifyBondChanged(final BluetoothDevice device, final boolean bonded) {
        Executors.MAIN_EXECUTOR.execute(
            () -> mBondChangeListeners.forEach(l -> l.onBondStateChanged(device, bonded))
        );
    }

    private void notifyConnectionChanged(final BluetoothDevice device, final boolean connected) {
        Executors.MAIN_EXECUTOR.execute(
            () -> mConnectionChangeListeners.forEach(l -> l.onConnectionStateChanged(device, connected))
        );
    }

    /**
     * 蓝牙绑定工具，内部类，用于监听蓝牙绑定的广播
     */
    private final class BluetoothBondReceiver {
        private static final String TAG = BluetoothStateController.TAG + "#Bond";

        /**
         * Devices currently held as bonded; filled by retrieveBondedDevices and by bond
         * broadcasts, and cleared on stop.
         */
        private final Set<BluetoothDevice> mBondedDevices = new CopyOnWriteArraySet<>();

        private final AtomicBoolean mRegistered = new AtomicBoolean(false);

        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (null == intent) {
                    return;
                }
                // Objects.equals also handles a null action, which simply returns.
                if (!Objects.equals(intent.getAction(), BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    return;
                }
                parseIntent(intent);
            }
        };

        /**
         * 开始监听蓝牙绑定状态的广播
         */
        public void startListening() {
            // Registers for bond changes before reading the current bonded list, so a bond made in
            // between is caught by the broadcast or by the list, and the set's add keeps the
            // second sighting silent.
            if (mRegistered.compareAndSet(false, true)) {
                mAppContext.registerReceiver(
                    mReceiver,
                        new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                );
                retrieveBondedDevices();
            }
        }

        /**
         * 停止监听蓝牙绑定状态的广播
         */
        public void stopListening() {
            if (mRegistered.compareAndSet(true, false)) {
                // Clearing before unregistering makes isBonded return false after stop, and a
                // later start reseeds from the adapter and notifies again for each bonded device.
                mBondedDevices.clear();
                mAppContext.unregisterReceiver(mReceiver);
            }
        }

        /**
        * 获取当前设备是否与另外的设备已经绑定
        *
        * @param deviceAddress 获取其地址
        * @return 当前设备是否与另外的设备已经绑定
        */
        public boolean isBonded(final String deviceAddress) {
            if (TextUtils.isEmpty(deviceAddress)) {
                return false;
            }
            // When not registered this only logs a warning and then still searches the set.
            if (!mRegistered.get()) {
                Logger.warn(TAG, "isConnected: not prepared");
            }
            // Matches by address string rather than by BluetoothDevice object, so callers need
            // only the address.
            return mBondedDevices.stream()
                .anyMatch(d -> Objects.equals(d.getAddress(), deviceAddress));
        }

        private void retrieveBondedDevices() {
            // The adapter query is handed to mExecutor as its own task; a null default adapter, as
            // on hardware without Bluetooth, leaves the set empty.
            mExecutor.execute(() -> {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (null == adapter) {
                    return;
                }
                final Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                for (BluetoothDevice device : bondedDevices) {
                    // Only devices not already in the set trigger a callback, with bonded taken
                    // from each device's current getBondState.
                    if (mBondedDevices.add(device)) {
                        notifyBondChanged(device, device.getBondState() == BluetoothDevice.BOND_BONDED);
                    }
                }
            });
        }

        /**
         * A missing bond-state extra defaults to BOND_NONE, which is handled as unbonded.
         */
        private void parseIntent(final Intent intent) {
            // 获取BOND_STATE
            final int bondState = IntentUtils.getIntentIntExtra(
                intent,
                BluetoothDevice.EXTRA_BOND_STATE,
                BluetoothDevice.BOND_NONE
            );

            // 获取device
            BluetoothDevice device = (BluetoothDevice) IntentUtils.getIntentParcelableExtra(intent,
                BluetoothDevice.EXTRA_DEVICE);
            if (null == device) {
                return;
            }
            // BOND_BONDING falls into the else branch like BOND_NONE, so a device being paired
            // again is removed and reported as unbonded; add and remove report whether the set
            // changed, which keeps duplicate broadcasts from notifying twice.
            if (bondState == BluetoothDevice.BOND_BONDED) {
                if (mBondedDevices.add(device)) {
                    notifyBondChanged(device, true);
                }
            } else {
                if (mBondedDevices.remove(device)) {
                    notifyBondChanged(device, false);
                }
            }
        }
    }

    /**
     * 蓝牙连接工具，内部类，用于监听蓝牙连接状态的广播
     */
    private final class BluetoothConnectionReceiver {
        private static final String TAG = BluetoothStateController.TAG + "#Connection";

        /**
         * Devices seen as connected; seeded from A2DP at start, updated by connection-state
         * broadcasts, and cleared when Bluetooth turns off.
         */
        private final Set<BluetoothDevice> mConnectedDevices = new CopyOnWriteArraySet<>();

        private final AtomicBoolean mRegistered = new AtomicBoolean(false);

        private final BluetoothStateObserver mBluetoothStateObserver = new BluetoothStateObserver(mAppContext);

        /**
         * Empties the set when the observer reports Bluetooth as off; listeners are not notified
         * about these removals.
         */
        private final StateObserver.StateChangeListener mListener = enable -> {
            if (!enable) {
                mConnectedDevices.clear();
            }
        };

        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (null == intent) {
                    return;
                }
                final String action = intent.getAction();
                Logger.info(TAG, "onReceive: action " + action);

                // 如果action为空，返回
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    parseIntent(intent);
                }
            }
        };

        /**
         * getProfileProxy answers asynchronously in onServiceConnected. The A2DP devices found
         * there join the set without any listener callback, and the proxy is closed at once
         * because only this one-time list is needed.
         */
        private void initBluetoothDevices() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (null == adapter) {
                return;
            }
            adapter.getProfileProxy(
                mAppContext,
                new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
                        if (null == proxy) {
                            return;
                        }
                        List<BluetoothDevice> deviceList = proxy.getConnectedDevices();
                        for (BluetoothDevice device : deviceList) {
                            Logger.info(TAG, "onServiceConnected: " + device);
                        }
                        mConnectedDevices.addAll(deviceList);
                        adapter.closeProfileProxy(profile, proxy);
                    }

                    @Override
                    public void onServiceDisconnected(final int profile) {
                    }
                },
                BluetoothProfile.A2DP
            );
        }

        /**
         * 开始监听蓝牙连接状态的广播
         */
        public void startListening() {
            Logger.info(TAG, "startListening: "
                + (mRegistered.get() ? "already registered" : "go ahead"));
            // Registers the broadcast, starts the Bluetooth on/off observer and its listener, then
            // seeds from A2DP; seeding comes after registration so a connection made in between is
            // not missed.
            if (mRegistered.compareAndSet(false, true)) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
                mAppContext.registerReceiver(mReceiver, intentFilter);
                mBluetoothStateObserver.startObserving();
                mBluetoothStateObserver.addStateChangeListener(mListener);
                initBluetoothDevices();
            }
        }

        /**
         * 停止监听蓝牙连接状态的广播
         */
        public void stopListening() {
            Logger.info(TAG, "stopListening: "
                + (mRegistered.get() ? "go ahead" : "not registered"));
            // Stops the broadcast and the observer but leaves mConnectedDevices as it is, so
            // isConnected keeps answering from the last known state after stop.
            if (mRegistered.compareAndSet(true, false)) {
                mAppContext.unregisterReceiver(mReceiver);
                mBluetoothStateObserver.stopObserving();
                mBluetoothStateObserver.removeStateChangeListener(mListener);
            }
        }

        /**
         * 获取蓝牙连接的状态
         *
         * @param deviceAddress 获取其地址
         * @return 蓝牙是否已经连接
         */
        public boolean isConnected(final String deviceAddress) {
            if (TextUtils.isEmpty(deviceAddress)) {
                return false;
            }
            // When not registered this only warns, then searches the set anyway.
            if (!mRegistered.get()) {
                Logger.warn(TAG, "isConnected: not prepared");
            }
            return mConnectedDevices.stream().anyMatch(
                device -> Objects.equals(device.getAddress(), deviceAddress)
            );
        }

        /**
         * Missing state extras default to STATE_DISCONNECTED, so an intent without them reads as
         * disconnected-to-disconnected and is ignored.
         */
        private void parseIntent(final Intent intent) {
            // 获取之前的连接状态
            final int previousState = IntentUtils.getIntentIntExtra(
                intent,
                BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE,
                BluetoothProfile.STATE_DISCONNECTED
            );

            // 获取当前的连接状态
            final int currentState = IntentUtils.getIntentIntExtra(
                intent,
                BluetoothAdapter.EXTRA_CONNECTION_STATE,
                BluetoothProfile.STATE_DISCONNECTED
            );

            // 获取device
            BluetoothDevice device = (BluetoothDevice) IntentUtils.getIntentParcelableExtra(intent,
                BluetoothDevice.EXTRA_DEVICE);
            if (null == device) {
                return;
            }
            Logger.info(
                TAG,
                "parseIntent: " + AnonymizeUtils.anonymize(device.getAddress())
                    + "; previousState " + previousState + "; currentState " + currentState
            );
            // connected is true when the link leaves STATE_CONNECTED, and flag is true when it
            // enters it. CONNECTING to CONNECTED sets flag and adds the device, CONNECTED to
            // DISCONNECTING sets connected and removes it, and DISCONNECTING to DISCONNECTED
            // matches neither and is only logged.
            boolean connected = previousState == BluetoothProfile.STATE_CONNECTED
                && currentState != BluetoothProfile.STATE_CONNECTED;
            boolean flag = previousState != BluetoothProfile.STATE_CONNECTED
                && currentState == BluetoothProfile.STATE_CONNECTED;
            // Notifications fire only when add or remove changes the set, so a repeated broadcast
            // for the same transition stays silent.
            if (flag) {
                if (mConnectedDevices.add(device)) {
                    notifyConnectionChanged(device, true);
                }
            } else if (connected) {
                if (mConnectedDevices.remove(device)) {
                    notifyConnectionChanged(device, false);
                }
            } else {
                Logger.dbg(TAG, "parseIntent: ignore");
            }
        }
    }

    /**
     * 蓝牙绑定状态变化的监听器
     */
    public interface OnBondStateChangeListener {
        /**
         * 绑定状态变化回调
         *
         * @param device the bluetooth device.
         * @param bonded check if bluetooth has bond.
         */
        void onBondStateChanged(BluetoothDevice device, boolean bonded);
    }

    /**
     * 蓝牙连接状态变化的监听器
     */
    public interface OnConnectionStateChangeListener {
        /**
         * 连接状态变化回调
         *
         * @param device the bluetooth device.
         * @param connected check if bluetooth is connected.
         */
        void onConnectionStateChanged(BluetoothDevice device, boolean connected);
    }

}
