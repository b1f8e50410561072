/*
 * Handles the source side of cross-device requests from a sink launcher. Each interface method
 * checks its arguments, hands the work to a singleton manager or dispatcher, and answers through
 * the ResultListener with a Result whose code is 0 on success; the payload is often a Gson JSON
 * string. The constructor registers named operations with OperateDispatcher and commands with
 * CommandExecutor, and communicateFromSink and executeCommand route requests to those
 * registrations. Several methods return without calling the listener when an argument is null or
 * empty, so in those cases the caller gets no reply.
 */
package com.huawei.android.launcher.superlauncher.service;

import android.content.ComponentName;
import android.os.Build;
import android.system.Os;

import com.huawei.android.launcher.appload.HiddenIconsMgr;
import com.huawei.android.launcher.castworkspace.manager.CastEventDispatcher;
import com.huawei.android.launcher.castworkspace.manager.CastWhiteListManager;
import com.huawei.android.launcher.common.allconnect.AllConnectInfo;
import com.huawei.android.launcher.common.allconnect.ServiceDisconnector;
import com.huawei.android.launcher.communication.entry.AppInfo;
import com.huawei.android.launcher.communication.entry.AppNameMap;
import com.huawei.android.launcher.communication.entry.AutoConnectState;
import com.huawei.android.launcher.communication.entry.CloudSuperLauncherList;
import com.huawei.android.launcher.communication.entry.CloudSuperLauncherType;
import com.huawei.android.launcher.communication.entry.ComponentList;
import com.huawei.android.launcher.communication.entry.DeviceState;
import com.huawei.android.launcher.communication.entry.Operate;
import com.huawei.android.launcher.communication.entry.ParentControlState;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.entry.WhiteAppList;
import com.huawei.android.launcher.communication.entry.notification.NotificationEvent;
import com.huawei.android.launcher.communication.service.CommandExecutor;
import com.huawei.android.launcher.communication.service.ISouceCooperativeController;
import com.huawei.android.launcher.communication.service.OperateDispatcher;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.entity.SuperDeviceState;
import com.huawei.android.launcher.reporter.AllConnectData;
import com.huawei.android.launcher.superlauncher.activitycontroller.DrivingStatusAppStartController;
import com.huawei.android.launcher.superlauncher.cloud.PeriodUpdateCloudList;
import com.huawei.android.launcher.superlauncher.collaboration.SourceCollaboration;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.dialog.SuperLauncherAppManagerConfirmActivity;
import com.huawei.android.launcher.superlauncher.dispatcher.ChangeFpsCommand;
import com.huawei.android.launcher.superlauncher.dispatcher.FinishCastActivityConsumer;
import com.huawei.android.launcher.superlauncher.dispatcher.PowerSavingConsumer;
import com.huawei.android.launcher.superlauncher.dispatcher.QueryConfigCommand;
import com.huawei.android.launcher.superlauncher.dispatcher.QueryConnectingDataConsumer;
import com.huawei.android.launcher.superlauncher.dispatcher.SendWallpaperConsumer;
import com.huawei.android.launcher.superlauncher.dispatcher.ShellStateChangeConsumer;
import com.huawei.android.launcher.superlauncher.dm.AutoConnectManager;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureConfigManager;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.superlauncher.hiwindow.CheckAppTypeUtils;
import com.huawei.android.launcher.superlauncher.manager.DevicePairingManager;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.android.launcher.superlauncher.notification.SpNotificationListener;
import com.huawei.android.launcher.superlauncher.reporter.DFTReporter;
import com.huawei.android.launcher.superlauncher.reporter.HopTagReporter;
import com.huawei.android.launcher.superlauncher.util.AppListUtils;
import com.huawei.android.launcher.superlauncher.util.LauncherParentControl;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.CommonUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SuperLauncherUtils;
import com.huawei.gson.Gson;

import java.util.List;
import java.util.Locale;

/**
 * Source端跨端协同服务实现类
 *
 */
public class SourceCooperativeServiceImpl implements ISouceCooperativeController {

    private static final String TAG = SourceCooperativeServiceImpl.class.getSimpleName();

