/*
 * Tracks one super-launcher link between this source and one remote sink device as an integer
 * state: 1000 disconnected, 1001 asking the sink to build, 1002 connecting, 1003 connected, 1004
 * disconnecting. The usual path is notifySourceStartBuild (1002), then buildSpLauncher (1003),
 * then disconnectSpLauncher (1004), then either a p2p channel close or a 3000 ms timeout back to
 * 1000. Every state change goes through setState, which keeps SpLauncherSessionMap, the p2p
 * channel and the connect-state notifier in step. Remote calls run per device through the
 * ExecutorsManager, and Gson writes or reads only the four @Expose fields.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.castworkspace.reporter.CastLauncherReporter;
import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.communication.IdGenerator;
import com.huawei.android.launcher.communication.channel.ChannelConfig;
import com.huawei.android.launcher.communication.channel.ChannelManager;
import com.huawei.android.launcher.communication.channel.session.SessionManager;
import com.huawei.android.launcher.communication.entry.ParentControlState;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.thread.ExecutorsManager;
import com.huawei.android.launcher.observer.BluetoothStateObserver;
import com.huawei.android.launcher.observer.MultiStateObserver;
import com.huawei.android.launcher.observer.StateObserver;
import com.huawei.android.launcher.observer.WifiStateObserver;
import com.huawei.android.launcher.superlauncher.audio.AudioDeviceChangeMgr;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.superlauncher.featurecontroller.LauncherContentObserver;
import com.huawei.android.launcher.superlauncher.featurecontroller.SpLauncherFeatureController;
import com.huawei.android.launcher.superlauncher.notify.SpBroadcastManager;
import com.huawei.android.launcher.superlauncher.reporter.HopTagReporter;
import com.huawei.android.launcher.superlauncher.util.AppListUtils;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SuperLauncherUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.gson.Gson;
import com.huawei.gson.GsonBuilder;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.gson.annotations.Expose;
import com.huawei.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SpLauncherSession {
    private static final String TAG = SpLauncherSession.class.getSimpleName();

    /**
     * Built with excludeFieldsWithoutExposeAnnotation, so toJsonString writes only deviceId,
     * connectMode, state and sessionTag, and toSpLauncherSession fills only those four fields.
     */
    private static Gson sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private ExecutorsManager mExecutorsManager;
    /**
     * Receives a callback from setState only when the state really changes, because repeated
     * writes of the same state return before it is reached.
     */
    private final AllConnectStateNotifier mAllConnectStateNotifier = new AllConnectStateNotifier();
    /**
     * Set only through setCanceled and read only through isCanceled; no other method of this class
     * checks it.
     */
    private final AtomicBoolean mCanceled = new AtomicBoolean();

    @Expose
    @SerializedName("deviceId")
    private String mDeviceId;
    @Expose
    @SerializedName("connectMode")
    private final int mConnectMode;
    /**
     * Starts at 1000, which isDisconnected treats as disconnected, so a new session is neither
     * active nor connected.
     */
    @Expose
    @SerializedName("state")
    private int mState = 1000;
    @Expose
    @SerializedName("sessionTag")
    private String mSessionTag = "";

    private String mUniqueDeviceId;
    /**
     * Volatile, so executor threads, such as closeChannel reading another session's parameters,
     * see the most recent assignment.
     */
    private volatile RequestParameters mRequestParameters;
    private BluetoothDevice mRemoteDevice;
    private ThermalCtrlManager mThermalCtrlManager = ThermalCtrlManager.getInstance();
    private SpLauncherState mSpLauncherState;
    /**
     * Combines the Wi-Fi, Bluetooth and launcher-switch observers built in the constructor; it is
     * started in buildSpLauncher and stopped in disconnectSpLauncher.
     */
    private Optional<StateObserver> mStateObserver;
    private WifiStateObserver mWifiStateObserver;
    private BluetoothStateObserver mBluetoothStateObserver;
    private LauncherContentObserver mLauncherContentObserver;
    private AtomicInteger mRetryTimes = new AtomicInteger(0);
    /**
     * Passed unchanged into the build request that notifySinkConnect sends to the sink.
     */
    private final long mStartTimeMs;

    /**
     * Fires when the combined observer reports a change; a loss of connectivity starts a full
     * disconnect, with the trigger mode chosen by the feature controller from the three observers.
     */
    private StateObserver.StateChangeListener mStateListener = new StateObserver.StateChangeListener() {
        @Override
        public void onStateChange(boolean connected) {
            if (!connected) {
                notifySinkDisConnect(
                    SpLauncherFeatureController.getDisconnectTriggerMode(mWifiStateObserver,
                        mBluetoothStateObserver, mLauncherContentObserver));
            }
        }
    };

    /**
     * Handles the sink's reply to notifySinkBuild. Code 0 only reports success, because the sink
     * side then drives the build. Code 2002 resets to 1000. Any other code resets to 1000 unless
     * the session is already connected; the reason is 2 if it was connecting and 0 otherwise. For
     * example, result code 5 while the state is 1002 gives setState(1000, 2).
     */
    private ResultListener mResultListener = new ResultListener() {
        @Override
        public void onResult(Result result) {
            Logger.info(TAG, "notifySinkConnect, result: " + result);
            if (result == null) {
                return;
            }
            switch (result.getResultCode()) {
                case 0:
                    HopTagReporter.report(SuperLauncherConfig.getAppContext(), 1, 0);
                    break;
                case 2002:
                    setState(1000);
                    break;
                default:
                    if (!isConnected()) {
                        // Checks isConnecting before setState changes mState, so the reason
                        // reflects the state before the reset.
                        setState(1000, isConnecting() ? 2 : 0);
                        HopTagReporter.report(SuperLauncherConfig.getAppContext(), 1, 3);
                    } else {
                        Logger.warn(TAG, "device is connected");
                    }
            }
        }
    };

    /**
     * Posted with a 3000 ms delay by disconnectSpLauncher; it forces state 1000 if no p2p close
     * has arrived by then, and destroyDelayTask cancels it.
     */
    private Runnable mDisconnectTask = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "p2p session close timeout");
            setSessionDisconnected();
        }
    };

    /**
     * Acts only when all four conditions hold: the channel's device matches this session, this
     * side is the server, the route type is 2, and the state went from 1 to 0. For example, a
     * client-side drop, or a move from 2 to 0, is only logged.
     */
    private ChannelManager.ChannelStateListener mChannelStateListener = new ChannelManager.ChannelStateListener() {
        @Override
        public void onStateChange(ChannelConfig channelConfig, boolean isServerSide, int previousState,
            int currentState) {
            Logger.info(TAG, String.format(Locale.ROOT,
                "ChannelStateChange, channelConfig: %s,isServerSide: %b, "
                    + "previousState: %d, currentState: %d",
                channelConfig, isServerSide, previousState, currentState));
            String deviceId = channelConfig.getDeviceId();
            boolean isEqualDeviceId = !TextUtils.isEmpty(deviceId) && deviceId.equals(getDeviceId());
            // route type 2 is the p2p route
            boolean isP2pRoute = channelConfig.getRouteType() == 2;
            boolean isDisConnectedState = previousState == 1
                && currentState == 0;
            if (isEqualDeviceId && isServerSide && isP2pRoute && isDisConnectedState) {
                Logger.info(TAG, "remote p2p disconnected");
                // The sink is told to disconnect only from 1003; from any other state the session
                // is forced straight to 1000.
                if (isConnected()) {
                    notifySinkDisConnect(2107);
                }
                CastCollaborationManager.getInstance().onRecvDisconnectNotify();
                setSessionDisconnected();
            }
        }
    };

    /**
     * Creates the state helper and the three observers, but starts no observer and registers no
     * listener; those steps wait for buildSpLauncher.
     */
    public SpLauncherSession(ExecutorsManager executorsManager, String deviceId, String uniqueDeviceId, int connectMode,
        long startTimeMs) {
        mExecutorsManager = executorsManager;
        mDeviceId = deviceId;
        mUniqueDeviceId = uniqueDeviceId;
        mConnectMode = connectMode;
        mStartTimeMs = startTimeMs;
        mSpLauncherState = new SpLauncherState(this);
        Context context = SuperLauncherConfig.getAppContext();
        // These fields are still null at this point, so each observer is always created here.
        if (mWifiStateObserver == null) {
            mWifiStateObserver = new WifiStateObserver(context);
        }
        if (mBluetoothStateObserver == null) {
            mBluetoothStateObserver = new BluetoothStateObserver(context);
        }
        if (mLauncherContentObserver == null) {
            mLauncherContentObserver = new LauncherContentObserver(context, "super_launcher_switch");
        }
        mStateObserver = new MultiStateObserver.Builder(context)
            .addStateObserver(mWifiStateObserver)
            .addStateObserver(mBluetoothStateObserver)
            .addStateObserver(mLauncherContentObserver)
            .build();
    }

    /**
     * An explicit MAC in the request wins. Without one, the device is looked up by unique id among
     * the filtered known devices. In both cases the audio manager gets the device address, or an
     * empty string if the adapter returned null. If the lookup finds nothing, mRemoteDevice keeps
     * its earlier value and the audio manager is not updated.
     */
    private void setRemoteBluetoothDevice(RequestParameters requestParameters) {
        String remoteBluetoothMac = requestParameters.getBluetoothMac();
        if (!TextUtils.isEmpty(remoteBluetoothMac)) {
            // BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for a malformed
            // address, and nothing here catches it.
            mRemoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(remoteBluetoothMac);
            AudioDeviceChangeMgr.getInstance()
                .setSinkBtMac(mRemoteDevice != null ? mRemoteDevice.getAddress() : "");
        } else {
            String uniqueDeviceId = requestParameters.getUniqueDeviceId();
            Optional<EnhancedDeviceBasicInfo> remoteDeviceBasicInfo = findRemoteDevice(uniqueDeviceId);
            if (remoteDeviceBasicInfo.isPresent()) {
                mRemoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                    remoteDeviceBasicInfo.get().getBluetoothMac());
                if (mRemoteDevice == null) {
                    Logger.err(TAG, "setRemoteBluetoothDevice: mRemoteDevice is null");
                }
                AudioDeviceChangeMgr.getInstance()
                    .setSinkBtMac(mRemoteDevice != null ? mRemoteDevice.getAddress() : "");
            } else {
                Logger.info(TAG, String.format("device not find %s", AnonymizeUtils.anonymize(uniqueDeviceId)));
            }
        }
    }

    /**
     * Returns empty both when the unique id is unknown and when the configured device filter
     * rejects the device.
     */
    private Optional<EnhancedDeviceBasicInfo> findRemoteDevice(String uniqueDeviceId) {
        return FeatureEnablerManager.getInstance()
            .getSourceDeviceController()
            .getDeviceByUniqueId(uniqueDeviceId)
            .filter(deviceInfo -> SuperLauncherConfig.getDeviceFilter().filter(deviceInfo));
    }

    /**
     * 建立超级桌面
     *
     * @param requestParameters 建立参数
     * @param listener 监听器，用于返回是否建立成功
     */
    public synchronized void buildSpLauncher(RequestParameters requestParameters, ResultListener listener) {
        // Result codes: 0 if already connected, 12 if the state is not 1002, and 13 if the state
        // helper refuses the build, which also resets to 1000. Only a session prepared by
        // notifySourceStartBuild can get past these checks.
        if (isConnected()) {
            Logger.info(TAG, String.format(Locale.ROOT, "device: %s already connected",
                AnonymizeUtils.anonymize(mDeviceId)));
            setResult(listener, 0);
            return;
        }
        if (!isConnecting()) {
            Logger.err(TAG, String.format(Locale.ROOT, "device: %s not in connecting state",
                AnonymizeUtils.anonymize(mDeviceId)));
            setResult(listener, 12);
            return;
        }
        Logger.info(TAG, String.format(Locale.ROOT, "connect super-launcher with device: %s",
            AnonymizeUtils.anonymize(mDeviceId)));
        setRequestParameters(requestParameters);
        // Registers the session under mDeviceId before the state helper is consulted; the failure
        // path's setState(1000) removes it again.
        SpLauncherSessionMap.getInstance().putSpLauncherSession(mDeviceId, this);
        if (!mSpLauncherState.notifyBuildSuccess()) {
            setResult(listener, 13);
            setState(1000);
            return;
        }
        // Observers are started only after a successful build, so a failed build leaves nothing
        // listening.
        mStateObserver.ifPresent(stateObserver -> {
            stateObserver.addStateChangeListener(mStateListener);
            stateObserver.startObserving();
        });
        mThermalCtrlManager.onSourceConnected();
        SpBroadcastManager.getInstance().sendBroadcastForBuild(findRemoteDevice(mUniqueDeviceId));
        SuperLauncherUtils.notifyHeadsUpPackagesChanged(SuperLauncherConfig.getAppContext());
        // The state is set to 1003 before the listener gets code 0, so the caller already sees
        // isConnected as true.
        setState(1003);

        // 设置p2p断开监听
        SessionManager.getInstance().addChannelStateListener(mChannelStateListener);
        setResult(listener, 0);
        SpLauncherBuildManager.getInstance().getSuperLauncherSecuritySetting().setSuperLauncherSession(this);
        AudioDeviceChangeMgr.getInstance().dealSpLauncherConnected();
        HopTagReporter.report(SuperLauncherConfig.getAppContext(), 0, 0);

        // 重置跨设备数据上报变量
        CastLauncherReporter.resetReportFlag();
    }

    /**
     * 断开超级桌面
     *
     * @param disconnectedReason 断开原因
     */
    public synchronized void disconnectSpLauncher(int disconnectedReason) {
        // 已在断开中或已断开时不重复处理
        if (isDisconnecting() || isDisconnected()) {
            Logger.info(TAG, String.format(Locale.ROOT, "device: %s already disconnecting or disconnected",
                AnonymizeUtils.anonymize(mDeviceId)));
            return;
        }
        Logger.info(TAG, String.format(Locale.ROOT, "disconnecting super-launcher with device: %s",
            AnonymizeUtils.anonymize(mDeviceId)));

        // The state is moved to 1004 first, so nested or later calls from the observers or the
        // channel listener return early. It also lets the async step of notifySinkDisConnect pass
        // its isDisconnecting check.
        setState(1004);
        ShellCoverActivityManager.getInstance().moveStackToDefaultDisplay();
        mStateObserver.ifPresent(stateObserver -> {
            stateObserver.removeStateChangeListener(mStateListener);
            stateObserver.stopObserving();
        });
        mSpLauncherState.notifyDisconnect();
        mThermalCtrlManager.onSourceDisconnect();
        AudioDeviceChangeMgr.getInstance().dealSpLauncherDisConnected();
        ShellCoverActivityManager.getInstance().dealSpLauncherDisConnected();
        SpBroadcastManager.getInstance().sendBroadcastForDisconnect(true);
        // Fallback that ends the disconnecting state after 3000 ms if the p2p channel never
        // reports its close.
        Executors.MAIN_EXECUTOR.execute(mDisconnectTask, 3000L);
        SpLauncherBuildManager.getInstance().getSuperLauncherSecuritySetting().removeSuperLauncherSession();
        HopTagReporter.reportDisconnectSuperLauncher(SuperLauncherConfig.getAppContext(), disconnectedReason);
        // Empties both orientation-related app lists, so nothing from this link stays applied
        // after the disconnect.
        AppListUtils.setForceLandscapeTrustlist(Collections.emptyList());
        AppListUtils.setOrientationAdjustmentList(Collections.emptyList());
    }

    /**
     * p2p通道断开或断开超时后将会话置为已断开
     */
    public void setSessionDisconnected() {
        // Not synchronized and without an early return: the log only warns about an unexpected
        // state, and setState still forces 1000 from any state.
        Logger.info(TAG, "setSessionDisconnected");
        if (!isDisconnecting()) {
            Logger.err(TAG, "setSessionDisconnected: not in disconnecting state");
        }
        setState(1000);
    }

    /**
     * Removes any pending disconnect timeout from the main executor's handler; setState calls this
     * whenever it enters 1000.
     */
    public void destroyDelayTask() {
        if (mDisconnectTask != null) {
            Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mDisconnectTask);
        }
    }

    /**
     * Captures the tag and device id now, because by the time the task runs on the device's
     * executor a newer session may exist for the same device. If the current sink device equals
     * the captured one but the session tag differs, this object copies the newer session's state
     * (1000 if there is none) and closes nothing while that state is active. For example, with
     * device A, old tag t1 and current tag t2 in state 1003, the channel stays open.
     */
    public void closeChannel() {
        String originalSessionTag = mSessionTag;
        String originalDeviceId = mDeviceId;
        mExecutorsManager.execute(originalDeviceId, () -> {
            String currentDeviceId = Optional.ofNullable(SuperLauncherStateManager.getInstance())
                .map(SuperLauncherStateManager::getSuperLauncherState)
                .map(SuperLauncherState::getSinkDeviceId)
                .orElse("");
            SpLauncherSessionMap spLauncherSessionMap = SpLauncherSessionMap.getInstance();
            String currentSessionTag = Optional.ofNullable(spLauncherSessionMap.getSession(currentDeviceId))
                .map(SpLauncherSession::getRequestParameters)
                .map(RequestParameters::getSessionTag)
                .orElse("");
            Logger.info(TAG, "closeChannel sessionTag: " + mSessionTag + ",originalSessionTag:" + originalSessionTag
                + ",currentSessionTag:" + currentSessionTag + ",mState:" + mState + ", currentDeviceId :"
                + AnonymizeUtils.anonymize(currentDeviceId) + ", originalDeviceId: "
                + AnonymizeUtils.anonymize(originalDeviceId));
            // 如果状态发生变化就不进行处理
            if (Objects.equals(originalDeviceId, currentDeviceId)
                && !Objects.equals(originalSessionTag, currentSessionTag)) {
                // Assigns mState directly instead of calling setState, so no map update or
                // notification happens here.
                mState = Optional.ofNullable(spLauncherSessionMap.getSession(currentDeviceId))
                    .map(SpLauncherSession::getState)
                    .orElse(1000);
                if (isActive()) {
                    return;
                }
            }
            // Route type 2 is the same p2p route that mChannelStateListener watches.
            ChannelConfig channelConfig = new ChannelConfig(originalDeviceId, 2);
            SessionManager.getInstance().closeChannel(channelConfig);
        });
    }

    /**
     * source开始建立时调用的内部接口
     *
     * @param requestParameters 建立参数
     */
    public synchronized void notifySourceStartBuild(RequestParameters requestParameters) {
        // Prepares the session for buildSpLauncher: it stores the Bluetooth peer, the request and
        // its tag, then moves to 1002, the only state in which a build can go ahead.
        setRemoteBluetoothDevice(requestParameters);
        setRequestParameters(requestParameters);
        mSessionTag = requestParameters.getSessionTag();
        setState(1002);
    }

    /**
     * 通知sink需要断开超级桌面连接
     *
     * @param disconnectedReason 断开原因
     */
    public synchronized void notifySinkDisConnect(int disconnectedReason) {
        // The local disconnect runs synchronously first, and the sink is notified later on the
        // device's executor. That task stops if no client is obtained within the 10000 timeout, or
        // if the state has left 1004 in the meantime, for example because the 3000 ms timeout
        // already set 1000.
        String deviceId = getDeviceId();
        if (isDisconnecting() || isDisconnected()) {
            Logger.info(TAG, String.format(Locale.ROOT,
                    "notifySinkDisConnect: device: %s" + "already disconnecting or disconnected",
                    AnonymizeUtils.anonymize(mDeviceId)));
            return;
        }
        disconnectSpLauncher(disconnectedReason);
        // Read after disconnectSpLauncher; that method does not change mSessionTag, so this is the
        // tag of the session being ended.
        String originalSessionTag = mSessionTag;
        mExecutorsManager.execute(deviceId, () -> {
            SpLauncherBuildManager manager = SpLauncherBuildManager.getInstance();
            Optional<ChannelContext> channelId = manager.openChannel(deviceId);
            Optional<ISinkCooperativeController> oCooperativeClient
                = CooperativeClient.getSinkCooperativeClient(channelId, 10000);
            if (!oCooperativeClient.isPresent()) {
                Logger.err(TAG, "notifySinkDisConnect: getCooperativeClient failed");
                return;
            }
            if (!isDisconnecting()) {
                Logger.err(TAG, "notifySinkDisConnect: status is not disconnecting");
                return;
            }
            RequestParameters requestParameters = RequestParameterUtils
                .getRequestParameter(disconnectedReason, originalSessionTag);
            oCooperativeClient.get().notifySinkDisconnect(requestParameters, new ResultListener() {
                @Override
                public void onResult(Result result) {
                    Logger.info(TAG, "notifySinkDisConnect: " + result);
                }
            });
        });
    }

    /**
     * source主动建立超级桌面连接，通知sink建立连接，内部接口
     *
     * @param deviceId sink端设备ID
     */
    public synchronized void notifySinkConnect(String deviceId) {
        // The state 1001 is set inside the executor task, so right after this call returns the
        // state may still be the old one. Each call builds a request with a new "source_" session
        // id. If no sink client is obtained within the 35000 timeout, the state falls back to
        // 1000, and otherwise mResultListener handles the reply.
        mExecutorsManager.execute(deviceId, () -> {
            setState(1001);
            Optional<ISinkCooperativeController> oCooperativeClient
                = CooperativeClient.getSinkCooperativeClient(deviceId, 35000);
            RequestParameters requestParameters = RequestParameterUtils
                .getRequestParameter(mConnectMode, generateSessionId(), mStartTimeMs);
            if (oCooperativeClient.isPresent()) {
                oCooperativeClient.get().notifySinkBuild(requestParameters, mResultListener);
            } else {
                setState(1000);
                Logger.err(TAG, "notifySinkConnect: getSinkCooperativeClient error");
            }
        });
    }

    /**
     * The prefix marks the id as created on the source side; the rest comes from IdGenerator.
     */
    private String generateSessionId() {
        return "source_" + IdGenerator.generatorId();
    }

    private synchronized void setState(int state) {
        setState(state, 0);
    }

    /**
     * Writing the current state again returns early, so there is no duplicate cleanup or
     * notification. Entering 1000 cancels the timeout, stops the p2p listener, closes the channel
     * and removes the session from the map; any other state puts it back in the map. For example,
     * 1004 to 1000 with reason 0 runs the cleanup and then notifies with reason 0.
     */
    private synchronized void setState(int state, int disconnectedReason) {
        Logger.info(TAG, String.format(Locale.ROOT, "set state, deviceId %s,state:%d->%d reason:%d",
                AnonymizeUtils.anonymize(mDeviceId), mState, state, disconnectedReason));
        if (mState == state) {
            return;
        }
        mState = state;
        if (state == 1000) {
            destroyDelayTask();
            // 取消超级桌面连接状态的监听
            SessionManager.getInstance().rmChannelStateListener(mChannelStateListener);
            closeChannel();
            SpLauncherSessionMap.getInstance().removeSpLauncherSession(mDeviceId);
        } else {
            // Putting the session again on each non-1000 state keeps the map entry for mDeviceId
            // pointing at this object.
            SpLauncherSessionMap.getInstance().putSpLauncherSession(mDeviceId, this);
        }

        // 通知所有超级桌面连接状态变更
        mAllConnectStateNotifier.handleSuperLauncherState(
            mDeviceId, mUniqueDeviceId, state, mConnectMode, disconnectedReason);
    }

    /**
     * 标记请求已取消
     */
    public void setCanceled() {
        mCanceled.set(true);
    }

    /**
     * 请求是否取消
     *
     * @return true表示已经取消
     */
    public boolean isCanceled() {
        return mCanceled.get();
    }

    /**
     * 推送待控制应用列表和开关状态到Sink端
     */
    public void notifyRestrictedAppsChanged(boolean enabled, List<String> restrictedApps) {
        // Returns quietly if the list is null, if the local device is unavailable or if the sink
        // id is empty. Otherwise the push runs on the shared thread pool rather than the
        // per-device executor, so it is not ordered with connect or disconnect tasks.
        if (restrictedApps == null) {
            Logger.warn(TAG, "notifyRestrictedAppsChanged: restrictedApps is null");
            return;
        }

        EnhancedDeviceBasicInfo sourceLocalDevice = FeatureEnablerManager.getInstance()
            .getSourceDeviceController()
            .getRealtimeLocalDevice()
            .orElse(null);
        if (sourceLocalDevice == null) {
            return;
        }

        String sinkDeviceId = getDeviceId();
        if (TextUtils.isEmpty(sinkDeviceId)) {
            Logger.warn(TAG, "notifyRestrictedAppsChanged: deviceId is empty");
            return;
        }

        Executors.THREAD_POOL_EXECUTOR.execute(
            new TaskWrapper(() -> {
                Optional<ISinkCooperativeController> oCooperativeClient = CooperativeClient.getSinkCooperativeClient(
                    sinkDeviceId, 35000);
                if (!oCooperativeClient.isPresent()) {
                    Logger.warn(TAG, "notifyRestrictedAppsChanged: getSinkCooperativeClient error");
                    return;
                }

                // The list's hash code only pairs the start and end log lines of one push; it is
                // not sent to the sink.
                int id = restrictedApps.hashCode();
                Logger.info(TAG, "notifyRestrictedAppsChanged: " + id
                    + " start " + enabled + "; " + restrictedApps.size());
                ParentControlState state = new ParentControlState();
                state.setEnabled(enabled);
                state.setRestrictedApps(restrictedApps);
                oCooperativeClient.get().notifyParentControlState(sourceLocalDevice.getDeviceId(),
                    state, new ResultListener() {
                        @Override
                        public void onResult(Result result) {
                            super.onResult(result);
                            Logger.info(TAG, "notifyRestrictedAppsChanged: " + id + " end " + result);
                        }
                    });
            }, "SpLauncherSession.notifyRestrictedAppsChanged")
        );
    }

    /**
     * 发送结果反馈
     *
     * @param listener 监听器，不为null才进行发送
     * @param returnCode 返回码
     * @return true表示发送成功
     */
    private boolean setResult(ResultListener listener, int returnCode) {
        // Returns false and sends nothing if the listener is null; the Result message is the
        // string form of a new empty Bundle.
        if (listener != null) {
            listener.onResult(new Result(returnCode, new Bundle().toString()));
            return true;
        } else {
            return false;
        }
    }

    /**
     * SpLauncherSession转成JSON字符串方法
     *
     * @return JSON字符串
     */
    public String toJsonString() {
        // Returns an empty string instead of throwing if serialization fails.
        try {
            return sGson.toJson(this);
        } catch (IllegalArgumentException exp) {
            Logger.err(TAG, "toJsonString IllegalArgumentException", exp);
        } catch (Exception exp) {
            Logger.err(TAG, "toJsonString Exception", exp);
        }
        return "";
    }

    /**
     * JSON字符串转成SpLauncherSession对象方法
     *
     * @return SpLauncherSession对象
     */
    public static SpLauncherSession toSpLauncherSession(String jsonString) {
        // Returns null if parsing fails; Gson also returns null for null input, so callers must
        // handle null.
        try {
            return sGson.fromJson(jsonString, SpLauncherSession.class);
        } catch (JsonSyntaxException exp) {
            Logger.err(TAG, "toSpLauncherSession: JsonSyntaxException");
        } catch (Exception exp) {
            Logger.err(TAG, "toSpLauncherSession: " + exp.getClass());
        }
        return null;
    }

    @Override
    public String toString() {
        // Both device ids are anonymized before they are written into the string.
        return "SpLauncherSession{"
            + "mDeviceId=" + AnonymizeUtils.anonymize(mDeviceId)
            + "', mUniqueDeviceId=" + AnonymizeUtils.anonymize(mUniqueDeviceId)
            + "', mRequestParameters=" + mRequestParameters
            + "', mCanceled=" + mCanceled
            + ", mConnectMode=" + mConnectMode
            + ", mState=" + mState
            + ", mSessionTag=" + mSessionTag
            + '}';
    }

    private void setRequestParameters(RequestParameters parameters) {
        mRequestParameters = parameters;
    }

    public String getDeviceId() {
        // Maps a null id to an empty string, so callers such as notifyRestrictedAppsChanged can
        // test it with TextUtils.isEmpty.
        return mDeviceId == null ? "" : mDeviceId;
    }


    public RequestParameters getRequestParameters() {
        return mRequestParameters;
    }

    public String getSessionTag() {
        return mSessionTag;
    }

    public int getState() {
        return mState;
    }

    /**
     * 检查当前SuperLauncherSession是否处于激活态
     *
     * @return true为处于激活态
     */
    public boolean isActive() {
        // Covers 1001, 1002 and 1003; 1004 counts as inactive, so closeChannel will close the
        // channel for a session that is still disconnecting.
        return mState == 1001
                || mState == 1002
                || mState == 1003;
    }

    /**
     * 检查超级桌面是否已经建立
     *
     * @return true为已经建立
     */
    public boolean isConnected() {
        return mState == 1003;
    }

    /**
     * 检查supper-launcher是否处于建立中
     *
     * @return true为建立中
     */
    public boolean isConnecting() {
        return mState == 1002;
    }

    /**
     * 检查超级桌面是否已断开
     *
     * @return true为断开状态
     */
    public boolean isDisconnected() {
        return mState == 1000;
    }

    /**
     * sp disConnecting 状态
     *
     * @return disConnecting状态 true
     */
    public boolean isDisconnecting() {
        return mState == 1004;
    }
}
