/*
 * Runs the follow-up work once the device manager finishes initializing, and tears it down on
 * uninit. On success it loads the local device into DevicesCache, snapshots trusted online devices
 * into the cache while forwarding each to DeviceStateChangeController, and registers two
 * device-state callbacks that both forward online and offline events to that controller. On uninit
 * it destroys the controller, unregisters both callbacks and nulls both references, so later
 * events are dropped by null checks. A static slot guarded by the DeviceLoader class lock makes
 * refreshLocalDevice skip scheduling while a load is pending.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.os.Bundle;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.hwdevicemanager.IDeviceStateCallback;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;

/**
 * 感知发现组件内部初始化成功后，需要初始化的一些操作
 *
 */
class InternalDeviceManagerFinishInitController implements IDeviceManagerInitListener {
    private static final String TAG = InternalDeviceManagerFinishInitController.class.getSimpleName();

    /**
     * Stored under the "notifyTimely" key to tell the second registration apart from the first.
     */
    private final static int NOTIFY_TIMELY_YES = 1;

    /**
     * Shared by every instance; non-null means a local-device load has been queued and not yet
     * finished. Read and written only under the DeviceLoader class lock.
     */
    private static Runnable sDeviceLoadRunnable;

    /**
     * Registered with notifyTimely set; it must be this same object that is passed to unregister,
     * which is why it is a field.
     */
    private final IDeviceStateCallback mTimelyCallback = new IDeviceStateCallback() {
        @Override
        public void onDeviceOnline(DeviceBasicInfo deviceInfo) {
            Logger.info(TAG, "timely Callback onDeviceOnline");
            onRemoteDeviceOnline(deviceInfo);
        }

        @Override
        public void onDeviceOffline(DeviceBasicInfo deviceInfo) {
            onRemoteDeviceOffline(deviceInfo);
        }
    };

    /**
     * Registered without notifyTimely; kept as a field so unregister receives the same instance.
     */
    private final IDeviceStateCallback mFullyCallback = new IDeviceStateCallback() {
        @Override
        public void onDeviceOnline(DeviceBasicInfo deviceInfo) {
            onRemoteDeviceOnline(deviceInfo);
        }

        @Override
        public void onDeviceOffline(DeviceBasicInfo deviceInfo) {
            onRemoteDeviceOffline(deviceInfo);
        }
    };

    private DeviceManagerApi mDeviceManager;

    private DeviceStateChangeController mDeviceStateChangeController;

    InternalDeviceManagerFinishInitController(DeviceManagerApi deviceManager,
        DeviceStateChangeController deviceController) {
        mDeviceManager = deviceManager;
        mDeviceStateChangeController = deviceController;
    }

    /**
     * The two refresh calls only post work to the thread pool, while callback registration runs on
     * the calling thread, so callbacks can arrive before either snapshot is cached.
     */
    @Override
    public void onInitSucceed() {
        Logger.info(TAG, "start onInitSucceed");
        refreshLocalDevice(mDeviceManager);
        refreshTrustedOnlineDevices(mDeviceManager);
        initDeviceStateChangeCallback();
    }

    /**
     * Also destroys the state controller; after this the instance forwards no further events.
     */
    @Override
    public void onUninitSucceed() {
        Logger.info(TAG, "start onUninitSucceed");
        unitDeviceStateChangeCallback();
    }