    /**
     * Used only by the deferred app-type reply in sendAppTypeToSinkLauncher; every other method
     * builds a fresh Gson for its single serialization.
     */
    private final Gson mGson;

    /**
     * Registration runs in the constructor, so the operate and command handlers exist in the
     * shared dispatchers before any routed request arrives through this instance.
     */
    public SourceCooperativeServiceImpl() {
        mGson = new Gson();
        initSupportOperate();
    }

    /**
     * The string keys here are the operation names that communicateFromSink looks up through
     * OperateDispatcher; a sink operate whose name is not among them has no consumer here.
     * PowerSavingConsumer is registered as its shared singleton, while the other consumers are new
     * objects.
     */
    private void initSupportOperate() {
        OperateDispatcher.getInstance().registerOperate("queryConnectingData", new QueryConnectingDataConsumer());
        // 注册关闭应用loading消息操作
        OperateDispatcher.getInstance().registerOperate("notifyFinishCastActivity", new FinishCastActivityConsumer());
        // 注册投影应用运行状态是否正常消息操作
        OperateDispatcher.getInstance().registerOperate("notifyShellStateChange", new ShellStateChangeConsumer());
        // 注册变更帧率消息操作
        OperateDispatcher.getInstance().registerOperate("setCastFps", PowerSavingConsumer.getInstance());
        // 注册发送壁纸消息操作
        OperateDispatcher.getInstance().registerOperate("sendWallpaper", new SendWallpaperConsumer());
        // 注册变换帧率命令
        CommandExecutor.getInstance().registerCommand(new ChangeFpsCommand());
        // 注册查询配置文件命令
        CommandExecutor.getInstance().registerCommand(new QueryConfigCommand());
    }

    @Override
    public void querySourceState(String nodeInfo, final ResultListener resultListener) {
        // A null listener ends the call early, because the state is delivered only through the
        // callback.
        if (resultListener == null) {
            Logger.warn(TAG, "querySourceState resultListener is null");
            return;
        }

        // 获取服务端设备状态
        DeviceState deviceState = FeatureEnablerManager.getInstance().queryDeviceStatus(nodeInfo);
        // The payload is the JSON form of the DeviceState that FeatureEnablerManager built for the
        // given nodeInfo, sent with code 0.
        resultListener.onResult(new Result(0, new Gson().toJson(deviceState)));
    }

    /**
     * Unlike querySourceState, this query can change the device: it may switch Wi-Fi on before it
     * answers.
     */
    @Override
    public void queryDeviceState(String nodeInfo, ResultListener resultListener) {
        if (resultListener == null) {
            Logger.warn(TAG, "queryDeviceState resultListener is null");
            return;
        }

        // 获取本地投影功能相关信息
        SuperDeviceState superDeviceState = FeatureEnablerManager.getInstance().getDeviceState();
        // wifi处于disable状态时，打开Wifi
        if (superDeviceState.isOnlyWifiDisable()) {
            // The local flag is set right after the enable call, so the JSON sent to the sink
            // reports Wi-Fi as enabled without querying the state again.
            SuperLauncherUtils.enableWifi();
            superDeviceState.setWifiEnabled(true);
        }
        resultListener.onResult(new Result(0, new Gson().toJson(superDeviceState)));
    }

    @Override
    public void queryDeviceModel(String nodeId, ResultListener resultListener) {
        if (resultListener == null) {
            Logger.warn(TAG, "queryDeviceModel resultListener is null");
            return;
        }

        // The payload is the platform model string from android.os.Build, sent as-is rather than
        // as JSON.
        resultListener.onResult(new Result(0, Build.MODEL));
    }

    @Override
    public void queryParentControlState(String deviceId, ResultListener resultListener) {
        // The device ID is anonymized before it is logged.
        Logger.info(TAG, "queryParentControlState: " + AnonymizeUtils.anonymize(deviceId));
        if (resultListener == null) {
            Logger.warn(TAG, "queryParentControlState resultListener is null");
            return;
        }
        LauncherParentControl launcherParentControl = FeatureEnablerManager.getInstance().getParentControl();
        // Copies the enabled flag and the restricted-app list from the launcher's parent-control
        // object into a transport entity, and that entity is serialized as the reply.
        ParentControlState state = new ParentControlState();
        state.setEnabled(launcherParentControl.isEnabled());
        state.setRestrictedApps(launcherParentControl.getRestrictedApps());
        resultListener.onResult(new Result(0, new Gson().toJson(state)));
    }

