/*
 * Keeps a per-device auto-connect flag in a private SharedPreferences file keyed by the device's
 * unique id, and tells registered listeners whenever a flag is written. The single instance comes
 * from a holder class, and init must run before anything else: until then setAutoConnect does
 * nothing, getAutoConnectState returns false and addAutoConnectStateListener drops its argument.
 * When no flag has been stored, a read falls back to true for a device the source device
 * controller reports as a car and false otherwise. Writes and their notifications run under LOCK;
 * reads do not take it.
 */
package com.huawei.android.launcher.superlauncher.dm;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 自动连接开关状态管理
 *
 */
public class AutoConnectManager {
    private static final String TAG = AutoConnectManager.class.getSimpleName();

    /**
     * Guards setAutoConnect so the store-then-notify pair of one call is not interleaved with
     * another call's pair.
     */
    private static final Object LOCK = new Object();

    /**
     * Copy-on-write so notifyStateChange can iterate while listeners are added from other threads;
     * stays null until init.
     */
    private List<AutoConnectStateListener> mListeners;

    private SharedPreferences mSharedPreferences;

    private AutoConnectManager() {
    }

    /**
     * 获取单例
     *
     * @return AutoConnectManager
     */
    public static AutoConnectManager getInstance() {
        // Holder idiom: the instance is built on first access to SingletonHolder, lazily and
        // thread-safely through class initialization.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化。
     *
     * @param context context
     */
    public void init(Context context) {
        // Calling init a second time replaces the list, so listeners registered earlier stop
        // receiving changes.
        mListeners = new CopyOnWriteArrayList<>();
        mSharedPreferences = context.getSharedPreferences("auto_connect_preferences", Context.MODE_PRIVATE);
    }

    /**
     * 设置是否自动连接状态。
     *
     * @param uniqueDeviceId 目标设备唯一id
     * @param autoConnect    是否自动连接
     */
    public void setAutoConnect(String uniqueDeviceId, boolean autoConnect) {
        synchronized (LOCK) {
            if (!isParameterVaild()) {
                return;
            }

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(uniqueDeviceId, autoConnect);
            // commit writes synchronously, so the new value is stored before any listener is
            // called.
            editor.commit();
            // Listeners run on the caller's thread while LOCK is held; Java monitors are
            // reentrant, so a listener on the same thread may call setAutoConnect again.
            notifyStateChange(uniqueDeviceId, autoConnect);
        }
    }

    /**
     * 查询当前自动连接开关状态。
     *
     * @param uniqueDeviceId 目标设备唯一id
     * @return 自动连接状态
     */
    public boolean getAutoConnectState(String uniqueDeviceId) {
        if (uniqueDeviceId == null) {
            return false;
        }

        if (!isParameterVaild()) {
            return false;
        }
        // The device lookup only picks the default used when nothing has been stored for this id.
        Optional<EnhancedDeviceBasicInfo> targetDevice = FeatureEnablerManager.getInstance().getSourceDeviceController()
                .getDeviceByUniqueId(uniqueDeviceId);
        final boolean response;
        if (targetDevice.isPresent() && targetDevice.get().getDeviceType() == DeviceBasicInfo.DeviceType.CAR) {
            response = true;
        } else {
            response = false;
        }
        // Example: an unseen car id reads true, an unseen television or unknown id reads false,
        // and any stored value wins over both.
        return mSharedPreferences.getBoolean(uniqueDeviceId, response);
    }

    /**
     * 添加自动连接状态变化监听。
     *
     * @param listener 监听者
     */
    public void addAutoConnectStateListener(AutoConnectStateListener listener) {
        if (listener == null || mListeners == null) {
            return;
        }
        // Duplicates by equals are ignored, so one listener gets each change once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private boolean isParameterVaild() {
        if (mSharedPreferences == null) {
            Logger.err(TAG, "mSharedPreferences == null");
            return false;
        }
        return true;
    }

    private void notifyStateChange(String uniqueDeviceId, boolean autoState) {
        if (!CollectionUtil.isListEmpty(mListeners)) {
            mListeners.forEach(listener -> listener.onStateChange(uniqueDeviceId, autoState));
        }
    }

    /**
     * 自动连接状态监听。
     *
     */
    public interface AutoConnectStateListener {
        /**
         * 自动连接状态变化通知。
         *
         * @param deviceUniqueId 目标设备唯一id
         * @param autoConnect    自动连接状态
         */
        void onStateChange(String deviceUniqueId, boolean autoConnect);
    }

    private static class SingletonHolder {
        private static final AutoConnectManager INSTANCE = new AutoConnectManager();
    }
}
