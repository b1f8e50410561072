/*
 * Builds and owns the super-launcher's shared objects and wires them into the device manager,
 * auto-connect, session and parent-control services. One DeviceStateNotification is created in the
 * constructor and handed to both the feature controller and the device-state listener, so
 * device-state pushes from those paths go through the same instance. init runs the device-manager
 * start, which is skipped while a start is pending or done, and then the other services. The init
 * listener records the result in a volatile state that the auto-connect callback reads to pick its
 * device source. Parent-control changes are fanned out to every connected, non-canceled session.
 */
package com.huawei.android.launcher.superlauncher.featurecontroller;

import android.content.Context;

import com.huawei.android.launcher.common.allconnect.AllConnectRegistry;
import com.huawei.android.launcher.common.manager.distribute.dm.DevicesCache;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.IDeviceManagerInitListener;
import com.huawei.android.launcher.common.manager.distribute.dm.IDeviceNameStateChangeListener;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.android.launcher.communication.channel.ChannelManagerConfig;
import com.huawei.android.launcher.communication.channel.session.SessionManager;
import com.huawei.android.launcher.communication.entry.DeviceState;
import com.huawei.android.launcher.communication.service.ServiceManager;
import com.huawei.android.launcher.entity.SuperDeviceState;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.dm.AutoConnectManager;
import com.huawei.android.launcher.superlauncher.dm.DeviceStateNotification;
import com.huawei.android.launcher.superlauncher.dm.SourceDeviceController;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherSession;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherSessionMap;
import com.huawei.android.launcher.superlauncher.service.SourceCooperativeServiceImpl;
import com.huawei.android.launcher.superlauncher.util.LauncherParentControl;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.DeviceUtil;
import com.huawei.android.launcher.utils.thread.SerialExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Register super-launcher feature's enabled ability manager
 */
public class FeatureEnablerManager {
    private static final String TAG = FeatureEnablerManager.class.getSimpleName();

    /**
     * Lazily created in getInstance under the class lock.
     */
    private static FeatureEnablerManager sFeatureEnablerManager;

    /**
     * Guards writes to state from the device-manager init callbacks.
     */
    private final Object mLock = new Object();

    // 0: not initialized, 1: initializing, 2: init succeeded, 3: init failed
    private volatile int state = 0;

    private DeviceStateNotification mStateNotification;

    private SpLauncherFeatureController mFeatureSupportController;

    private IDeviceNameStateChangeListener mDeviceNameStateChangeListener;

    private final SerialExecutor mAllConnectExecutor;
    private final LauncherParentControl mParentControl;
    private final SourceDeviceController mSourceDeviceController;

    /**
     * Registered with the device manager in initDeviceManager; each callback moves state to
     * succeeded, failed or not initialized.
     */
    private IDeviceManagerInitListener mDeviceManagerInitListener = new IDeviceManagerInitListener() {
        @Override
        public void onInitSucceed() {
            synchronized (mLock) {
                state = 2;
                // Pushes the full filtered remote device list to listeners as soon as the device
                // manager reports it is ready, while the lock is still held.
                mStateNotification.notifyDeviceListStateChange(
                    LauncherDeviceManagerService.getInstance().getAllRemoteDevices(
                        SuperLauncherConfig.getDeviceFilter()));
            }
        }

        @Override
        public void onInitFailure(int errorCode) {
            synchronized (mLock) {
                state = 3;
            }
        }

        @Override
        public void onUninitSucceed() {
            synchronized (mLock) {
                state = 0;
            }
        }
    };

    private AutoConnectManager.AutoConnectStateListener mAutoConnectStateListener =
        new AutoConnectManager.AutoConnectStateListener() {
            @Override
            public void onStateChange(String uniqueId, boolean state) {
                List<EnhancedDeviceBasicInfo> list;
                // The live device-manager list is used only after a successful init; in any other
                // state the cached remote list is searched instead, so a state change arriving
                // before init finishes can still be matched.
                if (FeatureEnablerManager.this.state == 2) {
                    list = LauncherDeviceManagerService.getInstance()
                            .getAllRemoteDevices(SuperLauncherConfig.getDeviceFilter());
                } else {
                    list = DevicesCache.getInstance()
                            .getRemoteDevices();
                }
                // Objects.equals tolerates null IDs; if several devices share an ID, only the
                // first in list order is notified.
                Optional<EnhancedDeviceBasicInfo> infoOptional = list.stream()
                        .filter(enhancedDeviceBasicInfo ->
                                Objects.equals(uniqueId, enhancedDeviceBasicInfo.getUniqueId()))
                        .findFirst();
                if (infoOptional.isPresent()) {
                    mStateNotification.notifyDeviceStateChange(infoOptional.get());
                } else {
                    Logger.info(TAG, "AutoConnectStateListener: not find matched device");
                }
            }
        };
    private final LauncherParentControl.Observer mParentControlObserver =
        (restricted,  allowedTargets) -> {
            List<SpLauncherSession> sessions = SpLauncherSessionMap.getInstance().getConnectedSession();
            for (SpLauncherSession session : sessions) {
                if (session.isCanceled()) {
                    continue;
                }
                Logger.info(TAG, "onChanged: session " + session);
                // When no restriction is active an empty list is sent instead of allowedTargets,
                // so an unrestricted change carries no targets.
                session.notifyRestrictedAppsChanged(restricted, restricted ? allowedTargets : new ArrayList<>());
            }
        };