    /**
     * 被信任的在线设备快照
     *
     */
    public void refreshTrustedOnlineDevices(DeviceManagerApi deviceManager) {
        if (deviceManager == null) {
            Logger.info(TAG, "refreshTrustedOnlineDevices: deviceManager is null");
            return;
        }
        // The queued task calls freshDeviceBlock, which posts yet another task, so the query runs
        // two hops later on the pool.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> freshDeviceBlock(deviceManager),
            "InternalDeviceManagerFinishInitController.refreshTrustedOnlineDevices"));
    }
    /**
     * Despite its name this does not block the caller; it queues the query and returns at once.
     */
    public void freshDeviceBlock(DeviceManagerApi deviceManager) {
        if (deviceManager == null) {
            Logger.info(TAG, "freshDeviceBlock: deviceManager is null");
            return;
        }
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            List<DeviceBasicInfo> onlineDevices;
            try {
                Bundle extraInfo = new Bundle();
                extraInfo.putInt("sortType", 0);
                extraInfo.putString("targetPkgName", "com.huawei.android.launcher");
                onlineDevices = deviceManager.getTrustedDeviceList("com.huawei.android.launcher", extraInfo);
            } catch (SecurityException exception) {
                Logger.err(TAG, "refreshTrustedOnlineDevices: occurred SecurityException");
                return;
            }
            // An empty result returns before the clear below, so the previous remote entries stay
            // cached.
            if (CollectionUtil.isListEmpty(onlineDevices)) {
                Logger.info(TAG, "freshDeviceBlock: no online trusted devices return");
                return;
            }
            // Clearing before re-adding makes the cache a snapshot: with three devices returned,
            // the cache ends with exactly those three, each also announced online to the
            // controller.
            DevicesCache.getInstance().clear();
            for (DeviceBasicInfo device : onlineDevices) {
                // Remote devices are wrapped with false, whereas getLocalDeviceInfo wraps the
                // local device with true.
                EnhancedDeviceBasicInfo wrappedDevice = new EnhancedDeviceBasicInfo(device, false);
                Logger.info(TAG, "refreshTrustedOnlineDevices :" + wrappedDevice);
                DevicesCache.getInstance().addRemoteDevice(wrappedDevice);
                mDeviceStateChangeController.onDeviceOnline(device);
            }
        }, "InternalDeviceManagerFinishInitController.freshDeviceBlock"));
    }

    /**
     * Holds the manager weakly so a queued load does not keep it reachable after it is released.
     */
    private static class DeviceLoader implements Runnable {
        private final WeakReference<DeviceManagerApi> mDeviceManagerApi;

        public DeviceLoader(DeviceManagerApi deviceManager) {
            mDeviceManagerApi = new WeakReference<>(deviceManager);
        }

        @Override
        public void run() {
            DeviceManagerApi deviceManager = mDeviceManagerApi.get();
            if (deviceManager == null) {
                Logger.info(TAG, "DeviceLoader -> DeviceManageApi has been deal");
                // Without clearing the slot here, refreshLocalDevice would see it as still pending
                // and never schedule again.
                synchronized (DeviceLoader.class) {
                    sDeviceLoadRunnable = null;
                }
                return;
            }
            InternalDeviceManagerFinishInitController.getAndCacheLocalDeviceInfo(deviceManager);
        }
    }

    public static void refreshLocalDevice(DeviceManagerApi manager) {
        if (manager == null) {
            Logger.info(TAG, "refreshLocalDevice: deviceManager is null");
            return;
        }
        // Check-and-set under the lock, so concurrent callers cannot both queue a loader.
        synchronized (DeviceLoader.class) {
            if (sDeviceLoadRunnable == null) {
                sDeviceLoadRunnable = new DeviceLoader(manager);
                Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(sDeviceLoadRunnable,
                    "InternalDeviceManagerFinishInitController.refreshLocalDevice"));
            } else {
                Logger.dbg(TAG, "LoadDevice -> mLoadDevice already exists in the thread pool");
            }
        }
    }

    /**
     * 请求获取本地设备信息
     *
     */
    public static Optional<EnhancedDeviceBasicInfo> getAndCacheLocalDeviceInfo(DeviceManagerApi userDeviceManager) {
        // Returns the local device and caches it when found. The slot is cleared on every non-null
        // call, including direct calls that did not come through DeviceLoader.
        if (userDeviceManager == null) {
            Logger.info(TAG, "getAndCacheLocalDeviceInfo: invalid argument");
            return Optional.empty();
        }
        Optional<EnhancedDeviceBasicInfo> localDeviceOp = getLocalDeviceInfo(userDeviceManager);
        // A failed lookup leaves the previously cached local device in place.
        localDeviceOp.ifPresent(localDevice -> DevicesCache.getInstance().setLocalDevice(localDevice));
        // Cleared whether or not the lookup succeeded, so a failure still lets the next
        // refreshLocalDevice retry.
        synchronized (DeviceLoader.class) {
            sDeviceLoadRunnable = null;
        }
        return localDeviceOp;
    }

    private static Optional<EnhancedDeviceBasicInfo> getLocalDeviceInfo(DeviceManagerApi deviceManager) {
        DeviceBasicInfo device;
        try {
            // The manager's Optional is unwrapped to null so that an empty result and a missing
            // device take the same branch below.
            device = deviceManager.getLocalDeviceInfo().orElse(null);
        } catch (SecurityException exception) {
            Logger.err(TAG, "getLocalDeviceInfo: occurred SecurityException");
            return Optional.empty();
        }
        if (device == null) {
            Logger.info(TAG, "getLocalDeviceInfo: return null");
            return Optional.empty();
        } else {
            return Optional.ofNullable(new EnhancedDeviceBasicInfo(device, true));
        }
    }

    /**
     * The two registrations sit in separate try blocks, so a SecurityException on the first does
     * not prevent the second.
     */
    private void initDeviceStateChangeCallback() {
        Logger.info(TAG, "start initDeviceStateChangeCallback");
        if (mDeviceManager == null || mDeviceStateChangeController == null) {
            Logger.info(TAG, "initDeviceStateChangeCallback: input parameters are null");
            return;
        }
        try {
            Bundle extraCallbackInfo = new Bundle();
            extraCallbackInfo.putString("targetPkgName", "com.huawei.android.launcher");
            mDeviceManager.registerDeviceStateCallback("com.huawei.android.launcher", extraCallbackInfo,
                mFullyCallback);
        } catch (SecurityException exception) {
            Logger.info(TAG, "initDeviceStateChangeCallback: registerFullyDeviceStateCallback failed");
        }
        try {
            Bundle extraCallbackInfoWithTimely = new Bundle();
            extraCallbackInfoWithTimely.putString("targetPkgName", "com.huawei.android.launcher");
            extraCallbackInfoWithTimely.putInt("notifyTimely", NOTIFY_TIMELY_YES);
            mDeviceManager.registerDeviceStateCallback("com.huawei.android.launcher", extraCallbackInfoWithTimely,
                mTimelyCallback);
        } catch (SecurityException exception) {
            Logger.info(TAG, "initDeviceStateChangeCallback: registerTimelyDeviceStateCallback failed");
        }
    }

    /**
     * Runs the steps in this order: destroy the controller, unregister the timely callback, then
     * the fully callback, each unregister guarded on its own.
     */
    private void unitDeviceStateChangeCallback() {
        if (mDeviceManager == null || mDeviceStateChangeController == null) {
            Logger.info(TAG, "unitDeviceStateChangeCallback: input parameters are null");
            return;
        }
        mDeviceStateChangeController.onDestroy();
        try {
            mDeviceManager.unregisterDeviceStateCallback("com.huawei.android.launcher", mTimelyCallback);
        } catch (SecurityException exception) {
            Logger.info(TAG, "unitDeviceStateChangeCallback: unregisterTimelyDeviceStateCallback failed");
        }
        try {
            mDeviceManager.unregisterDeviceStateCallback("com.huawei.android.launcher", mFullyCallback);
        } catch (SecurityException exception) {
            Logger.info(TAG, "unitDeviceStateChangeCallback: unregisterFullyDeviceStateCallback failed");
        }
        // Nulling both fields turns late callbacks into no-ops and makes a repeated uninit return
        // at the null check above.
        mDeviceStateChangeController = null;
        mDeviceManager = null;
    }

    /**
     * Checks for null because the service can still deliver events after
     * unitDeviceStateChangeCallback has cleared the controller.
     */
    private void onRemoteDeviceOnline(DeviceBasicInfo deviceBasicInfo) {
        if (mDeviceStateChangeController != null) {
            mDeviceStateChangeController.onDeviceOnline(deviceBasicInfo);
        }
    }

    private void onRemoteDeviceOffline(DeviceBasicInfo deviceBasicInfo) {
        if (mDeviceStateChangeController != null) {
            mDeviceStateChangeController.onDeviceOffline(deviceBasicInfo);
        }
    }
}
