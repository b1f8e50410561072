/*
 * Registers per-device state callbacks with EmcomManagerEx and keeps them alive across death of
 * the remote manager's binder. Each successful registration gets one DeathMonitor per device id
 * and service type pair, which links to the binder's death and stores the last message sent
 * through notifyConnectState. When the binder dies, death starts a RetryTimer whose attempts call
 * doRecover to re-register and resend that message, until one succeeds or the last attempt is
 * reached. unregisterStateCallback removes the monitor and cancels its timer. Subscribed
 * device-state changes reach the base-class listeners through a serial executor, and shared state
 * is guarded by synchronized methods on this instance.
 */
package com.huawei.android.launcher.common.allconnect;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.android.launcher.common.util.RetryTimer;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.SerialExecutor;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.gson.Gson;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;

public class AllConnectRegistryImpl extends AbsAllConnectRegistry {
    private static final String TAG = "AllConnectRegistry";

    /**
     * The same executor is used both for listener notifications and by every RetryTimer created in
     * death.
     */
    private final Executor mSerialExecutor = new SerialExecutor();
    /**
     * Monitors are looked up linearly by id and type. They are added only in registerStateCallback
     * after a lookup fails, so each pair has at most one entry.
     */
    private final List<DeathMonitor> mDeathMonitors;
    /**
     * ArrayMap is not thread-safe; every access happens inside synchronized methods of this class.
     */
    private final Map<DeathMonitor, RetryTimer> mRetryMap;

    public AllConnectRegistryImpl() {
        this.mDeathMonitors = new LinkedList<>();
        this.mRetryMap = new ArrayMap<>();
    }

    @Override
    public synchronized boolean registerStateCallback(String uniqueDeviceId, String serviceType,
            RequestDisconnectCallback callback) {
        // An empty id is rejected before any remote call; a null serviceType still passes.
        if (TextUtils.isEmpty(uniqueDeviceId)) {
            Logger.info(TAG, "registerStateCallback: invalid args");
            return false;
        }
        boolean result = false;
        try {
            // The lambda forwards remote disconnect requests to the caller's callback, and does
            // nothing when the callback is null. Only a result code of 0 counts as success.
            int resultCode = EmcomManagerEx.getInstance().registerDeviceStateManagerCb(uniqueDeviceId, serviceType,
                    (remoteUniqueId, sType) -> {
                        if (callback != null) {
                            callback.onRequestDisconnectDevice(remoteUniqueId, sType);
                        }
                    });
            Logger.info(TAG, "registerStateCallback: uniqueId " + AnonymizeUtils.anonymize(uniqueDeviceId)
                    + " " + serviceType
                    + " " + (resultCode == 0 ? "success" : resultCode));
            result = resultCode == 0;
        } catch (NoSuchMethodError e) {
            Logger.err(TAG, "registerStateCallback: method not found");
        } catch (Exception e) {
            Logger.err(TAG, "registerStateCallback: failed");
        }
        /*
         * 先寻找已经存在的记录，没有再新建
         */
        if (result) {
            // An existing monitor, for example during recovery through doRecover, is reused
            // together with its stored message and original callback; the callback passed here is
            // stored only when a new monitor is created.
            DeathMonitor monitor = findDeathMonitor(uniqueDeviceId, serviceType).orElseGet(() -> {
                DeathMonitor ret = new DeathMonitor(uniqueDeviceId, serviceType, callback);
                addDeathMonitor(ret);
                return ret;
            });
            // This links to the binder's death if the monitor is not already active; otherwise it
            // has no effect.
            monitor.setActive(true);
        }
        return result;
    }

    @Override
    public synchronized void unregisterStateCallback(String uniqueDeviceId, String serviceType) {
        if (TextUtils.isEmpty(uniqueDeviceId)) {
            return;
        }
        // The monitor is dropped and its timer cancelled before the remote unregister. A retry
        // already queued then finds no monitor in onRetry and stops. The remote unregister is
        // attempted even when no monitor exists.
        findDeathMonitor(uniqueDeviceId, serviceType)
                .ifPresent(monitor -> {
                    removeRetryTimerAndCancel(monitor);
                    removeDeathMonitor(monitor);
                    monitor.setActive(false);
                });
        try {
            int resultCode = EmcomManagerEx.getInstance().unRegisterDeviceStateManagerCb(uniqueDeviceId, serviceType);
            Logger.info(TAG, "unregisterStateCallback: uniqueId " + AnonymizeUtils.anonymize(uniqueDeviceId)
                    + " " + serviceType
                    + " " + (resultCode == 0 ? "success" : resultCode));
        } catch (NoSuchMethodError e) {
            Logger.err(TAG, "unregisterStateCallback: method not found");
        } catch (Exception e) {
            Logger.err(TAG, "unregisterStateCallback: failed");
        }
    }