    @Override
    public void querySourceLauncherAppState(ResultListener resultListener) {
        Logger.info(TAG, "querySourceLauncherAppState");
        if (resultListener != null) {
            // The payload is the numeric user ID of this launcher process, converted to a decimal
            // string.
            Result result = new Result(0, String.valueOf(Os.getuid()));
            resultListener.onResult(result);
        }
    }

    @Override
    public void queryPhoneSuperLauncherVersion(ResultListener resultListener) {
        Logger.info(TAG, "queryPhoneSuperLauncherVersion");
        if (resultListener != null) {
            // The reported version is the fixed value 1, sent as the string "1".
            Result result = new Result(0, String.valueOf(1));
            resultListener.onResult(result);
        }
    }

    @Override
    public void reportUnavailableReason(Integer unavailableReason, ResultListener resultListener) {
        // Either null argument stops the call before anything is reported, although the log
        // message mentions only the listener.
        if (resultListener == null || unavailableReason == null) {
            Logger.warn(TAG, "reportUnavailableReason resultListener is null");
            return;
        }
        // Records the reason code through the DFT reporter, then replies with code 0 and a null
        // payload.
        DFTReporter.reportUnavailableReason(SuperLauncherConfig.getAppContext(), unavailableReason);
        resultListener.onResult(new Result(0, null));
    }

    @Override
    public void reportAutoBuildFailedReason(Integer failedReason, ResultListener resultListener) {
        if (resultListener == null || failedReason == null) {
            Logger.warn(TAG, "reportAutoBuildFailedReason resultListener is null");
            return;
        }
        DFTReporter.reportSuperLauncherAutoBuildFailed(SuperLauncherConfig.getAppContext(), failedReason);
        resultListener.onResult(new Result(0, null));
    }

    /**
     * With a null listener nothing is computed or reported at all, including the DFT reports
     * further down.
     */
    @Override
    public void queryAutoConnectState(String deviceId, ResultListener resultListener) {
        if (resultListener == null) {
            return;
        }
        // 查询是否已经投影成功
        SuperLauncherState superLauncherState = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        boolean isAutoConnectEnabled = AutoConnectManager.getInstance().getAutoConnectState(deviceId);
        // Asks for every active cross-device service with both filters null, and its size() is
        // called at once, so the returned list is used as non-null.
        List<AllConnectInfo> activeDevices = ServiceDisconnector.getActiveDevices(null, null);
        Logger.info(TAG, "queryAutoConnectState: superLauncherState " + superLauncherState
            + "; isAutoConnectEnabled " + isAutoConnectEnabled + "; activeDevices size " + activeDevices.size());
        // A missing state object counts as not connected, so the sink device ID is read only when
        // a live connection exists.
        boolean isSuperLauncherConnected = superLauncherState != null && superLauncherState.isConnected();
        AutoConnectState autoConnectState = new AutoConnectState();
        autoConnectState.setSuperLauncherConnected(isSuperLauncherConnected);
        autoConnectState.setDeviceId(isSuperLauncherConnected ? superLauncherState.getSinkDeviceId() : null);
        autoConnectState.setAutoConnectEnabled(isAutoConnectEnabled);
        // Besides filling the reply, this query files failure reports. For example, if
        // auto-connect is disabled and two services are active, containsActiveServices is true and
        // two auto-build-failed reports are sent, with codes 0 and 1.
        autoConnectState.setContainsActiveServices(!activeDevices.isEmpty());
        if (!isAutoConnectEnabled) {
            DFTReporter.reportSuperLauncherAutoBuildFailed(SuperLauncherConfig.getAppContext(), 0);
        }
        if (!activeDevices.isEmpty()) {
            DFTReporter.reportSuperLauncherAutoBuildFailed(SuperLauncherConfig.getAppContext(), 1);
        }
        resultListener.onResult(new Result(0, new Gson().toJson(autoConnectState)));
    }

