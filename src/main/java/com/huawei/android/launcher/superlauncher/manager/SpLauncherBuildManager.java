/*
 * Coordinates the sessions of a cross-device launcher link through one process-wide instance. Each
 * source- or sink-side build, start, connect and disconnect request is routed to an
 * SpLauncherSession that is looked up by device id in SpLauncherSessionMap or created on demand.
 * Most entry points are synchronized on the instance, so each lookup, state check and session
 * creation happens as one step. When a request comes from a different device, the sessions held
 * for other devices are first told to disconnect. Outcomes go back to callers as Result codes
 * through a ResultListener, and remote calls are queued by device id on a shared ExecutorsManager.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.channel.ChannelType;
import com.huawei.android.launcher.communication.channel.session.SessionManager;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.thread.ExecutorsManager;
import com.huawei.android.launcher.entity.NotifyStartResult;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.featurecontroller.FeatureEnablerManager;
import com.huawei.android.launcher.superlauncher.util.PackageUtils;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sl 的管理类，负责 Sl 的发送，建立连接和断开流程
 *
 */
public class SpLauncherBuildManager {
    private static final String TAG = SpLauncherBuildManager.class.getSimpleName();

    /**
     * Every SpLauncherSession created here receives this manager, and the relaunch disconnect task
     * is queued on it under the device id.
     */
    private final ExecutorsManager mExecutorsManager = new ExecutorsManager();

    /**
     * 可见的app列表
     */
    private final List<String> mVisibleAppPackages = new CopyOnWriteArrayList<>();

    private boolean mIsSwitchOpened = false;

    /**
     * These lists are set and read only through the synchronized accessors below. They are stored
     * by reference, so a caller shares the list it passes in.
     */
    private List<String> mForbidRelaunchList;
    private List<String> mTopNotificationList;

    /**
     * Holds the session stored for use after a launcher relaunch, which
     * notifySinkDisconnectIfRelaunch reads and then removes.
     */
    private SuperLauncherSecuritySetting mSuperLauncherSecuritySetting;

    /**
     * Runs once, when SingletonHolder is first initialized, so SuperLauncherConfig must already
     * have an app context by the first getInstance call.
     */
    private SpLauncherBuildManager() {
        mSuperLauncherSecuritySetting = new SuperLauncherSecuritySetting(SuperLauncherConfig.getAppContext());
    }

    /**
     * 获取 SpLauncherBuildManager 单例对象
     *
     * @return SpLauncherBuildManager
     */
    public static SpLauncherBuildManager getInstance() {
        return SpLauncherBuildManager.SingletonHolder.INSTANCE;
    }

    /**
     * JVM class initialization creates INSTANCE lazily on the first getInstance call and makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final SpLauncherBuildManager INSTANCE = new SpLauncherBuildManager();
    }

    /**
     * 请求建立连接
     *
     * @param requestParameters 请求参数
     * @param resultListener 结果返回监听器
     */
    public synchronized void notifySourceBuild(RequestParameters requestParameters, ResultListener resultListener) {
        // A null request reports code 1 to the listener, if there is one, and touches no session.
        if (requestParameters == null) {
            setResult(resultListener, 1);
            return;
        }
        String deviceId = requestParameters.getDeviceId();
        // Connected sessions are visited in list order. A session for another device gets a sink
        // disconnect with reason 2000. When the session for this device is reached, the build is
        // handed to it and the method returns, so sessions later in the list are not visited.
        List<SpLauncherSession> connectedSession = SpLauncherSessionMap.getInstance().getConnectedSession();
        if (!CollectionUtil.isListEmpty(connectedSession)) {
            for (SpLauncherSession session : connectedSession) {
                if (!Objects.equals(session.getDeviceId(), deviceId)) {
                    Logger.info(TAG, "other device build super-launcher with this device");
                    notifySinkDisConnect(session.getRequestParameters(), 2000);
                } else {
                    session.buildSpLauncher(requestParameters, resultListener);
                    return;
                }
            }
        }
        // When no connected session matched, any session the map holds for this device is reused;
        // otherwise a new one is created with index 0.
        SpLauncherSession existSession = SpLauncherSessionMap.getInstance().getSession(deviceId);
        SpLauncherSession session = existSession != null ? existSession : new SpLauncherSession(mExecutorsManager,
            deviceId, requestParameters.getUniqueDeviceId(), requestParameters.getTriggerMode(), 0);
        session.buildSpLauncher(requestParameters, resultListener);
    }