    @Override
    public synchronized void subscribeStateCallback() {
        try {
            // Remote state changes arrive through onDeviceStateChanged, which hands them to the
            // serial executor.
            int resultCode = EmcomManagerEx.getInstance().registerDeviceStateSubscriberCb(this::onDeviceStateChanged);
            Logger.info(TAG, "subscribeStateCallback: " + (resultCode == 0 ? "success" : resultCode));
        } catch (NoSuchMethodError e) {
            Logger.err(TAG, "subscribeStateCallback: method not found");
        } catch (Exception e) {
            Logger.err(TAG, "subscribeStateCallback: failed");
        }
    }

    @Override
    public synchronized void disconnectDevices(List<AllConnectInfo> devices) {
        if (devices == null) {
            return;
        }
        // Each device is sent its own disconnect request, in list order.
        for (AllConnectInfo info : devices) {
            EmcomManagerEx.getInstance().disconnectCurrentDevice(info.getUniqueDeviceId(), info.getServiceType());
        }
    }

    @Override
    public synchronized void notifyConnectState(String uniqueDeviceId, String serviceType,
            AllConnectStateMessage message) {
        if (TextUtils.isEmpty(uniqueDeviceId) || message == null) {
            Logger.warn(TAG, "notifyConnectState: invalid args");
            return;
        }
        if (TextUtils.isEmpty(uniqueDeviceId)) {
            Logger.warn(TAG, "notifyConnectState: deviceId is empty");
            return;
        }
        // The message is stored on the monitor before sending, so doRecover can resend it after
        // binder death. Without a monitor the message is still sent but not kept.
        Optional<DeathMonitor> optional = findDeathMonitor(uniqueDeviceId, serviceType);
        if (optional.isPresent()) {
            optional.get().updateMessage(message);
        } else {
            Logger.warn(TAG, "notifyConnectState: deathMonitor not found");
        }
        try {
            // Gson writes the JSON with the SerializedName keys. The log line uses toString, which
            // anonymizes the device id.
            String messageJson = new Gson().toJson(message);
            Logger.info(TAG, "notifyConnectState: uniqueId " + AnonymizeUtils.anonymize(uniqueDeviceId) + "; "
                    + serviceType + "; " + message);
            EmcomManagerEx.getInstance().notifyDeviceConnectState(uniqueDeviceId, serviceType, messageJson);
        } catch (NoSuchMethodError e) {
            Logger.err(TAG, "notifyConnectState: method not found");
        } catch (Exception e) {
            Logger.err(TAG, "notifyConnectState: failed");
        }
    }

    private void onDeviceStateChanged(List<String> unaffectedDeviceIds, List<String> most, boolean isConnect) {
        /*
         * 使用串行线程池，保证顺序
         */
        mSerialExecutor.execute(() -> notifyDeviceStateChanged(unaffectedDeviceIds, most, isConnect));
    }

    /**
     * Called from binderDied.
     */
    private synchronized void death(DeathMonitor monitor) {
        RetryTimer timer = new RetryTimer(5, 1000L, 1000L, mSerialExecutor) {
            @Override
            public void onRetry(int currentCount, int times) {
                AllConnectRegistryImpl.this.onRetry(monitor, currentCount, times);
            }
        };
        /*
         * 这里需要手动将其置为false
         */
        monitor.setActive(false);
        // The timer is stored under its monitor so that onRetry or unregisterStateCallback can
        // cancel it later.
        mRetryMap.put(monitor, timer.start());
    }

    /**
     * Example: with times 5, a failed attempt at count 3 keeps the timer running, a failed attempt
     * at count 5 cancels it, and a success at any count cancels it.
     */
    private synchronized void onRetry(DeathMonitor monitor, int currentCount, int times) {
        /*
         * 记录已被移除，则不做处理
         */
        if (!hasDeathMonitor(monitor)) {
            return;
        }
        boolean success = doRecover(monitor, currentCount, times);
        /*
         * 恢复成功或已达到重试次数，取消掉
         */
        if (success || currentCount == times) {
            removeRetryTimerAndCancel(monitor);
        }
    }

