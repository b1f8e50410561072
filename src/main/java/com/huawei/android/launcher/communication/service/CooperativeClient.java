/*
 * Builds client proxies for calling the peer's cooperative service over a channel opened through
 * SessionManager. The getters pick a channel type: devices on the P2P list try WIFI_P2P first and
 * fall back to OTHER. An opened ChannelContext is then wrapped in a dynamic proxy of
 * ISouceCooperativeController or ISinkCooperativeController, whose calls go to an
 * InvocationHandlerImpl holding the channel, timeout and service name. sConnectingRemoteDeviceId,
 * set from outside, makes the source path keep retrying a failed open every second while that
 * device is being connected. Callers get an empty Optional when no open channel results.
 */
package com.huawei.android.launcher.communication.service;

import android.text.TextUtils;

import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.channel.ChannelType;
import com.huawei.android.launcher.communication.channel.session.SessionManager;
import com.huawei.android.launcher.communication.entry.ChannelResult;
import com.huawei.android.launcher.communication.util.TransReporterUtils;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CooperativeClient
 */
public class CooperativeClient {
    /**
     * 断开连接超时
     */
    public static final int DISCONNECT_TIME_OUT = 100;

    /**
     * 短超时
     */
    public static final int DEFAULT_MIN_TIME_OUT = 5000;

    /**
     * 长超时
     */
    public static final int DEFAULT_TIME_OUT = 10000;

    /**
     * 建立session间隔
     */
    public static final long OPEN_SESSION_RETRY_INTERVAL = 1000;

    /**
     * 远程调用失败，最大重复次数
     */
    public static final int METHOD_MAX_RETRY_TIMES = 5;

    private static final String TAG = CooperativeClient.class.getSimpleName();

    /**
     * Volatile so that a retry loop sleeping in openChannel on one thread sees a change made
     * through setConnectingRemoteDeviceId on another.
     */
    private static volatile String sConnectingRemoteDeviceId;

    /**
     * A list, not a set: adding an id twice keeps two entries and each remove drops one, so the
     * device stays listed until it is removed as often as it was added.
     */
    private static List<String> mUseP2pDeviceWhiteList = new CopyOnWriteArrayList<>();

    /**
     * 增加使用P2P通道的设备白名单
     *
     * @param deviceId 远程设备号
     */
    public static void addUseP2pWhiteDevice(String deviceId) {
        if (deviceId == null) {
            return;
        }
        mUseP2pDeviceWhiteList.add(deviceId);
    }

    /**
     * 删除使用P2P通道的设备白名单
     *
     * @param deviceId 远程设备号
     */
    public static void rmUseP2pWhiteDevice(String deviceId) {
        if (deviceId == null) {
            return;
        }
        mUseP2pDeviceWhiteList.remove(deviceId);
    }

    /**
     * 获取本地代理
     *
     * @param openChannel 会话
     * @param timeout     调用超时时间
     * @param service     接口调用类
     * @param serviceName 代理方法前缀
     * @param <T>         代理类的具体实现
     * @return 本地代理
     */
    private static <T> T getClientProxy(ChannelContext openChannel, int timeout, Class<T> service, String serviceName) {
        InvocationHandlerImpl handlerImpl = new InvocationHandlerImpl(openChannel, timeout, serviceName);
        // The proxy implements only the given interface; the cast is unchecked and relies on
        // service being that interface.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, handlerImpl);
    }

    /**
     * 获取源端代理， 获取源端对端service
     *
     * @param deviceId remote device
     * @param timeout  调用超时时间
     * @return 源端应用调用sink端的代理类, 打开session失败时为空
     */
    public static Optional<ISouceCooperativeController> getSourceCooperativeClient(String deviceId, int timeout) {
        return getSourceCooperativeClient(deviceId, timeout, null);
    }

    /**
     * 获取源端代理， 获取源端对端service
     *
     * @param deviceId remote device
     * @param timeout  调用超时时间
     * @param channelResult 通道result
     * @return 源端应用调用sink端的代理类, 打开session失败时为空
     */
    public static Optional<ISouceCooperativeController> getSourceCooperativeClient(
            String deviceId, int timeout, ChannelResult channelResult) {
        if (mUseP2pDeviceWhiteList.contains(deviceId)) {
            return getSourceCooperativeClient(deviceId, ChannelType.WIFI_P2P, timeout, channelResult);
        }
        return getSourceCooperativeClient(deviceId, ChannelType.OTHER, timeout, channelResult);
    }

    /**
     * 获取端侧代理 , 获取端侧对端service
     *
     * @param deviceId    remote device
     * @param timeout     调用超时时间
     * @return 端侧应用调用源端的代理类, 打开session失败时为空
     */
    public static Optional<ISinkCooperativeController> getSinkCooperativeClient(String deviceId, int timeout) {
        // The sink path opens channels without a ChannelResult and without the retry logic of the
        // four-argument openChannel.
        if (mUseP2pDeviceWhiteList.contains(deviceId)) {
            return getSinkCooperativeClient(openChannel(deviceId), timeout);
        } else {
            return getSinkCooperativeClient(
                    SessionManager.getInstance().openChannel(deviceId, ChannelType.OTHER), timeout);
        }
    }

    /**
     * Tries WIFI_P2P once and, if SessionManager returns nothing, tries OTHER once.
     */
    private static Optional<ChannelContext> openChannel(String deviceId) {
        Optional<ChannelContext> optional =
                SessionManager.getInstance().openChannel(deviceId, ChannelType.WIFI_P2P);
        if (!optional.isPresent()) {
            optional = SessionManager.getInstance().openChannel(deviceId, ChannelType.OTHER);
        }
        return optional;
    }