    /**
     * 启动 S-Launcher 服务
     *
     * @param requestParameter 请求参数
     * @param resultListener 结果返回监听器
     */
    public synchronized void notifySourceStartBuild(RequestParameters requestParameter,
        ResultListener resultListener) {
        // Unlike notifySourceBuild, this walks the active sessions rather than the connected ones.
        // It tells every session of another device to disconnect with reason 2000 and does not
        // stop early.
        List<SpLauncherSession> superLauncherSessions = SpLauncherSessionMap.getInstance().getActiveSession();
        String deviceId = requestParameter.getDeviceId();
        if (!CollectionUtil.isListEmpty(superLauncherSessions)) {
            superLauncherSessions.forEach(session -> {
                if (!Objects.equals(session.getDeviceId(), deviceId)) {
                    Logger.info(TAG, "notifySourceStartBuild: other device build super-launcher with this device");
                    session.notifySinkDisConnect(2000);
                }
            });
        }
        // The model sent back is Build.MODEL, followed by "_" and the versionName when the
        // launcher package is found. For example, model "ABC" with version "12.0" gives
        // "ABC_12.0", and "ABC" alone when the package is missing.
        NotifyStartResult notifyStartResult = new NotifyStartResult();
        Optional<PackageInfo> optionalPackageInfo = PackageUtils.getPackageInfo(
            SuperLauncherConfig.getAppContext().getPackageManager(),
            "com.huawei.android.launcher", 16384);
        StringBuilder builder = new StringBuilder(Build.MODEL);
        if (optionalPackageInfo.isPresent()) {
            builder.append("_");
            builder.append(optionalPackageInfo.get().versionName);
        }
        notifyStartResult.setSourceModel(builder.toString());
        SpLauncherSession session = SpLauncherSessionMap.getInstance().getSession(deviceId);
        // A canceled session, such as one canceled by notifySinkDisConnect for lacking request
        // parameters, is removed from the map and answered with code 2002 and the model JSON; no
        // start happens.
        if (session != null && session.isCanceled()) {
            Logger.info(TAG, "notifySourceStartBuild: session canceled");
            SpLauncherSessionMap.getInstance().removeSpLauncherSession(deviceId);
            if (resultListener != null) {
                Result result = new Result(2002, new Gson().toJson(notifyStartResult));
                resultListener.onResult(result);
            }
            return;
        }
        // A session still disconnecting is marked disconnected, then reused below for the new
        // start instead of being replaced.
        if (session != null && session.isDisconnecting()) {
            session.setSessionDisconnected();
        }
        SpLauncherSession existSession = session != null ? session : new SpLauncherSession(mExecutorsManager, deviceId,
            requestParameter.getUniqueDeviceId(), requestParameter.getTriggerMode(), 0);
        // The listener receives code 0 and the model JSON after the session's start call returns.
        existSession.notifySourceStartBuild(requestParameter);

        if (resultListener != null) {
            Result result = new Result(0, new Gson().toJson(notifyStartResult));
            resultListener.onResult(result);
        }
    }

