/*
 * Singleton that switches the device-manager stack on and off according to registered feature
 * controllers. Controllers report support through notifyFeatureSupportStateChange, and each change
 * queues enableDeviceManager on OFFLOAD_EXECUTOR. If any controller supports the feature, that
 * task builds DeviceManagerApi and its controllers, replays the buffered listener lists into them
 * and starts init; if none does, it tears them down. The listener lists outlive a partial
 * teardown, so a later re-init restores them. onInit should supply the context first, and queries
 * return empty results until the init controller reports success.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.Context;

import com.huawei.android.launcher.common.manager.distribute.dm.utils.DeviceStatusUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LauncherDeviceManagerService implements IFeatureSupportStateChangeListener {
    private static final String TAG = "LauncherDeviceManagerService";

    /**
     * Created eagerly and reached only through getInstance, because the constructor is private.
     */
    private static final LauncherDeviceManagerService INSTANCE = new LauncherDeviceManagerService();

    /**
     * Volatile so a context written by onInit on one thread is seen by tasks running on the
     * offload executor.
     */
    private volatile Context mContext;

    /**
     * Set only from initDeviceManagerService until onDestroy nulls it; readers copy it into a
     * local so the null check and the call use the same reference.
     */
    private DeviceManagerInitController mInitDeviceManagerController;

    private DeviceStateChangeController mDeviceStateChangeController;

    private DeviceNameChangeController mDeviceNameChangeController;

    private InternalDeviceManagerFinishInitController mInternalFinishInitController;

    private DeviceManagerApi mDeviceManager;

    /**
     * The device manager stays enabled while at least one of these reports isSupportFeature.
     */
    private List<IFeatureSupportController> mFeatureSupportControllers = new CopyOnWriteArrayList<>();

    /**
     * Buffer replayed into each new DeviceStateChangeController at init; only the full onDestroy
     * clears it.
     */
    private List<IDeviceStateChangeListener> mDeviceStateListeners = new CopyOnWriteArrayList<>();

    /**
     * Buffer replayed into each new DeviceNameChangeController at init; only the full onDestroy
     * clears it.
     */
    private final List<IDeviceNameChangeListener> mDeviceNameListeners = new CopyOnWriteArrayList<>();

    /**
     * Holds listeners registered before initialization so they can be handed to the init
     * controller once it exists. Like the lists above, this one is copy-on-write.
     */
    private List<IDeviceManagerInitListener> mDeviceManagerInitListeners = new CopyOnWriteArrayList<>();

    private LauncherDeviceManagerService() {

    }

    /**
     * 初始化.
     *
     * @param context context
     */
    public void onInit(Context context) {
        // On null the previous mContext, possibly null, is kept.
        if (context == null) {
            Logger.err(TAG, "init: context is null, fail to init");
            return;
        }
        // Stores the application context so the singleton does not keep an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Each component is created only if absent, so a repeated call reuses them and only reruns
     * init and subscription. DeviceManagerApi comes first because both init controllers take it,
     * and the state controller must exist before the finish controller that receives it.
     */
    private synchronized void initDeviceManagerService() {
        // Only logs; DeviceManagerApi is still built with the null context.
        if (mContext == null) {
            Logger.err(TAG, "initDeviceManagerService: mContext == null");
        }

        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManagerApi(mContext);
        }
        if (mInitDeviceManagerController == null) {
            mInitDeviceManagerController = new DeviceManagerInitController(mDeviceManager);
            mInitDeviceManagerController.addListeners(mDeviceManagerInitListeners);
        }

        if (mDeviceStateChangeController == null) {
            // The field is null here, so this yields a fresh controller.
            mDeviceStateChangeController = getDeviceStateChangeController();
            mDeviceStateChangeController.addListeners(mDeviceStateListeners);
        }

        if (mDeviceNameChangeController == null) {
            mDeviceNameChangeController = new DeviceNameChangeController();
            mDeviceNameChangeController.addListeners(mDeviceNameListeners);
        }

        if (mInternalFinishInitController == null) {
            mInternalFinishInitController = new InternalDeviceManagerFinishInitController(mDeviceManager,
                    mDeviceStateChangeController);
            // The init controller already exists, so this both buffers the finish controller and
            // registers it directly.
            addInitDeviceManagerListener(mInternalFinishInitController);
        }
        // Runs after every listener is attached, so none misses the init result.
        initDeviceManager();
        DeviceNameSubscriber.subscribe(mContext);
    }

    /**
     * 添加功能开启/关闭控制器.
     *
     * @param featureSupportController 功能支持控制器
     */
    public void addFeatureSupportController(IFeatureSupportController featureSupportController) {
        // The null check, registration and re-evaluation all run on the executor, queued in order
        // with enable and destroy tasks.
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            if (featureSupportController == null) {
                Logger.err(TAG, "featureSupportController is null");
                return;
            }
            // A duplicate is not re-registered, but the enable state is still re-evaluated below.
            if (!mFeatureSupportControllers.contains(featureSupportController)) {
                mFeatureSupportControllers.add(featureSupportController);
                featureSupportController.addFeatureListener(this);
                featureSupportController.featureControllerInit(mContext);
            }
            // Queues a further task; e.g. a first controller that supports the feature leads to a
            // queued initDeviceManagerService.
            enableDeviceManager(isFeatureEnabled());
        });
    }

    /**
     * 移除功能开启/关闭控制器.
     *
     * @param featureSupportController 功能支持控制器
     */
    public void removeFeatureSupportController(IFeatureSupportController featureSupportController) {
        // Unlike add, this runs on the caller's thread.
        if (featureSupportController == null) {
            Logger.err(TAG, "removeFeatureSupportController: featureSupportController is null");
            return;
        }
        mFeatureSupportControllers.remove(featureSupportController);
        featureSupportController.removeFeatureListener(this);
        featureSupportController.releaseResources();
        // Removing the last supporting controller makes this false and queues onDestroy(false,
        // false).
        enableDeviceManager(isFeatureEnabled());
    }

    /**
     * 释放各个功能控制器资源.
     */
    private void releaseFeatureControllerResource() {
        // The controllers stay in the list; only their listener and resources are dropped.
        if (!CollectionUtil.isListEmpty(mFeatureSupportControllers)) {
            for (IFeatureSupportController controller : mFeatureSupportControllers) {
                controller.removeFeatureListener(this);
                controller.releaseResources();
            }
        }
    }

    /**
     * Buffers the listener for controllers created later and forwards it at once if one exists;
     * null is ignored.
     */
    public void addInitDeviceManagerListener(IDeviceManagerInitListener listener) {
        if (listener == null) {
            return;
        }

        if (!mDeviceManagerInitListeners.contains(listener)) {
            mDeviceManagerInitListeners.add(listener);
        }
        DeviceManagerInitController initController = mInitDeviceManagerController;
        if (initController != null) {
            initController.addListener(listener);
        }
    }

    public void removeInitDeviceManagerListener(IDeviceManagerInitListener listener) {
        if (listener == null) {
            return;
        }
        mDeviceManagerInitListeners.remove(listener);
        DeviceManagerInitController initController = mInitDeviceManagerController;
        if (initController != null) {
            initController.removeListener(listener);
        }
    }

    /**
     * One listener object receives both state and name events, so it joins both buffers and both
     * live controllers.
     */
    public void addDeviceNameStateChangeListener(IDeviceNameStateChangeListener listener) {
        if (listener == null) {
            return;
        }

        if (!mDeviceStateListeners.contains(listener)) {
            mDeviceStateListeners.add(listener);
        }

        if (!mDeviceNameListeners.contains(listener)) {
            mDeviceNameListeners.add(listener);
        }

        DeviceStateChangeController stateController = mDeviceStateChangeController;
        if (stateController != null) {
            stateController.addListener(listener);
        }

        DeviceNameChangeController nameController = mDeviceNameChangeController;
        if (nameController != null) {
            nameController.addListener(listener);
        }
    }

    public void removeDeviceNameStateChangeListener(IDeviceNameStateChangeListener listener) {
        if (listener == null) {
            return;
        }

        mDeviceStateListeners.remove(listener);

        mDeviceNameListeners.remove(listener);

        DeviceStateChangeController stateController = mDeviceStateChangeController;
        if (stateController != null) {
            stateController.removeListener(listener);
        }

        DeviceNameChangeController nameController = mDeviceNameChangeController;
        if (nameController != null) {
            nameController.removeListener(listener);
        }
    }

    /**
     * Null or empty maps are dropped; the cache is updated before notifying, so listeners that
     * read the cache see the new names.
     */
    void notifyDeviceNameChanged(Map<String, String> nameChangeInfo) {
        if (nameChangeInfo == null || nameChangeInfo.isEmpty()) {
            return;
        }

        DevicesCache.getInstance().updateDeviceName(nameChangeInfo);

        DeviceNameChangeController nameController = mDeviceNameChangeController;
        if (nameController != null) {
            nameController.onDeviceNameChanged(nameChangeInfo);
        }
    }

    private void initDeviceManager() {
        DeviceManagerInitController initController = mInitDeviceManagerController;
        if (initController != null) {
            initController.initDeviceManager();
        }
    }

    /**
     * Ignores isSupport and re-evaluates every controller, because another controller may still
     * support the feature.
     */
    @Override
    public void notifyFeatureSupportStateChange(boolean isSupport) {
        enableDeviceManager(isFeatureEnabled());
    }

    /**
     * 入口方法：enableDeviceManager by features.
     *
     * @param enable 是否支持绑定改功能初始化SDK
     */
    public void enableDeviceManager(final boolean enable) {
        // Asynchronous; enabling when init already succeeded does nothing.
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            // Init state is sampled inside the queued task, after earlier queued tasks have run.
            boolean isSuccessInit = isInitSuccess();
            Logger.info(TAG, "enableManager:" + enable + " isSuccessInit: " + isSuccessInit);
            if (enable) {
                if (!isSuccessInit) {
                    Logger.info(TAG, "start init device manager service");
                    initDeviceManagerService();
                }
            } else {
                // Keeps the context, listener buffers and feature controllers so a later enable
                // can rebuild from them.
                onDestroy(false, false);
            }
        });
    }

    /**
     * Empty list gives false; otherwise true if any controller supports the feature, and every
     * controller is still asked.
     */
    private boolean isFeatureEnabled() {
        if (CollectionUtil.isListEmpty(mFeatureSupportControllers)) {
            return false;
        }

        // AtomicBoolean because the lambda cannot assign a local variable.
        AtomicBoolean isEnable = new AtomicBoolean(false);
        mFeatureSupportControllers.forEach(controller -> {
            if (controller.isSupportFeature()) {
                isEnable.set(true);
            }
        });
        return isEnable.get();
    }

    /**
     * 获取LauncherDeviceManagerService初始化结果.
     *
     * @return 结果
     */
    public int getDeviceReturnValue() {
        // Returns 0 only after a reported successful init; returns -1 before init, after onDestroy
        // or on failure.
        DeviceManagerInitController initController = mInitDeviceManagerController;
        if (initController != null && initController.isSucceedInit()) {
            return 0;
        }
        return -1;
    }

    /**
     * 获取缓存的远端设备.
     *
     * @param deviceFilter 设备过滤器
     * @return 可用设备列表
     */
    public List<EnhancedDeviceBasicInfo> getAllRemoteDevices(IDeviceFilter deviceFilter) {
        List<EnhancedDeviceBasicInfo> enhancedDeviceBasicInfoList = new ArrayList<>(32);
        // Before init, callers get the new empty list.
        if (!isInitSuccess()) {
            Logger.info(TAG, "getAllRemoteDevices : device Manager did not complete initialization");
            return enhancedDeviceBasicInfoList;
        }
        enhancedDeviceBasicInfoList = DevicesCache.getInstance().getRemoteDevices();
        Logger.info(TAG, "getAllRemoteDevices from cache: size:" + enhancedDeviceBasicInfoList.size());
        // An empty cache starts a refresh of trusted online devices, but this call still returns
        // the empty list, so callers must ask again later.
        if (CollectionUtil.isListEmpty(enhancedDeviceBasicInfoList)) {
            InternalDeviceManagerFinishInitController finishInitController = mInternalFinishInitController;
            if (finishInitController != null) {
                finishInitController.refreshTrustedOnlineDevices(mDeviceManager);
            }
        } else {
            // The filter runs only on a non-empty cache; a null filter returns the cache list
            // unchanged.
            if (deviceFilter != null) {
                enhancedDeviceBasicInfoList = deviceFilter.filter(enhancedDeviceBasicInfoList);
                if (!CollectionUtil.isListEmpty(enhancedDeviceBasicInfoList)) {
                    Logger.info(TAG, "getAllRemoteDevices from cache after filtered: size:"
                            + enhancedDeviceBasicInfoList.size());
                }
            }
            printDeviceInfo(enhancedDeviceBasicInfoList, "getAllRemoteDevices from cache:");
        }
        return enhancedDeviceBasicInfoList;
    }

    private void printDeviceInfo(List<EnhancedDeviceBasicInfo> enhancedDeviceBasicInfos, String prefix) {
        if (CollectionUtil.isListEmpty(enhancedDeviceBasicInfos)) {
            return;
        }
        for (EnhancedDeviceBasicInfo info : enhancedDeviceBasicInfos) {
            Logger.info(TAG, prefix + info);
        }
    }

    /**
     * 获取缓存的"本地"设备信息包装.
     *
     * @return "本地"设备信息包装
     */
    public Optional<EnhancedDeviceBasicInfo> getCachedLocalDevice() {
        if (!isInitSuccess()) {
            Logger.warn(TAG, "getCachedLocalDevice: device Manager did not complete initialization");
            return Optional.empty();
        }
        // Wrapping in Optional and unwrapping with orElse(null) yields the cache value itself.
        EnhancedDeviceBasicInfo localDevice = Optional.ofNullable(DevicesCache.getInstance().getLocalDevice())
                .orElse(null);
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "getCachedLocalDevice from local cache device:%s", localDevice));
        Context context = mContext;
        // With an empty cache, a default device is returned and a refresh is requested; with no
        // context as well, the result is empty.
        if (localDevice == null && context != null) {
            // 缓存中没有本地设备时使用默认本地设备，并重新刷新本地设备信息
            localDevice = DeviceStatusUtils.getDefaultLocalDevice(context);
            InternalDeviceManagerFinishInitController.refreshLocalDevice(mDeviceManager);
        }
        return Optional.ofNullable(localDevice);
    }

    /**
     * 获取实时的"本地"设备信息.
     *
     * @return 本地设备信息包装
     */
    public Optional<EnhancedDeviceBasicInfo> getRealtimeLocalDevice() {
        // Skips the cache and asks the device manager directly, caching the result; uses the same
        // success test as isInitSuccess.
        DeviceManagerInitController initController = mInitDeviceManagerController;
        if (initController != null && initController.isSucceedInit()) {
            return InternalDeviceManagerFinishInitController.getAndCacheLocalDeviceInfo(mDeviceManager);
        }
        Logger.info(TAG, "getRealtimeLocalDevice : device Manager did not complete initialization");
        return Optional.empty();
    }

    /**
     * Returns the live controller or, if none, a new one that is neither stored nor given the
     * buffered listeners.
     */
    public DeviceStateChangeController getDeviceStateChangeController() {
        DeviceStateChangeController stateController = mDeviceStateChangeController;
        if (stateController != null) {
            return stateController;
        }
        return new DeviceStateChangeController();
    }

    /**
     * 释放dm资源.
     */
    public void onDestroy() {
        // Full teardown, queued behind pending tasks; it also releases feature controllers and
        // clears the listener buffers, though mContext stays set.
        Executors.OFFLOAD_EXECUTOR.execute(() -> onDestroy(true, true));
    }

    private void onDestroy(boolean isReleaseContext, boolean isReleaseFeatureSupportResource) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onDestroy isReleaseContext:%b,isReleaseFeatureSupportResource"
                + "%b", isReleaseContext, isReleaseFeatureSupportResource));
        DeviceManagerInitController initController = mInitDeviceManagerController;
        if (initController != null) {
            // Uninit runs before the field is nulled, while the controller is still reachable.
            initController.unInitDeviceManager();
        }
        mInitDeviceManagerController = null;
        mDeviceStateChangeController = null;
        // Removed from the buffer before the field is nulled; otherwise the old finish controller
        // would be replayed into the next init controller alongside the new one.
        mDeviceManagerInitListeners.remove(mInternalFinishInitController);
        mInternalFinishInitController = null;
        // Feature controllers are released only on the full teardown with a context set; they stay
        // in mFeatureSupportControllers either way.
        if (mContext != null && isReleaseFeatureSupportResource) {
            releaseFeatureControllerResource();
        }
        DevicesCache.getInstance().releaseResources();
        releaseDeviceManager();
        if (isReleaseContext) {
            mDeviceManagerInitListeners.clear();
            mDeviceStateListeners.clear();
            mDeviceNameListeners.clear();
        }
    }

    /**
     * Release failures are logged and swallowed, and the field is nulled regardless, so the next
     * init builds a new DeviceManagerApi.
     */
    private void releaseDeviceManager() {
        DeviceManagerApi deviceManager = mDeviceManager;
        if (deviceManager != null) {
            try {
                deviceManager.release();
            } catch (IllegalArgumentException e) {
                Logger.warn("release device manager failed");
            } catch (Exception e) {
                Logger.warn(TAG, "release Exception");
            }
        }
        mDeviceManager = null;
    }

    /**
     * True only between a reported successful init and the next onDestroy.
     */
    public boolean isInitSuccess() {
        DeviceManagerInitController initController = mInitDeviceManagerController;
        return initController != null && initController.isSucceedInit();
    }

    public static LauncherDeviceManagerService getInstance() {
        return INSTANCE;
    }

    /**
     * Null until onInit receives a non-null context.
     */
    public Context getContext() {
        return mContext;
    }
}