    /**
     * Re-registers with the stored id, type and callback, then resends the last message on
     * success. With no message there is nothing to replay, so only the registration is restored.
     * The nested calls lock this again, which is fine because Java monitors are reentrant.
     */
    private boolean doRecover(DeathMonitor monitor, int currentCount, int times) {
        synchronized (this) {
            AllConnectStateMessage message = monitor.getMessage();
            if (message == null) {
                Logger.info(TAG, "doRecover: message is null, register only");
            }
            Logger.info(TAG, "doRecover: " + AnonymizeUtils.anonymize(monitor.getRemoteUniqueId()) + "; "
                    + monitor.getServiceType() + "; " + (message == null ? null : message.getProcessState())
                    + "; times " + times + "(" + currentCount + ")");
            // registerStateCallback finds this same monitor, so no duplicate is added; a success
            // also reactivates it and relinks it to the current binder.
            boolean result = registerStateCallback(monitor.getRemoteUniqueId(), monitor.getServiceType(),
                    monitor.getCallback());
            if (result && message != null) {
                /*
                 * 重新通知连接状态
                 */
                notifyConnectState(monitor.getRemoteUniqueId(), monitor.getServiceType(), message);
            }
            return result;
        }
    }

    private synchronized Optional<DeathMonitor> findDeathMonitor(String uniqueDeviceId, String serviceType) {
        for (DeathMonitor monitor : mDeathMonitors) {
            // Objects.equals lets a null service type match a monitor registered with a null type.
            if (Objects.equals(uniqueDeviceId, monitor.mRemoteUniqueId)
                    && Objects.equals(serviceType, monitor.mServiceType)) {
                return Optional.of(monitor);
            }
        }
        return Optional.empty();
    }

    private synchronized void addDeathMonitor(DeathMonitor monitor) {
        if (monitor == null) {
            return;
        }
        mDeathMonitors.add(monitor);
    }

    private synchronized void removeDeathMonitor(DeathMonitor monitor) {
        if (monitor == null) {
            return;
        }
        mDeathMonitors.remove(monitor);
    }

    private synchronized boolean hasDeathMonitor(DeathMonitor monitor) {
        // DeathMonitor does not override equals, so contains compares by identity.
        return monitor != null && mDeathMonitors.contains(monitor);
    }

    private synchronized void removeRetryTimerAndCancel(DeathMonitor monitor) {
        if (monitor == null) {
            return;
        }
        RetryTimer timer = mRetryMap.remove(monitor);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * As an inner class, binderDied can call the outer registry's death with this monitor.
     */
    private final class DeathMonitor implements IBinder.DeathRecipient {
        private final String mRemoteUniqueId;
        private final String mServiceType;
        private boolean isActive;
        private IBinder mBinder;
        private AllConnectStateMessage mMessage;
        private final RequestDisconnectCallback mCallback;

        private DeathMonitor(String uniqueDeviceId, String serviceType, RequestDisconnectCallback callback) {
            mRemoteUniqueId = uniqueDeviceId;
            mServiceType = serviceType;
            mCallback = callback;
        }

        @Override
        public void binderDied() {
            death(this);
        }

        /**
         * A switch from inactive to active links to the binder's death; a switch from active to
         * inactive unlinks it. Passing the current state changes nothing.
         */
        private void setActive(boolean active) {
            if (active == isActive) {
                return;
            }
            if (isActive) {
                onInactive();
            }
            isActive = active;
            if (active) {
                onActive();
            } else {
                onInactive();
            }
        }

        private void onActive() {
            try {
                // If the lookup returns null, nothing is linked and mBinder stays null, so
                // onInactive has nothing to unlink.
                mBinder = ServiceManagerEx.getService("EmcomManager");
                if (mBinder != null) {
                    mBinder.linkToDeath(this, 0);
                }
            } catch (RemoteException e) {
                Logger.err(TAG, "onActive: linkToDeath failed");
            }
        }

        private void onInactive() {
            if (mBinder != null) {
                // Unlinks with the same recipient and flags used in linkToDeath, then clears the
                // binder so a later onActive looks it up afresh.
                mBinder.unlinkToDeath(this, 0);
                mBinder = null;
            }
        }

        public RequestDisconnectCallback getCallback() {
            return mCallback;
        }

        public AllConnectStateMessage getMessage() {
            return mMessage;
        }

        public String getRemoteUniqueId() {
            return mRemoteUniqueId;
        }

        public String getServiceType() {
            return mServiceType;
        }

        public void updateMessage(AllConnectStateMessage message) {
            mMessage = message;
        }
    }
}