    /**
     * 请求断开
     *
     * @param requestParameters 请求参数
     * @param resultListener 请求结果回调
     */
    public synchronized void notifySourceDisconnect(RequestParameters requestParameters,
        ResultListener resultListener) {
        // The checks run in order: no open session gives 6, a null request gives 7, an unknown
        // device gives 6 and a mismatched tag gives 6. Only the first two also notify
        // CastCollaborationManager.
        if (CollectionUtil.isListEmpty(SpLauncherSessionMap.getInstance().getOpenSession())) {
            Logger.info(TAG, "Not build super-launcher");
            CastCollaborationManager.getInstance().onRecvDisconnectNotify();
            setResult(resultListener, 6);
            return;
        }
        if (requestParameters == null) {
            Logger.err(TAG, "notifySourceDisconnect: requestParameters is null");
            CastCollaborationManager.getInstance().onRecvDisconnectNotify();
            setResult(resultListener, 7);
            return;
        }
        SpLauncherSession session = SpLauncherSessionMap.getInstance().getSession(requestParameters.getDeviceId());
        if (session == null) {
            Logger.err(TAG, "notifySourceDisconnect: session is null");
            setResult(resultListener, 6);
            return;
        }
        // An empty tag skips the comparison. A non-empty tag must equal the session's current tag,
        // so a disconnect aimed at an older session is ignored.
        String uuid = requestParameters.getSessionTag();
        if (!TextUtils.isEmpty(uuid) && !uuid.equals(session.getSessionTag())) {
            Logger.warn(TAG, String.format(Locale.ROOT, "session tag not equal,requestParameters "
                + "sessionTag: %s,currentTag: %s", uuid, session.getSessionTag()));
            setResult(resultListener, 6);
            return;
        }
        // A session already disconnecting is only marked disconnected; any other session is
        // disconnected with reason 2105. Both paths then report code 6, the same code used for the
        // missing-session and tag cases above.
        if (session.isDisconnecting()) {
            session.setSessionDisconnected();
        } else {
            session.disconnectSpLauncher(2105);
        }
        CastCollaborationManager.getInstance().onRecvDisconnectNotify();
        setResult(resultListener, 6);
    }

    /**
     * 通知 Sink 端连接
     *
     * @param deviceId 设备号
     * @param triggerMode 触发模式
     * @param index 触发时间
     */
    public synchronized void notifySinkConnect(String deviceId, int triggerMode, long index) {
        if (deviceId == null) {
            Logger.err(TAG, "notifySinkConnect: deviceId is null");
            return;
        }
        // The unique device id comes from the source device controller; a device it does not know
        // stops the connect here.
        Optional<String> optionalUniqueDeviceId = getUniqueDeviceId(deviceId);
        if (!optionalUniqueDeviceId.isPresent()) {
            Logger.err(TAG, "notifySinkConnect: uniqueDeviceId is null");
            return;
        }
        SpLauncherSession session = SpLauncherSessionMap.getInstance().getSession(deviceId);
        // An active session with trigger mode 1004 is marked disconnected and replaced. Any other
        // active session is kept, and the request is dropped. A disconnecting session is marked
        // disconnected and replaced.
        if (session != null) {
            if (session.isActive()
                && triggerMode == 1004) {
                session.setSessionDisconnected();
                Logger.info(TAG, "notifySinkConnect, device is already active, need disconnect.");
            } else if (session.isActive()) {
                Logger.info(TAG, "notifySinkConnect, device is already active. session: " + session);
                return;
            } else if (session.isDisconnecting()) {
                session.setSessionDisconnected();
            }
        }
        // Every path that reaches this point creates a fresh session carrying the caller's trigger
        // mode and index, rather than reusing the stored one.
        new SpLauncherSession(mExecutorsManager, deviceId, optionalUniqueDeviceId.get(), triggerMode,
            index).notifySinkConnect(deviceId);
    }

    /**
     * 通知 Sink 端断开
     *
     * @param requestParameters 请求参数
     * @param reason 断开错误原因码
     */
    private void notifySinkDisConnect(RequestParameters requestParameters, int reason) {
        // Called from notifySourceBuild while its lock is held; the public overload it delegates
        // to re-enters the same monitor. Matching there is by unique device id, not by device id.
        if (requestParameters == null) {
            Logger.err(TAG, "notifySinkDisConnect: requestParameters is null");
            return;
        }
        notifySinkDisConnect(requestParameters.getUniqueDeviceId(), reason);
    }