    /**
     * 获取源端代理， 获取源端对端service
     *
     * @param deviceId    remote device
     * @param channelType 通道类型
     * @param timeout     调用超时时间
     * @param channelResult 通道result
     * @return 源端应用调用sink端的代理类, 打开session失败时为空
     */
    public static Optional<ISouceCooperativeController> getSourceCooperativeClient(
            String deviceId, ChannelType channelType, int timeout, ChannelResult channelResult) {
        Optional<ChannelContext> optionalChannelContext = openChannel(deviceId, channelType, false, channelResult);
        if (optionalChannelContext.isPresent() && optionalChannelContext.get().isChannelOpened()) {
            // The caller's ChannelResult, possibly null, is attached to the context, while any
            // retries inside openChannel fill a fresh ChannelResult of their own.
            optionalChannelContext.get().setChannelResult(channelResult);
            ISouceCooperativeController souceCooperativeController = getClientProxy(optionalChannelContext.get(),
                    timeout, ISouceCooperativeController.class, ISouceCooperativeController.SERVICE_NAME);
            return Optional.ofNullable(souceCooperativeController);
        } else {
            Logger.err(TAG, "getSourceCooperativeClient: channel not opened");
            return Optional.empty();
        }
    }

    /**
     * 获取端侧代理 , 获取端侧对端service
     *
     * @param channelContext source session
     * @param timeout        调用超时时间
     * @return 端侧应用调用源端的代理类, 打开session失败时为空
     */
    public static Optional<ISinkCooperativeController> getSinkCooperativeClient(
            Optional<ChannelContext> channelContext, int timeout) {
        // A context that is present but not yet opened is treated like a failed open.
        if (channelContext.isPresent() && channelContext.get().isChannelOpened()) {
            ISinkCooperativeController cooperativeController = getClientProxy(
                    channelContext.get(), timeout, ISinkCooperativeController.class, ISinkCooperativeController.SERVICE_NAME);
            return Optional.ofNullable(cooperativeController);
        } else {
            Logger.err(TAG, "getSinkCooperativeClient: channel not opened");
            return Optional.empty();
        }
    }

    /**
     * open channel
     *
     * @param deviceId 设备id
     * @param channelType 通道类型
     * @param isRetry     是否为重试
     * @param channelResult 通道result
     * @return 通道流通
     */
    private static Optional<ChannelContext> openChannel(
            String deviceId, ChannelType channelType, boolean isRetry, ChannelResult channelResult) {
        Logger.info(TAG,"openChannel: isRetry = " + isRetry + ", channelType = " + channelType +
                ", deviceId = " + AnonymizeUtils.anonymize(deviceId) + ", remoteDeviceId = " +
                AnonymizeUtils.anonymize(sConnectingRemoteDeviceId));
        // A retry stops as soon as another device, or none, is being connected.
        if (isRetry && !TextUtils.equals(sConnectingRemoteDeviceId, deviceId)) {
            return Optional.empty();
        }

        if (channelResult == null) {
            // Every retry passes null here, so only the first attempt writes into the caller's
            // ChannelResult.
            channelResult = new ChannelResult(-1);
        }
        Optional<ChannelContext> optionalContext;
        if (channelType == ChannelType.WIFI_P2P) {
            optionalContext = SessionManager.getInstance().openChannel(deviceId, ChannelType.WIFI_P2P, channelResult);
            if (!optionalContext.isPresent()) {
                // The P2P failure is reported before the fallback reuses the same ChannelResult
                // for the OTHER attempt.
                TransReporterUtils.reportOpenSessionResult(channelResult);
                Logger.warn(TAG, "open wifi p2p session fail, try to open other session");
                optionalContext = SessionManager.getInstance().openChannel(
                        deviceId, ChannelType.OTHER, channelResult);
            }
        } else {
            optionalContext = SessionManager.getInstance().openChannel(deviceId, channelType, channelResult);
        }
        if (optionalContext.isPresent()) {
            return optionalContext;
        }

        Logger.err(TAG, "open other session fail");
        TransReporterUtils.reportOpenSessionResult(channelResult);
        // Trace: with the id set to this device, each failure sleeps 1000 ms and calls again with
        // isRetry true; this repeats with no count limit until an open succeeds or the id changes,
        // each attempt adding a stack frame and blocking the caller.
        if (TextUtils.equals(sConnectingRemoteDeviceId, deviceId)) {
            // 正在连接该设备时，间隔一段时间后继续重试
            try {
                Thread.sleep(OPEN_SESSION_RETRY_INTERVAL);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and no further retry is made.
                Logger.err(TAG, "intercept InterruptedException ");
                Thread.currentThread().interrupt();
                return Optional.empty();
            }
            Logger.warn(TAG, "SLConnectRetry: openChannel, channelType = " + channelType);
            return openChannel(deviceId, channelType, !TextUtils.isEmpty(sConnectingRemoteDeviceId), null);
        } else if (isRetry && TextUtils.isEmpty(sConnectingRemoteDeviceId)) {
            return openChannel(deviceId, channelType, false, null);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Setting this id turns failed source-side opens for that device into timed retries; clearing
     * it or setting another id ends them.
     */
    public static void setConnectingRemoteDeviceId(String connectingRemoteDeviceId) {
        CooperativeClient.sConnectingRemoteDeviceId = connectingRemoteDeviceId;
    }
}