    /**
     * mStateNotification must be created first because the next two objects receive it; both
     * Context-based objects use whatever SuperLauncherConfig.getAppContext returns at the first
     * getInstance call.
     */
    private FeatureEnablerManager() {
        mStateNotification = new DeviceStateNotification();
        mFeatureSupportController = new SpLauncherFeatureController(mStateNotification);
        mDeviceNameStateChangeListener = new DeviceStateChangeListenerImpl(mStateNotification);
        mAllConnectExecutor = new SerialExecutor();
        mParentControl = new LauncherParentControl(SuperLauncherConfig.getAppContext());
        mSourceDeviceController = new SourceDeviceController(SuperLauncherConfig.getAppContext());
    }

    /**
     * get the singleton instance of FeatureEnablerManager
     *
     * @return the singleton instance
     */
    public static FeatureEnablerManager getInstance() {
        // Both the null check and the assignment happen under the class lock, so concurrent first
        // calls create only one instance.
        synchronized (FeatureEnablerManager.class) {
            if (sFeatureEnablerManager == null) {
                sFeatureEnablerManager = new FeatureEnablerManager();
            }
            return sFeatureEnablerManager;
        }
    }

    /**
     * get super-lauch feature support from  SpLauncherFeatureController
     *
     * @return support super-lauch feature
     */
    public boolean isFeatureSupported() {
        return mFeatureSupportController.isSupportFeature();
    }

    /**
     * Query device status
     *
     * @param srcUniqueId The unique ID of the source end
     * @return Device status
     */
    public DeviceState queryDeviceStatus(String srcUniqueId) {
        // The returned state carries this device's unique ID and an enabled flag equal to
        // isSupportFeature.
        DeviceState deviceState = new DeviceState();
        deviceState.setDeviceId(DeviceUtil.getLocalDeviceUniqueId());
        if (mFeatureSupportController.isSupportFeature()) {
            deviceState.setEnabled(true);
        } else {
            deviceState.setEnabled(false);
        }
        return deviceState;
    }

    /**
     * initialization
     * 
     * @param context application context
     */
    public void init(Context context) {
        // The device manager is started and its listeners attached before auto-connect is
        // initialised; the auto-connect listener falls back to the device cache until the init
        // listener reports success.
        initDeviceManager(context);
        AutoConnectManager.getInstance().init(context);
        AutoConnectManager.getInstance().addAutoConnectStateListener(mAutoConnectStateListener);
        SessionManager.getInstance()
                .init(new ChannelManagerConfig("com.huawei.android.launcher",
                        "super_launcher_session", context));
        ServiceManager.getInstance()
                .putService("SourceCooperativeService", new SourceCooperativeServiceImpl());
        // The AllConnect subscription is queued on the serial executor rather than run on the
        // calling thread.
        mAllConnectExecutor.execute(() -> AllConnectRegistry.getInstance().subscribeStateCallback());
        mParentControl.registerObserver(mParentControlObserver);
    }

    private void initDeviceManager(Context context) {
        // Returns early while initializing or after success; the not-initialized and failed states
        // both allow a new attempt.
        if (state == 2
                || state == 1) {
            Logger.info(TAG, "LauncherDeviceManagerService has inited");
            return;
        }
        LauncherDeviceManagerService.getInstance().onInit(context);
        LauncherDeviceManagerService.getInstance().addInitDeviceManagerListener(mDeviceManagerInitListener);
        LauncherDeviceManagerService.getInstance()
                .addFeatureSupportController(mFeatureSupportController);
        LauncherDeviceManagerService.getInstance().addDeviceNameStateChangeListener(mDeviceNameStateChangeListener);
        // The source device controller is initialised only after the device manager service has
        // been started and given its listeners.
        mSourceDeviceController.init();
    }

    /**
     * 获取DeviceState
     *
     * @return SuperDeviceState
     */
    public SuperDeviceState getDeviceState() {
        // Delegates to the feature controller, which builds a fresh snapshot on each call.
        return mFeatureSupportController.getDeviceState();
    }

    public LauncherParentControl getParentControl() {
        return mParentControl;
    }

    /**
     * Used by DeviceStateChangeListenerImpl to get the cached local device for status broadcasts.
     */
    public SourceDeviceController getSourceDeviceController() {
        return mSourceDeviceController;
    }
}