    @Override
    public void queryHiddenIcons(ResultListener resultListener) {
        if (resultListener == null) {
            Logger.err(TAG, "queryHiddenIcons: resultListener == null");
            return;
        }
        // The hidden component names come from HiddenIconsMgr and are wrapped in a ComponentList
        // for JSON.
        List<ComponentName> icons = HiddenIconsMgr.getInstance().getHiddenIcons();
        // A null or empty icon list only logs and returns, so the sink receives no callback rather
        // than an empty list.
        if (CollectionUtil.isListEmpty(icons)) {
            Logger.err(TAG, "queryHiddenIcons: icons is empty.");
            return;
        }
        resultListener.onResult(new Result(0, new Gson().toJson(new ComponentList(icons))));
    }

    @Override
    public void requestDisconnectDevice(RequestParameters request, ResultListener resultListener) {
        // Only the request is checked here. The listener is called later inside the disconnect
        // callback without a null check.
        if (request == null) {
            Logger.err(TAG, "requestDisconnectDistributeServices: invalid args");
            return;
        }
        Logger.info(TAG, "requestDisconnectDistributeServices: start");
        ServiceDisconnector disconnector = new ServiceDisconnector();
        // The disconnect runs on behalf of the "SuperLauncher" service. When it finishes, the
        // callback turns the conflict code into a Result, replies to the sink, and then reports
        // the conflicting services.
        disconnector.requestDisconnectLocalServices(request.getUniqueDeviceId(), "SuperLauncher",
            (isConflict, conflictList) -> {
                Result result = convertToResult(isConflict);
                resultListener.onResult(result);
                reportAllConnect(isConflict, conflictList);
            });
    }

    /**
     * Nothing is reported when the conflict list is null or empty.
     */
    private void reportAllConnect(int isConflict, List<String> servicesRecords) {
        if (servicesRecords == null || servicesRecords.isEmpty()) {
            return;
        }
        AllConnectData data = new AllConnectData();
        // The report counts as a success only when the conflict code is 0. For example, the
        // records ["A","B"] are reported as occupied "A,B", with "SuperLauncher" as the occupier.
        data.setSuccess(isConflict == 0);
        data.setOccupy("SuperLauncher");
        data.setOccupied(CommonUtils.joinToString(servicesRecords, ","));
        HopTagReporter.reportAllConnectConflict(SuperLauncherConfig.getAppContext(), data);
    }

    /**
     * 根据断连结果，转换成对应的返回结果
     *
     * @param isConflict 断连结果
     * @return 返回结果
     */
    private Result convertToResult(int isConflict) {
        // Maps the disconnector's codes to the sink's codes: 0 becomes 0, 2 becomes 3, and every
        // other value becomes 2. For example, a code of 1 yields Result(2, "") and a code of 5
        // also yields Result(2, ""). The payload is always an empty string.
        switch (isConflict) {
            case 0:
                return new Result(0, "");
            case 2:
                return new Result(3, "");
            default:
                return new Result(2, "");
        }
    }

    @Override
    public void requestPairing(RequestParameters requestParameters, ResultListener resultListener) {
        if (requestParameters == null) {
            Logger.err(TAG, "requestPairing: invalid args");
            return;
        }
        Logger.info(TAG, "requestPairing");
        // Pairing is passed to DevicePairingManager, which receives the listener and answers
        // through it.
        DevicePairingManager.getInstance().requestPair(requestParameters, resultListener);
    }

    @Override
    public void notifySourceBuild(RequestParameters requestParameters, ResultListener resultListener) {
        if (requestParameters == null) {
            Logger.err(TAG, "notifySourceBuild: invalid args");
            return;
        }
        Logger.info(TAG, "notifySourceBuild");
        // After the null check, the build request and its listener go to SpLauncherBuildManager,
        // which replies.
        SpLauncherBuildManager.getInstance().notifySourceBuild(requestParameters, resultListener);
    }

    @Override
    public void notifySourceDisconnect(RequestParameters requestParameters, ResultListener resultListener) {
        Logger.info(TAG, "notifySourceDisconnect");
        // Both arguments are forwarded as they are; this method does no checks of its own.
        SpLauncherBuildManager.getInstance().notifySourceDisconnect(requestParameters, resultListener);
    }

