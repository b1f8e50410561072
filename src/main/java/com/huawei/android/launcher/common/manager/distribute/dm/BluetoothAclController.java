/*
 * Watches system broadcasts for Bluetooth ACL links coming up or going down and forwards each one
 * to registered listeners on the main executor. register and unregister hand the receiver's start
 * and stop to a private executor, and an atomic flag inside the receiver turns repeated starts or
 * stops into no-ops. The receiver reads the device from the intent, turns the action into a
 * connected flag and calls notifyAclConnectionChanged, which posts one task that calls every
 * listener in list order. Listeners can be added and removed from any thread because the list is
 * copy-on-write.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.SerialExecutor;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 蓝牙Acl连接状态控制器，提供蓝牙Acl连接的开关状态以及相应的接口
 *
 */
public class BluetoothAclController {
    private static final String TAG = "BluetoothAclController";

    /**
     * Holds the application context taken in the constructor; register and unregister both use it,
     * so the two calls pair on the same context.
     */
    private final Context mAppContext;

    /**
     * 用于注册和反注册蓝牙Acl连接的广播接收器
     */
    private final BluetoothAclConnectionReceiver mBluetoothAclConnectionReceiver;

    /**
     * 蓝牙Acl连接状态变化的监听器
     */
    private final List<OnAclConnectionStateChangeListener> mAclConnectionChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * 用于执行耗时的蓝牙状态变化
     */
    private final Executor mExecutor = new SerialExecutor();

    /**
     * BluetoothAclController
     *
     * @param context context
     */
    public BluetoothAclController(Context context) {
        Logger.info(TAG, "BluetoothStateController: ");
        mAppContext = context.getApplicationContext();
        mBluetoothAclConnectionReceiver = new BluetoothAclConnectionReceiver();
    }

    /**
     * 注册广播接收器
     */
    public void register() {
        // Runs on mExecutor rather than on the calling thread; calling register twice still
        // registers the receiver only once.
        mExecutor.execute(mBluetoothAclConnectionReceiver::startListening);
    }

    /**
     * 反注册广播接收器
     */
    public void unregister() {
        mExecutor.execute(mBluetoothAclConnectionReceiver::stopListening);
    }

    /**
     * 添加蓝牙Acl连接状态变化的监听器
     *
     * @param listener need to added listener
     */
    public void addAclConnectionChangeListener(OnAclConnectionStateChangeListener listener) {
        // Null and already present listeners are ignored, so each listener is called at most once
        // per change.
        if (listener == null || mAclConnectionChangeListeners.contains(listener)) {
            return;
        }
        mAclConnectionChangeListeners.add(listener);
    }

    /**
     * 移除蓝牙Acl连接状态变化的监听器
     *
     * @param listener need to removed listener
     */
    public void removeAclConnectionChangeListener(OnAclConnectionStateChangeListener listener) {
        if (listener == null) {
            return;
        }
        mAclConnectionChangeListeners.remove(listener);
    }

    private void notifyAclConnectionChanged(BluetoothDevice device, boolean connected) {
        // Callbacks run on MAIN_EXECUTOR, not on the broadcast thread; forEach walks a snapshot of
        // the list, so a listener that removes itself during its callback does not disturb the
        // loop.
        Executors.MAIN_EXECUTOR.execute(
            () -> mAclConnectionChangeListeners.forEach(listener ->
                listener.onAclConnectionStateChanged(device, connected))
        );
    }

    /**
     * 蓝牙Acl连接工具，内部类，用于监听蓝牙Acl连接状态的广播
     */
    private final class BluetoothAclConnectionReceiver {
        private static final String TAG = "BluetoothStateController#BluetoothAclConnectionReceiver";

        /**
         * Guards against double registration and against unregistering a receiver that was never
         * registered, which the framework rejects with an exception.
         */
        private final AtomicBoolean mRegistered = new AtomicBoolean(false);

        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (null == intent) {
                    return;
                }
                final String action = intent.getAction();
                Logger.info(TAG, String.format(Locale.ENGLISH, "onReceive: action = %s", action));

                // when the action is empty, return.
                if (TextUtils.isEmpty(action)) {
                    return;
                }

                // Other actions are ignored; the filter lists only these two.
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                    || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    // 获取device
                    BluetoothDevice device = (BluetoothDevice) IntentUtils.getIntentParcelableExtra(intent,
                        BluetoothDevice.EXTRA_DEVICE);
                    // Without a device extra there is nothing to report, so no listener is called.
                    if (null == device) {
                        Logger.err(TAG, "device not exist");
                        return;
                    }
                    // Here any action other than ACL_CONNECTED is ACL_DISCONNECTED, which gives
                    // false.
                    boolean isConnected = (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action));
                    Logger.info(TAG, String.format(Locale.ROOT, "AclConnectionStateChange, "
                            + "device: %s,connnect state: %b",
                        AnonymizeUtils.anonymize(device.getAddress()),
                        isConnected));

                    notifyAclConnectionChanged(device, isConnected);
                }
            }
        };

        /**
         * 开始监听蓝牙Acl连接状态的广播
         */
        public void startListening() {
            Logger.info(TAG, "startListening: "
                + (mRegistered.get() ? "already registered" : "go ahead"));
            // compareAndSet from false to true lets only the first of several start calls build
            // the filter and register.
            if (mRegistered.compareAndSet(false, true)) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                mAppContext.registerReceiver(mReceiver, intentFilter);
            }
        }

        /**
         * 停止监听蓝牙Acl连接状态的广播
         */
        public void stopListening() {
            Logger.info(TAG, "stopListening: "
                + (mRegistered.get() ? "go ahead" : "not registered"));
            // Only a registered receiver is unregistered; a second stop just logs "not
            // registered".
            if (mRegistered.compareAndSet(true, false)) {
                mAppContext.unregisterReceiver(mReceiver);
            }
        }
    }

    /**
     * 蓝牙Acl连接状态变化的监听器
     */
    public interface OnAclConnectionStateChangeListener {
        /**
         * 连接状态变化回调
         *
         * @param device the bluetooth device.
         * @param connected check if has bluetooth connect.
         */
        void onAclConnectionStateChanged(BluetoothDevice device, boolean connected);
    }

}