    /**
     * Sink 侧断开轻旅行
     *
     * @param uniqueDeviceId 设备号
     * @param reason 断开错误原因码
     */
    public synchronized void notifySinkDisConnect(String uniqueDeviceId, int reason) {
        // Active sessions are matched on the unique device id in their request parameters. A
        // session with no parameters is set canceled instead of notified, and other devices'
        // sessions are only logged.
        List<SpLauncherSession> activeSessions = SpLauncherSessionMap.getInstance().getActiveSession();
        Logger.info(TAG, "notifySinkDisConnect, sessionList： " + activeSessions);
        activeSessions.forEach(session -> {
            if (session.getRequestParameters() == null) {
                Logger.err(TAG, "notifySinkDisConnect: requestParameters() == null");
                session.setCanceled();
                return;
            }
            if (Objects.equals(uniqueDeviceId, session.getRequestParameters().getUniqueDeviceId())) {
                session.notifySinkDisConnect(reason);
            } else {
                Logger.err(TAG, "notifySinkDisConnect: device not match");
            }
        });
    }

    /**
     * disconnectSpLauncher, disconnect ALL smart-launcher
     *
     * @param reason reason
     */
    public synchronized void disconnectSpLauncher(int reason) {
        // No device filter is applied: every connected session is told to disconnect with the
        // given reason.
        List<SpLauncherSession> sessionList = SpLauncherSessionMap.getInstance().getConnectedSession();
        sessionList.forEach(session -> {
            session.notifySinkDisConnect(reason);
        });
    }

    /**
     * 设置可见的app包名列表
     *
     * @param appList 应用的包名
     */
    public void setVisibleAppList(List<String> appList) {
        // A null list leaves the current list unchanged, while an empty list clears it.
        if (appList == null) {
            Logger.warn(TAG, "setVisibleAppList: invalid argument");
            return;
        }
        Logger.info(TAG, "setVisibleAppList: " + appList.size());

        mVisibleAppPackages.clear();
        mVisibleAppPackages.addAll(appList);
    }

    /**
     * 重启桌面后，通知Sink端断开轻旅行
     */
    public void notifySinkDisconnectIfRelaunch() {
        // The session comes from SuperLauncherSecuritySetting, and both its device id and its
        // session tag are required to address the sink.
        SpLauncherSession session = getSuperLauncherSecuritySetting().getSuperLauncherSession();
        if (session == null) {
            Logger.err(TAG, "notifySinkDisconnectRelaunch: session is null");
            return;
        }
        String deviceId = session.getDeviceId();
        String sessionTag = session.getSessionTag();
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(sessionTag)) {
            Logger.err(TAG, "notifySinkDisconnectRelaunch: deviceId or sessionTag is empty");
            return;
        }

        // A reconnect is scheduled only when the sink answers with result code 0; a null or
        // failing result ends the flow.
        ResultListener resultListener = new ResultListener() {
            @Override
            public void onResult(Result result) {
                Logger.info(TAG, "notifySinkDisconnectRelaunch: " + result);
                if (result != null && result.getResultCode() == 0) {
                    tryNotifySinkConnect(deviceId);
                }
            }
        };

        // On the device's executor, the task opens a channel using openChannel's fallback order
        // and obtains the sink client with the 10000 argument. It then sends a disconnect request
        // built from 2204 and the stored session tag.
        Runnable disconnectTask = new Runnable() {
            @Override
            public void run() {
                Optional<ISinkCooperativeController> optionalISinkCooperativeController
                    = CooperativeClient.getSinkCooperativeClient(openChannel(deviceId),
                    10000);
                if (!optionalISinkCooperativeController.isPresent()) {
                    Logger.err(TAG, "notifySinkDisconnectRelaunch: getCooperativeClient failed");
                    return;
                }
                optionalISinkCooperativeController.get().notifySinkDisconnect(
                    RequestParameterUtils.getRequestParameter(2204, sessionTag),
                    resultListener);
            }
        };
        // The task only gets queued here, so the notification cancel and the removal of the stored
        // session happen at once, without waiting for the sink. The task still works because it
        // uses the captured deviceId and sessionTag.
        mExecutorsManager.execute(deviceId, disconnectTask);