    @Override
    public void sendDriverState(Integer driverState, ResultListener resultListener) {
        // A null state returns without a reply and without changing the driving mode.
        if (driverState == null) {
            return;
        }
        int driverEnable = 1;
        Logger.info(TAG, "notifyDriverStateChange: " + driverState);
        // The boxed Integer is unboxed for the comparison, so only the value 1 turns driving mode
        // on. Any other value, such as 0 or 2, turns it off.
        DrivingStatusAppStartController.getInstance().setDrivingMode(driverState == driverEnable);
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    @Override
    public void sendWhiteAppList(WhiteAppList whiteAppList, ResultListener resultListener) {
        if (whiteAppList == null) {
            return;
        }
        Logger.info(TAG, "sendWhiteAppList");
        // The package names replace the driving-mode white list used when apps are started; a null
        // WhiteAppList gets no reply.
        DrivingStatusAppStartController.getInstance().setWhiteAppList(whiteAppList.getPackageNameList());
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    @Override
    public void queryCloudSuperLauncherList(String deviceId, ResultListener resultListener) {
        Logger.info(TAG, "queryCloudSuperLauncherList: " + AnonymizeUtils.anonymize(deviceId));
        if (resultListener == null) {
            Logger.warn(TAG, "queryCloudSuperLauncherList resultListener is null");
            return;
        }

        // Returns the cached cloud list from PeriodUpdateCloudList, wrapped for JSON. Its size is
        // logged after the reply is sent, so the list must be non-null.
        List<CloudSuperLauncherType> cloudSuperLauncherList = PeriodUpdateCloudList.getInstance().getCloudSuperLauncherList();
        resultListener.onResult(new Result(0, new Gson().toJson(new CloudSuperLauncherList(cloudSuperLauncherList))));
        Logger.info(TAG, "queryCloudSuperLauncherList cloudSuperLauncherList.size = " + cloudSuperLauncherList.size());
    }

    /**
     * 同步应用列表,包括横屏列表、行车应用列表、可见应用列表、拒绝重启列表、置顶通知应用列表
     *
     * @param sourceList 同步的列表
     * @param resultListener 回调
     */
    @Override
    public void sendSourceList(AppNameMap sourceList, ResultListener resultListener) {
        // A null map returns before any list is set, so none of the earlier lists is changed.
        if (sourceList == null) {
            return;
        }
        Logger.info(TAG, "sendSourceList.");
        // Each list in the map goes to its own consumer. The driving list is stored both in
        // CastWhiteListManager and in the app-start controller, and the visible list both in
        // CastWhiteListManager and in SpLauncherBuildManager, so each pair of holders gets the
        // same content in one pass.
        AppListUtils.setForceLandscapeTrustlist(sourceList.getForceLandList());

        // 行车应用列表
        List<String> drivingWhiteAppList = sourceList.getDrivingWhiteList();
        CastWhiteListManager.getInstance().setDrivingWhiteAppList(drivingWhiteAppList);
        Logger.info(TAG, "sendSourceList for driving white list.");
        DrivingStatusAppStartController.getInstance().setWhiteAppList(drivingWhiteAppList);
        // 可见应用列表
        CastWhiteListManager.getInstance().setSupportWhiteAppList(sourceList.getVisibleAppList());
        SpLauncherBuildManager.getInstance().setVisibleAppList(sourceList.getVisibleAppList());
        SpLauncherBuildManager.getInstance().setForbidRelaunchList(sourceList.getForbidRelaunchList());
        SpLauncherBuildManager.getInstance().setTopNotificationList(sourceList.getTopNotificationAppList());
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    @Override
    public void sendHiddenIconList(List<String> hiddenIconList, ResultListener resultListener) {
        // A null or empty list returns before the stored list is touched, so an empty list cannot
        // clear the hidden icons through this path, and the sink gets no reply.
        if (CollectionUtil.isListEmpty(hiddenIconList)) {
            Logger.warn(TAG, "sendHiddenIconList: hiddenIconList is null");
            return;
        }
        Logger.info(TAG, "sendHiddenIconList: hidden icon size: " + hiddenIconList.size());
        CastWhiteListManager.getInstance().setHiddenIconList(hiddenIconList);
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    @Override
    public void sendDynamicWhiteApp(String pkgName, ResultListener resultListener) {
        Logger.info(TAG, "sendDynamicWhiteApp");
        // The package is recorded in two places: it is cached as a dynamic white app for casting
        // and set as the dynamic white app for driving mode.
        CastWhiteListManager.getInstance().cacheDynamicWhiteApp(pkgName);
        DrivingStatusAppStartController.getInstance().setDynamicWhiteApp(pkgName);
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    /**
     * 接收sp launcher主动构建指令
     *
     * @param requestParameters 请求参数
     * @param resultListener 回调
     */
    @Override
    public void notifySourceStartBuild(RequestParameters requestParameters, ResultListener resultListener) {
        // Forwards the sink's request to start a build, with its listener, to
        // SpLauncherBuildManager.
        SpLauncherBuildManager.getInstance().notifySourceStartBuild(requestParameters, resultListener);
    }

    @Override
    public void sendHeartbeatPacket(String packet, ResultListener resultListener) {
        // The heartbeat is only logged, with locale-neutral formatting, and then acknowledged with
        // code 0, so a reply shows that this side is still responding.
        Logger.info(TAG, String.format(Locale.ROOT, "receive packet %s", packet));
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    /**
     * 根据包名查询对应应用类型给协同应用，仅处理taskId为0的应用
     *
     * @param appInfo app信息
     * @param resultListener 回调
     */
    @Override
    public void queryAppTypeForHiWindow(AppInfo appInfo, ResultListener resultListener) {
        if (appInfo == null) {
            Logger.err(TAG, "taskInfo is null");
            return;
        }
        // Only apps with task ID 0 are handled. For example, an AppInfo with taskId 7 is logged
        // and dropped without calling the listener.
        int taskId = appInfo.getTaskId();
        Logger.info(TAG, "Source received notifyRemoteWorkingForHiWindow with" + appInfo);
        if (taskId != 0) {
            Logger.info(TAG, "Source has notifyRemoteWorkingForHiWindow with" + appInfo);
            return;
        }
        sendAppTypeToSinkLauncher(appInfo.getPkgName(), resultListener);
    }

    /**
     * 发送应用类型给sinkLauncher
     *
     * @param pkgName 包名
     * @param resultListener 回调
     */
    private void sendAppTypeToSinkLauncher(final String pkgName, ResultListener resultListener) {
        // The Runnable is passed to queryAppType as its follow-up. The reply is built only when it
        // runs, by reading the app type for the package from CheckAppTypeUtils' map, so the
        // listener is answered later rather than during this call.
        Runnable postQueryAppType = new Runnable() {
            @Override
            public void run() {
                // The reply object is rebuilt with task ID 0, matching the only task ID the caller
                // lets through, and it carries the package name and the looked-up type.
                AppInfo currentAppInfo = new AppInfo(0, pkgName);
                currentAppInfo.setAppType(CheckAppTypeUtils.getInstance().checkAppTypeFromMapByPkgName(pkgName));
                // Serializes with the declared AppInfo type through the shared Gson field. The
                // listener is not null-checked before this call.
                resultListener.onResult(new Result(0, mGson.toJson(currentAppInfo, AppInfo.class)));
            }
        };
        CheckAppTypeUtils.getInstance().queryAppType(pkgName, postQueryAppType, SuperLauncherConfig.getAppContext());
    }

    /**
     * 设置协同会话ID
     *
     * @param sessionId session id
     * @param resultListener 回调
     */
    @Override
    public void sendCollaborationSessionId(Integer sessionId, ResultListener resultListener) {
        if (sessionId == null) {
            Logger.info(TAG, "sendCollaborationSessionId session id is null");
            return;
        }
        Logger.info(TAG, "sendCollaborationSessionId success");
        // Stores the session ID in the SourceCollaboration singleton; a null ID returns without a
        // reply.
        SourceCollaboration.getInstance().setCollaborationSessionId(sessionId);
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    /**
     * 处理sink端通知的Notification变化事件
     * @param event 事件
     * @param resultListener 回调
     */
    @Override
    public void sendNotificationEvent(NotificationEvent event, ResultListener resultListener) {
        if (event == null) {
            Logger.info(TAG, "sendNotificationEvent event is null");
            return;
        }
        // The log shows only the event type and the notification key before the whole event is
        // passed to the notification listener singleton.
        Logger.info(TAG, "sendNotificationEvent type: " + event.getEventType() + ", key: "
            + event.getNotificationKey());
        SpNotificationListener.getInstance().onSinkNotificationChangeEvent(event);
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    /**
     * 接收sink端通知的置顶应用名单列表，当前仅回复结果
     * @param appList 置顶名单
     * @param resultListener 回调
     */
    @Override
    public void sendNotificationTopAppList(WhiteAppList appList, ResultListener resultListener) {
        // The list's contents are not used; a non-null list only produces a log line and a code 0
        // reply.
        if (appList == null) {
            Logger.info(TAG, "sendNotificationTopAppList list is null");
            return;
        }
        Logger.info(TAG, "sendNotificationTopAppList success");
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    /**
     * 接收对端SuperLauncher所支持的特性列表，并返回本端特性列表。
     *
     * @param remoteFeatures 对端特性列表
     * @param resultListener 回调
     */
    @Override
    public void nofityRemoteFeatures(String remoteFeatures, ResultListener resultListener) {
        // The remote feature string is recorded first. The reply then carries this device's
        // feature list, so the exchange delivers the features in both directions in one call.
        FeatureConfigManager.getInstance().notifyRemoteFeatures(remoteFeatures);
        if (resultListener != null) {
            resultListener.onResult(new Result(0, FeatureConfigManager.getInstance().getLocalFeatures()));
        }
    }

    @Override
    public void phoneStyleCastOperation(Integer eventId, String eventInfo, ResultListener resultListener) {
        Logger.info(TAG, "phoneStyleCastOperation: eventId: " + eventId + ", inputParam: " + eventInfo);
        // The event ID, event info and listener are passed together to CastEventDispatcher, which
        // decides how to answer.
        CastEventDispatcher.getInstance().dispatch(eventId, eventInfo, resultListener);
    }

    /**
     * 查询Source端配对状态，直接返回成功
     *
     * @param schemeDataString schemeData
     * @param resultListener resultListener
     */
    @Override
    public void querySourcePairState(String schemeDataString, ResultListener resultListener) {
        // Replies with success regardless of the scheme data.
        Logger.info(TAG, "querySourcePairState success");
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    @Override
    public void notifyRemoteAppManageConfirm(Integer eventId, String eventInfo, ResultListener resultListener) {
        Logger.info(TAG, "notifyRemoteAppManageConfirm");
        if (eventId == null || resultListener == null) {
            Logger.err(TAG, "notifyRemoteAppManageConfirm invalid params");
            return;
        }
        // An event ID of 0 opens the confirm dialog and 1 closes it, and the listener is handed to
        // the dialog code. Any other ID, such as 2, is only logged, and no reply is sent.
        int openDialogIndex = 0;
        int closeDialogIndex = 1;
        if (eventId == openDialogIndex) {
            SuperLauncherAppManagerConfirmActivity.openAppManagerConfirmDialog(
                    SuperLauncherConfig.getAppContext(), eventInfo, resultListener);
        } else if (eventId == closeDialogIndex) {
            SuperLauncherAppManagerConfirmActivity.closeAppManagerConfirmDialog(resultListener);
        } else {
            Logger.err(TAG, "notifyRemoteAppManageConfirm invalid eventId");
        }

    }

    @Override
    public void communicateFromSink(Operate operate, ResultListener resultListener) {
        // The operate is routed by its name to a consumer registered in initSupportOperate.
        OperateDispatcher.getInstance().dispatch(operate, resultListener);
    }

    @Override
    public void executeCommand(String commandName, ResultListener resultListener) {
        Logger.info(TAG, "executeCommand, dispatch.");
        // The command name is resolved by CommandExecutor among the commands registered in the
        // constructor.
        CommandExecutor.getInstance().dispatch(commandName, resultListener);
    }
}