        cancelDisconnectedNotification(SuperLauncherConfig.getAppContext());
        getSuperLauncherSecuritySetting().removeSuperLauncherSession();
    }

    /**
     * After a 5000 ms delay on the offload executor, this calls notifySinkConnect with trigger
     * mode 1202 and the current time as the index. The call goes through getInstance, so it takes
     * the instance lock only when it runs.
     */
    private void tryNotifySinkConnect(String deviceId) {
        Logger.info(TAG, "try notify sink connect: " + AnonymizeUtils.anonymize(deviceId));
        Executors.OFFLOAD_EXECUTOR.execute(() -> {
            SpLauncherBuildManager.getInstance()
                .notifySinkConnect(deviceId, 1202, System.currentTimeMillis());
        }, 5000L); // 5000  Sink端断开轻旅行后，Source端延时5S通知Sink发起轻旅行
    }

    /**
     * openChannel
     *
     * @param deviceId deviceId
     * @return ChannelContext
     */
    public Optional<ChannelContext> openChannel(String deviceId) {
        // WIFI_P2P is tried first and OTHER second, and an empty Optional means both failed.
        Optional<ChannelContext> optionalChannelContext = SessionManager.getInstance()
            .openChannel(deviceId, ChannelType.WIFI_P2P);
        if (optionalChannelContext.isPresent()) {
            return optionalChannelContext;
        }
        Logger.err(TAG, "open wifi p2p session fail");
        optionalChannelContext = SessionManager.getInstance().openChannel(deviceId, ChannelType.OTHER);
        if (optionalChannelContext.isPresent()) {
            return optionalChannelContext;
        }
        Logger.err(TAG, "open other session fail");
        return Optional.empty();
    }

    /**
     * 获取可见的app包名列表
     *
     * @return 可见app包名列表
     */
    public List<String> getVisibleAppList() {
        // Returns a snapshot copy, so changes made by callers and later setVisibleAppList calls do
        // not affect each other.
        return new ArrayList<>(mVisibleAppPackages);
    }

    public synchronized void setForbidRelaunchList(List<String> list) {
        mForbidRelaunchList = list;
    }

    public synchronized List<String> getForbidRelaunchList() {
        return mForbidRelaunchList;
    }

    public synchronized void setTopNotificationList(List<String> list) {
        mTopNotificationList = list;
    }

    public synchronized List<String> getTopNotificationList() {
        return mTopNotificationList;
    }

    /**
     * A null or empty id returns empty without querying the controller. An unknown device, or one
     * whose unique id is null, also yields empty through Optional.map.
     */
    private Optional<String> getUniqueDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        return FeatureEnablerManager.getInstance().getSourceDeviceController().getDevice(deviceId)
            .map(EnhancedDeviceBasicInfo::getUniqueId);
    }

    /**
     * Sends the error code with the string form of a new empty Bundle as its payload, and returns
     * whether a listener was there to receive it.
     */
    private boolean setResult(ResultListener resultListener, int errorCode) {
        if (resultListener == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        Result result = new Result(errorCode, bundle.toString());
        resultListener.onResult(result);
        return true;
    }

    /**
     * Cancels notification id 1001 for this context; when the NotificationManager service is
     * unavailable, it only logs.
     */
    private void cancelDisconnectedNotification(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            Logger.warn(TAG, "cancelDisconnectedNotification: manager is null");
            return;
        }
        Logger.warn(TAG, "cancelDisconnectedNotification");
        notificationManager.cancel(1001);
    }

    /**
     * Returns the instance created in the constructor; it is never replaced.
     */
    public SuperLauncherSecuritySetting getSuperLauncherSecuritySetting() {
        return mSuperLauncherSecuritySetting;
    }

    public void setSwitchOpened(boolean value) {
        mIsSwitchOpened = value;
    }
}
